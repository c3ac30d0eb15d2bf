/*
 * Builds and returns file paths for downloaded course content and cached images under the root
 * directory that CacheDirManager provides, and deletes paths together with their contents. One
 * lazily created instance owns two base directories, game/ and image/, and creates them if they
 * are missing. Every path method adds course, level, timestamp or URL file-name parts to the game/
 * base. Deletion walks directory trees with an explicit stack rather than by recursion.
 */
package com.solbevik.mooc;

import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.support.util.SMLogger;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

public class FileFolder {

    public static final String         TAG                  = "FileFolder";
    private String                     courseStoreDirector  = null;
    private String                     imageCacheDirector   = null;

    /**
     * Volatile, so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile FileFolder  instance             = null;

    private FileFolder() {
        courseStoreDirector = getNeolionCourseStorePath() + "/game/";
        imageCacheDirector = getNeolionCourseStorePath() + "/image/";
        File courseDir = new File(courseStoreDirector);
        // The .nomedia marker, which tells Android's media scanner to skip this tree, is created
        // only when the game directory is new, so it is not recreated later if it goes missing.
        if (!courseDir.exists()) {
            courseDir.mkdirs();
            File noMedia = new File(getNeolionCourseStorePath() + "/.nomedia");
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                SMLogger.e(TAG, "create .nomedia file failed ", e);
            }
        }

        File imageDir = new File(imageCacheDirector);
        if (!imageDir.exists()) {
            imageDir.mkdirs();

        }
    }

    /**
     * Protected so that a subclass can change the root; both base directories are derived from it
     * when the instance is built.
     */
    protected String getNeolionCourseStorePath() {
        SMLogger.e(TAG, "getNeolionCourseStorePath " + CacheDirManager.getInstance().courseDir());
        return CacheDirManager.getInstance().courseDir();
    }

    public static FileFolder getInstance() {
        if (instance == null) {
            synchronized (FileFolder.class) {
                if (instance == null) {
                    instance = new FileFolder();
                }
            }
        }
        return instance;
    }

    public String getValiablResUrlPath(String url) {
        String name = url.substring(url.lastIndexOf("/"));
        return courseStoreDirector + "res_" + System.currentTimeMillis() + name;
    }

    public String getCourseStoreDirector() {
        return courseStoreDirector;
    }

    public String getImageCachePath() {
        return imageCacheDirector;
    }

    public String getValiablCoursePath(long courseId) {
        return courseStoreDirector + "course_" + courseId;
    }

    public String getValiableStorePath(long courseId, long levelId) {
        return courseStoreDirector + "course_" + courseId + "/level_" + levelId;
    }

    public String getValiableStorePath(long courseId, long levelId, String url) {
        String fileName = url.substring(url.lastIndexOf('/'));
        return getValiableStorePath(courseId, levelId) + fileName;
    }

    /**
     * Course 5 and level 2 give "<root>/game/course_5/level_2/level_2_<millis>.zip", so calls made
     * at different milliseconds get different names.
     */
    public String getValiableCourseZipPath(long courseId, long levelId) {
        return courseStoreDirector + "course_" + courseId + "/level_" + levelId + "/level_"
                + levelId + "_" + System.currentTimeMillis() + ".zip";
    }

    /**
     * Unlike the zip path, this one is a sibling of the level directory, for example
     * "course_5/level_2_<millis>_unzip".
     */
    public String getValiableCourseUnzipPath(long courseId, long levelId) {
        return courseStoreDirector + "course_" + courseId + "/level_" + levelId + "_"
                + System.currentTimeMillis() + "_unzip";
    }

    /**
     * Yields the same path as the two-argument getValiableStorePath.
     */
    public String getValiableCourseFinalPath(long courseId, long levelId) {
        return courseStoreDirector + "course_" + courseId + "/level_" + levelId;
    }

    /**
     * A path that does not exist is ignored.
     */
    public void delete(String path) {
        File file = new File(path);
        if (file.exists()) {
            delete(file);
        }
    }

    public void delete(File file) {
        Stack<File> files = new Stack<File>();
        files.add(file);
        delete(files);
    }

    /**
     * Deletes files and directories iteratively; a non-empty directory is pushed back
     * and revisited once its sub directories have been handled.
     */
    public void delete(Stack<File> files) {
        // The stack must be non-empty on entry, because the first pop throws otherwise.
        File curFile = files.pop();
        while (curFile != null) {
            SMLogger.e("omg", "cur file" + curFile.getAbsolutePath());
            if (curFile.isFile()) {
                curFile.delete();
            }

            if (curFile.isDirectory()) {
                File[] childFiles = curFile.listFiles();

                if (childFiles == null || childFiles.length == 0) {
                    SMLogger.e("omg", " delete curFile" + curFile.getAbsolutePath());
                    curFile.delete();
                } else {
                    // The directory is pushed back before its subdirectories, so they are popped
                    // and emptied first. It is then visited again once it is empty and removed.
                    // Plain files are deleted right away.
                    files.push(curFile);
                    for (int i = 0; i < childFiles.length; i++) {
                        if (childFiles[i].isDirectory()) {
                            SMLogger.e("omg", " push " + childFiles[i].getAbsolutePath());
                            files.push(childFiles[i]);
                        } else {
                            SMLogger.e("omg", " delete " + childFiles[i].getAbsolutePath());
                            childFiles[i].delete();
                        }
                    }
                }
            }
            SMLogger.e("omg", " pop");
            curFile = null;
            // The loop ends once the stack is empty.
            if (!files.isEmpty()) {
                curFile = files.pop();
            }

        }
    }

}
