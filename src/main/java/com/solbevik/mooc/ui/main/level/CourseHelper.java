/*
 * Opens the right screen for a courseware item and finds which section holds it. jumpCourseware
 * checks the kinds game, comic, video and web one after another and starts the matching activity.
 * Because each check is a separate if, an item that reports several kinds opens several screens.
 * Comics and videos use local files when the download manager reports the item as downloaded, and
 * fall back to remote URLs otherwise. It also saves and reads the last studied courseware per user
 * and course in Config preferences.
 */
package com.solbevik.mooc.ui.main.level;

import android.app.Activity;
import android.text.TextUtils;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.AppActivity;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.level.commic.CommicActivity;
import com.solbevik.mooc.ui.main.level.media.MediaPlayerActivity;
import com.solbevik.mooc.ui.main.level.work.ExerciseActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseHelper {
    public static final String TAG = "CourseHelper";
    /**
     * The first section that contains the item wins. If none matches, the error is logged and
     * nothing opens.
     */
    public static void jumpCourseware(Activity activity, Course course, Courseware item) {
        Section section = null;
        // contains depends on Courseware's equality, so the same item from another list matches
        // only if equals says so.
        for (Chapter chapter : course.getChapters()) {
            for (Section sect : chapter.getSections()) {
                if (sect.getCoursewares() != null && sect.getCoursewares().contains(item)) {
                    section = sect;
                    // This break leaves only the section loop; the check below then stops the
                    // chapter loop.
                    break;
                }
            }
            if (section != null) {
                break;
            }
        }
        if (section == null) {
            SMLogger.e(TAG," find courseware's sectionid error");
            return;
        }
        jumpCourseware(activity,course,section,item);
    }

    public static void jumpCourseware(Activity activity, Course course, Section section, Courseware item) {
        if (item.isGame()) {

            AppActivity.start(activity,course,section.getId(),item);
        }
        if (item.isComic()) {
            ArrayList<String> images = new ArrayList<>();
            // The stored status decides the source. Only STATUS_DOWNLOADED tries local files; any
            // other value goes straight to the remote URLs.
            int progress = CourseDownloadManager.getInstance().loadProgress(item.getId());
            if (progress == CourseDownloadManager.STATUS_DOWNLOADED) {
                List<String> canvasImagePath = CourseDownloadManager.getInstance().getUrlsPaths(item.getCanDownloadUrls());
                // Local paths are used only when there is one for every downloadable URL. For
                // example, 4 paths for 5 URLs means the local set does not match, so the remote
                // URLs are used and the user is asked to download again.
                if (canvasImagePath.size() == item.getCanDownloadUrls().size()) {
                    for (String path : canvasImagePath) {
                        images.add("file://" + path);
                    }
                } else {
                    Util.startToast(activity.getString(R.string.course_update_please_redownload));
                    images.addAll(item.getCanDownloadUrls());
                }
            } else {
                images.addAll(item.getCanDownloadUrls());
            }

            CommicActivity.startCommics(activity,course,section.getId(), item, images);
        }
        if (item.isVideo()) {

            String videoStringPath = item.getVideoUrl();
            SMLogger.e("now clarity", " getVideoUrl " + videoStringPath);
            // The stored progress is loaded, as for comics. The first video with a local path
            // wins; otherwise the remote URL from getVideoUrl stays.
            if (CourseDownloadManager.getInstance().loadProgress(item.getId()) == CourseDownloadManager.STATUS_DOWNLOADED) {
                for (String url : item.getVideos()) {
                    String path = CourseDownloadManager.getInstance().getUrlPath(url);
                    if (!TextUtils.isEmpty(path)) {
                        videoStringPath = path;
                        break;
                    }
                }
            }
            SMLogger.e("now clarity", " dest path " + videoStringPath);
            if (TextUtils.isEmpty(videoStringPath)) {
                Util.startToast(activity.getString(R.string.courseware_video_data_error_msg));
            }
            SMLogger.i("holy", " MediaPlayerActivity " +videoStringPath);
            MediaPlayerActivity.startMediaPlayer(activity, course,section.getId(), item, videoStringPath, item.getTitle());
        }
        if (item.isWeb()) {
            // Only the first URL of a web item is opened.
            ArticleLevelActivity.startWeb(activity, course, section.getId(), item, item.getUrls().get(0));
        }
    }

    public static void jumpExercise(Activity activity, Course course, Section section, Courseware courseware) {
        // An item without an exercise opens nothing.
        if (courseware.hasExercise()) {

            ExerciseActivity.startExercise(activity,course,section.getId(), courseware);
        }
    }


    /**
     * Runs the same search as the first jumpCourseware but returns the section, or null when no
     * section holds the item or the course has no chapter list.
     */
    public static Section searchCourseware(Course course, Courseware item) {
        if (course.getChapters() != null) {
            for (Chapter chapter : course.getChapters()) {
                for (Section section : chapter.getSections()) {
                    if (section.getCoursewares() != null && section.getCoursewares().contains(item)) {
                        return  section;
                    }
                }
            }
        }
        return null;
    }

    public static void saveLastStudyPosition(long courseId,long coursewareId){
        // The key includes the current user id, so users on one device keep separate positions.
        String key = constructLastStudyPositionValue(courseId);
        Config.getInstance().setLongPref(key,coursewareId);
    }

    public static long getlastStudyPosition(long courseId){
        String key = constructLastStudyPositionValue(courseId);
        long  value = Config.getInstance().getLongPref(key);
        // Anything below 1 reads as 0. For example, a stored -1 returns 0, and 15 returns 15.
        value = value < 1 ? 0 : value;
        return value;
    }

    public static String constructLastStudyPositionValue(long courseId){
        // For user id 7 and course 42 the key is "u|7|42".
        return  "u|"+Config.getInstance().getUserid()+"|"+courseId;
    }

}
