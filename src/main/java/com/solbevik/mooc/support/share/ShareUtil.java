/*
 * Sends a Share through the Umeng social service. The text becomes the share content, and an image
 * carries the title and link. The outcome is shown to the user as a toast and then passed on to
 * the caller's optional listener.
 */
package com.solbevik.mooc.support.share;

import android.app.Activity;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 分享工具：把 Share 交给友盟分享服务
 */
public class ShareUtil {

    private static final String TAG = "ShareUtil";
    /**
     * The status the service reports for a successful post; onComplete compares against it.
     */
    private static final int STATUS_OK = 200;

    /**
     * 分享到 share 的平台。结果先在这里提示，再转给 listener（可以为 null）。
     */
    public static void shareTo(Activity activity, Share share, final SocializeListeners.SnsPostListener listener) {
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        service.setShareContent(share.getContent());
        // 标题和链接随图片一起分享
        UMImage image = new UMImage(activity, share.getImageUrl());
        image.setTitle(share.getTitle());
        image.setTargetUrl(share.getLink());
        // The image, with its title and target URL, is set as the share media, so the link only
        // goes out together with the image.
        service.setShareMedia(image);
        service.postShare(activity, share.getMedia(), new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                // Any status other than 200 counts as a failure and is logged with the platform
                // and the status code before the failure toast.
                if (status == STATUS_OK) {
                    Util.startToast(R.string.share_success);
                } else {
                    SMLogger.e(TAG, "share to " + platform + " failed, status " + status);
                    Util.startToast(R.string.share_failed);
                }
                if (listener != null) {
                    listener.onComplete(platform, status, entity);
                }
            }
        });
    }
}
