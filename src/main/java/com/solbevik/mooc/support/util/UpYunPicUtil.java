/*
 * Uploads a local file to UpYun storage under an image or avatar folder, and exposes the public
 * base URLs for those folders. One client is built in the static block from the bucket and
 * operator constants. When the server property is set, both the API domain and the two base URLs
 * point to that server. writeFile sets the file's MD5 on the shared client and then writes.
 */
package com.solbevik.mooc.support.util;

import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.util.extra.UpYun;

import java.io.File;
import java.io.IOException;

/**
 * 图片上传工具类
 */
public class UpYunPicUtil {

    /**
     * The server setting (see NeolionServiceSupport.SERVER_PROPERTY); null keeps the constants.
     */
    private static final String SERVER = System.getProperty(NeolionServiceSupport.SERVER_PROPERTY);
    public static final String UPYUN_BUCKET_NAME = "YOUR_UPYUN_BUCKET";
    public static final String UPYUN_URL = "http://media.cdn.example";
    public static final String UPYUN_USER_NAME = "YOUR_UPYUN_OPERATOR";
    public static final String UPYUN_USER_PWD = "YOUR_UPYUN_PASSWORD";
    public static final String IMAGE = "image/url/";
    public static final String AVATAR = "avatar/";
    public static final String IMAGE_URL = SERVER == null ? "http://media.cdn.example/image/url/"
            : SERVER + "/" + UPYUN_BUCKET_NAME + "/" + IMAGE;
    public static final String AVATART_URL = SERVER == null ? "http://media.cdn.example/avatar/"
            : SERVER + "/" + UPYUN_BUCKET_NAME + "/" + AVATAR;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AVATAR = 2;
    private static final String DIR_ROOT = "/";
    private static UpYun upyun = null;

    static {
        upyun = new UpYun(UPYUN_BUCKET_NAME, UPYUN_USER_NAME, UPYUN_USER_PWD);
        if (SERVER != null) {
            upyun.setApiDomain(SERVER.replaceFirst("^https?://", ""));
        }
    }

    /**
     * 上传文件
     *
     * @param filePath 文件src
     * @param fileName 上传的文件名
     * @param type     TYPE_IMAGE 或 TYPE_AVATAR，其他类型不上传
     */
    public static boolean writeFile(String filePath, String fileName, int type) throws IOException {
        boolean isSuccess = false;
        String filePathName = "";
        SMLogger.d("upy", String.format("filePath : [%s], fileName : [%s], type : [%d]",
                filePath, fileName, type));
        // The type picks the remote folder. Any other type returns false without touching the
        // file.
        switch (type) {
            case TYPE_IMAGE:
                filePathName = IMAGE + fileName;
                break;
            case TYPE_AVATAR:
                filePathName = AVATAR + fileName;
                break;
            default:
                return isSuccess;

        }
        File file = new File(filePath);
        // The MD5 is stored on the shared client before the write, so these two steps must stay in
        // this order.
        upyun.setContentMD5(UpYun.md5(file));
        isSuccess = upyun.writeFile(filePathName, file, true);
        return isSuccess;
    }

    private static String isSuccess(boolean b) {
        return b ? " 成功" : " 失败";
    }

}
