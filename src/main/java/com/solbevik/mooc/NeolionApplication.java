/*
 * Process-wide Application object that stores itself in a static field, read by other code through
 * getAppContext. onCreate initializes Config, then sets up the image loader with an unlimited disk
 * cache in the picture directory. Helper methods convert dp to pixels, report screen size and
 * query the active network.
 */
package com.solbevik.mooc;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solbevik.mooc.support.util.CacheDirManager;

import java.io.File;

/**
 * 应用程序：初始化配置和图片加载，提供屏幕与网络信息
 */
public class NeolionApplication extends Application {

    private static NeolionApplication instance;

    public static NeolionApplication getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before CacheDirManager.picDir() below, because that method reads
        // getAppContext() and would fail on null.
        instance = this;
        Config.init(this);
        if (ImageLoader.getInstance().isInited()) {
            // 同一进程里再建的 Application（测试宿主每个测试一个）要用它自己的缓存目录
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(CacheDirManager.getInstance().picDir())))
                .build());
    }

    public int dp2pixel(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getPageWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getPageHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public boolean hasNetwork() {
        NetworkInfo info = getActiveNetwork();
        // getActiveNetworkInfo returns null when no network is active, so null counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * @return 网络类型，如 WIFI、MOBILE；无网络时为 NONE
     */
    public String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        // Unlike hasNetwork, a network that exists but is not connected still reports its type
        // name here.
        return info == null ? "NONE" : info.getTypeName();
    }
}
