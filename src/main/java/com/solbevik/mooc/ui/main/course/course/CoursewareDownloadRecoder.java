/*
 * Keeps in-memory, per-course sets of courseware ids that are downloaded and that are downloading,
 * plus a broadcast receiver that resets a course's records when a clear intent arrives. Callers
 * add or remove ids through the incress/decress methods, which all go through modifierMap, and
 * read counts back with getCoursewareDownloadedCount and getCoursewareWholeCount.
 * openIntentReceiver must be called for a course before an intent from buildClearIntent is
 * broadcast. The receiver then clears that course, drops it from the registered set, unregisters
 * once the set is empty, and opens the course details screen.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CoursewareDownloadRecoder {
    public static final String TAG = "CoursewareDownloadRecoder";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    public volatile static CoursewareDownloadRecoder instance = null;
    /**
     * Checks once without the lock for the common case, then again inside it, so two threads
     * racing past the first check create only one instance.
     */
    public static CoursewareDownloadRecoder getInstance() {
        if (instance == null) {
            synchronized(CoursewareDownloadRecoder.class) {
                if (instance == null) {
                    instance = new CoursewareDownloadRecoder();
                }
            }
        }
        return instance;
    }
    private CoursewareDownloadRecoder(){

    }
    /**
     * Course ids for which openIntentReceiver was called and no clear intent has arrived yet; the
     * receiver stays registered while this set is non-empty.
     */
    private Set<Long> registedReceiveId = new HashSet<Long>();
    /**
     * Maps a course id to the courseware ids that have finished downloading; courseDownloadings
     * has the same shape for ones in progress.
     */
    private HashMap<Long, Set<Long>> courseDownloadeds = new HashMap<Long,Set<Long>>();
    private HashMap<Long, Set<Long>> courseDownloadings = new HashMap<Long, Set<Long>>();
    /**
     * Drops every downloaded record of the course but keeps its downloading set unless that set is
     * empty, so active downloads still count afterwards.
     */
    void clearCourse(long courseid) {
        courseDownloadeds.remove(courseid);
        if(courseDownloadings.containsKey(courseid) && courseDownloadings.get(courseid).size()<=0) {
            courseDownloadings.remove(courseid);
        }
    }

    int getCoursewareDownloadedCount(long courseid) {
        return courseDownloadeds.containsKey(courseid)?courseDownloadeds.get(courseid).size():0;
    }

    /**
     * Sum of the two set sizes, e.g. 3 downloaded plus 2 downloading gives 5; an id present in
     * both sets is counted twice.
     */
    int getCoursewareWholeCount(long courseid) {
        int whole = getCoursewareDownloadedCount(courseid);
        whole += courseDownloadings.containsKey(courseid)?courseDownloadings.get(courseid).size():0;
        return whole;
    }

    private void modifierDownloaded(long courseid, long coursewareid, boolean isAdd) {
        modifierMap(courseDownloadeds, courseid, coursewareid, isAdd);
    }

    public void incressDownloaded(long courseid, long coursewareid) {
        modifierDownloaded(courseid,coursewareid, true);
    }
    public void decressDownloaded(long courseid, long coursewareid) {
        modifierDownloaded(courseid,coursewareid, false);
    }
    private void modifierDownloading(long courseid, long coursewareId, boolean isAdd) {
        modifierMap(courseDownloadings, courseid, coursewareId, isAdd);
    }
    public void incressDownloading(long courseid, long coursewareid) {
        modifierDownloading(courseid,coursewareid, true);

    }
    public void decressDownloading(long courseid, long coursewareid) {
        modifierDownloading(courseid,coursewareid, false);
    }
    /**
     * Adding to an unknown course creates its set. Removing from an unknown course still stores an
     * empty set, so containsKey is true afterwards while the count reads 0. Sets ignore duplicate
     * adds, so adding the same id twice counts once.
     */
    private void modifierMap(HashMap<Long, Set<Long>> map, long courseid, long coursewareId, boolean isAdd) {

        if(map.containsKey(courseid)) {
            Set<Long> set = map.get(courseid);
            if(isAdd) {
                set.add(coursewareId);
            }else{
                set.remove(coursewareId);
            }
        }else{
            Set<Long> set = new HashSet<Long>();
            if(isAdd) {
                set.add(coursewareId);
            }
            map.put(courseid, set);
        }
    }
    public void openIntentReceiver(long courseId) {
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction(DOWNLOAD_CLICKED);
        // Registered once: a second registration would deliver each click twice, and the second
        // delivery's unregister throws.
        if (registedReceiveId.isEmpty()) {
            NeolionApplication.getAppContext().registerReceiver(dynamicReceiver, filter_dynamic);
        }
        // The id is recorded even when the receiver was already registered, so each course opened
        // here keeps it alive until that course's own clear intent arrives.
        registedReceiveId.add(courseId);
    }

    private static final String DOWNLOAD_CLICKED_KEY = "CoursewareDownloadRecoder.DOWNLOAD_CLICKED_KEY";
    private static final String DOWNLOAD_CLICKED = "com.solbevik.mooc.courseware.downloaded.clicked";

    /**
     * Builds the broadcast the receiver matches on: the action plus the course id as a long extra,
     * which onReceive reads back with a default of -1.
     */
    public Intent buildClearIntent(long courseId) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_CLICKED);
        intent.putExtra(DOWNLOAD_CLICKED_KEY, courseId);
        return intent;
    }

    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DOWNLOAD_CLICKED)) {
                Long courseId = intent.getLongExtra(DOWNLOAD_CLICKED_KEY,-1);

                // Clears the records before removing the id; unregistering only when the last
                // course is gone keeps other courses' clear intents deliverable.
                clearCourse(courseId);
                registedReceiveId.remove(courseId);
                if(registedReceiveId.size()<=0) {
                    NeolionApplication.getAppContext().unregisterReceiver(dynamicReceiver);
                }
                Intent intentDetail = CourseDetailsActivity.buildStart(courseId,context);
                // The receiver was registered on the application context, and starting an activity
                // from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentDetail);

            }
        }
    };
}
