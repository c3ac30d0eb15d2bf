/*
 * Stand-in for umeng socialize service: no social client is installed here, so sign-in fails,
 * user info is unavailable, sharing fails and deleting an authorisation just completes.
 * Listeners are called synchronously on the calling thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

public class UMSocialService {

    private static final String TAG = "UMSocialService";
    private static final int STATUS_OK = 200;
    private static final int STATUS_FAILED = 40000;

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareMedia;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Always fails at once, unlike the real service, which opens the platform's sign-in and
     * reports the result later.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform,
                              SocializeListeners.UMAuthListener listener) {
        Log.d(TAG, descriptor + " doOauthVerify " + platform);
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(new SocializeException("no " + platform + " client is installed"), platform);
        }
    }

    /**
     * Reports status 40000 with an empty map, where the real service returns the user's profile
     * with status 200 on success.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                                SocializeListeners.UMDataListener listener) {
        Log.d(TAG, descriptor + " getPlatformInfo " + platform);
        if (listener != null) {
            listener.onStart();
            listener.onComplete(STATUS_FAILED, new HashMap<String, Object>());
        }
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    /**
     * Shows no share screen and always reports failure, where the real service opens the
     * platform's share flow.
     */
    public void postShare(Context context, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        Log.d(TAG, descriptor + " postShare " + platform + " " + shareContent + " " + shareMedia);
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, STATUS_FAILED, new SocializeEntity());
        }
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform,
                            SocializeListeners.SocializeClientListener listener) {
        Log.d(TAG, descriptor + " deleteOauth " + platform);
        if (listener != null) {
            listener.onStart();
            listener.onComplete(STATUS_OK, new SocializeEntity());
        }
    }
}
