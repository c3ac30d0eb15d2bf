/*
 * Loads an avatar image from a URL on its own thread, saves it as a JPEG in the app cache
 * directory, uploads that file and reports the resulting URI or a failure through an optional
 * callback. run calls downloadImage first, which sets filePath only when a bitmap was loaded. run
 * then decides from filePath and the file's existence whether uploadImage is tried. The callback
 * is read on the worker thread and its methods run there, so it should be set with setEvent before
 * start.
 */
package com.solbevik.mooc.ui.main.login;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.support.util.Md5Util;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.support.util.extra.UpYun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadAvatarThread extends Thread {

  public static final String TAG = "UploadAvatarThread";

  interface UploadAvatarEvent {
    void onSuccess(String uri);

    void onFail();
  }

  private String avatarUrl; //待上传的图像地址
  private String filePath = null; //下载的本地存放路径
  private UploadAvatarEvent event; //事件回调

  /**
   * construct with need upload avatar url
   *
   * @param avatarUrl
   */
  public UploadAvatarThread(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public void setEvent(UploadAvatarEvent event) {
    this.event = event;
  }

  @Override
  public void run() {
    // After this, a null filePath means the image loader returned no bitmap.
    downloadImage();

    SMLogger.e(TAG, "start upload");
    File file = null;
    if (filePath != null) {
      file = new File(filePath);
    }
    if (file == null) {
      SMLogger.e(TAG, "no permission or can not save avatar file .");
      onFail();
    } else {
      // filePath is set before the bytes are written, so a failed write can leave a path with no
      // file behind it; that case ends in onFail here.
      if (file.exists()) {
        try {
          uploadImage(file);
        } catch (IOException e) {
          SMLogger.d(TAG, "upload avatar fail");
          SMLogger.e(TAG, "error", e);
          onFail();
        }
      } else {
        onFail();
      }
    }
  }

  private void downloadImage() {
    SMLogger.d(TAG, "image uri : " + avatarUrl);
    Bitmap bimap = ImageLoader.getInstance().loadImageSync(avatarUrl);
    if (bimap != null) {
      SMLogger.d(TAG, "download success .......");
      // The local name is the MD5 of the URL, so the same URL always maps to the same cache file
      // and overwrites it.
      filePath = CacheDirManager.getInstance().getAppCacheDir() + "/" + Md5Util.md5(avatarUrl) + ".jpg";
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bimap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      FileOutputStream os = null;
      try {
        os = new FileOutputStream(filePath);
        baos.writeTo(os);
      } catch (IOException e) {
        SMLogger.e(TAG, "error", e);
      } finally {
        if (os != null) {
          try {
            os.flush();
            os.close();
          } catch (IOException ignored) {
          }
        }
        if (baos != null) {
          try {
            baos.flush();
            baos.close();
          } catch (IOException ignored) {
          }
        }
        // The bitmap is recycled in finally, after its JPEG bytes have been copied out, whether or
        // not the file write succeeded.
        bimap.recycle();
      }
    } else {
      SMLogger.d(TAG, "download avatar file error.");
    }
  }

  private void uploadImage(File file) throws IOException {
    String filename;
    try {
      // The remote name is the MD5 of the file contents, so identical images get the same name; if
      // hashing throws, a millisecond timestamp is used instead.
      filename = UpYun.md5(file) + ".jpg";
    } catch (IOException e) {
      filename = System.currentTimeMillis() + ".jpg";
    }
    File upFile = new File(filename);
    String savePath = upFile.getName();

    boolean avatarUpload = UpYunPicUtil.writeFile(file.getPath(), savePath, UpYunPicUtil.TYPE_AVATAR);
    if (avatarUpload) {
      // The public URI is the avatar base URL followed by the remote file name.
      String uri = UpYunPicUtil.AVATART_URL + savePath;
      if (event != null)
        event.onSuccess(uri);

      SMLogger.d(TAG, "avatar upload success : [" + uri + "]");
    } else {
      onFail();
      SMLogger.d(TAG, "upload fail.");
    }
  }

  /**
   * A null callback makes every failure path only log.
   */
  private void onFail() {
    if (event != null) event.onFail();
  }
}
