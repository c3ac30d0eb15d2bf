/*
 * Sends every URL the WebView is about to load to a WebViewOverrideloading handler and returns its
 * answer as the override decision. On API levels 8 to 10 it also sends each URL from
 * onPageStarted; there the answer is ignored, and the page loads on.
 */
package com.solbevik.mooc.ui.main.level;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LevelWebClient extends WebViewClient
{

    public static final String localImageSrc = "file:///";

    public static final String TAG = "StudyWebViewClient";

     public static final String videoPlayerSrc = "bofangvideo://";

    public static final String breakBlockSrc = "startanswer://";

    public static final String videoLocalPlayerSrc = "localplay://";

    public static final String showImageSrc = "showimageview://";




    /**
     * Handler given at construction; every callback calls it, so it must not be null.
     */
    WebViewOverrideloading overload;

    public LevelWebClient(WebViewOverrideloading overload)
    {
        this.overload = overload;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return overload.overloading(url);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // On these three versions, the handler also sees every URL when a page starts loading.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD ||Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1   )
        {
            overload.overloading(url);
        }
        super.onPageStarted(view, url, favicon);
    }




}
