/*
 * Lazy singleton that maps cache names to directories under the app's external files directory,
 * falling back to internal storage. Each call creates the directory if needed and returns its
 * absolute path.
 */
package com.solbevik.mooc.support.util;

import com.solbevik.mooc.NeolionApplication;

import java.io.File;

/**
 * 缓存目录管理：课程、图片和应用缓存
 */
public class CacheDirManager {

    private static CacheDirManager instance;

    public static synchronized CacheDirManager getInstance() {
        if (instance == null) {
            instance = new CacheDirManager();
        }
        return instance;
    }

    private String dir(String name) {
        File root = NeolionApplication.getAppContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to internal files.
        if (root == null) {
            root = NeolionApplication.getAppContext().getFilesDir();
        }
        File dir = new File(root, name);
        // The result of mkdirs is ignored; it also returns false when the directory already
        // exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String courseDir() {
        return dir("course");
    }

    public String picDir() {
        return dir("pic");
    }

    public String getAppCacheDir() {
        // Unlike the other two methods, this uses the internal cache directory and does not go
        // through dir().
        return NeolionApplication.getAppContext().getCacheDir().getAbsolutePath();
    }
}
