/*
 * Lists the courses that have downloaded content, shows the free external storage in the title,
 * and lets the user open a course's downloaded coursewares or delete all of its downloads.
 * loadData builds a CourseWrapper per course on a background thread and renderListView hands the
 * list to the adapter. Row clicks reach onClick with the row's CourseWrapper as the view tag; a
 * confirmed delete runs deleteDownloadedCourse, which removes the files in the background and then
 * drops the row. Both background tasks share one progress dialog through showDialog and
 * hideDialog.
 */
package com.solbevik.mooc.ui.main.course;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.course.adapter.DownloadCoursesListAdapter;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.course.viewholder.DownloadCoursesListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 已经缓存好的课件列表页面
 */

public class DownloadCoursesManageFragment extends
        BasePresenterFragment<DownloadCoursesListView> implements View.OnClickListener {

    /**
     * Created in initAdapter during onBindVu and set to null in onDestroyVu; the delete task
     * checks it for null before touching the list.
     */
    private DownloadCoursesListAdapter adapter;

    /**
     * Shared progress dialog; null whenever none is showing, since hideDialog clears it after
     * dismissing.
     */
    private ProgressDialog dialog;

    @Override
    protected void onBindVu() {
        // getDeviceFreeSize returns an empty string when external storage is not mounted, which is
        // shown as the unknown label instead.
        String str = getDeviceFreeSize();
        if (TextUtils.isEmpty(str)) {
            vu.setTitle(getString(R.string.unknown));
        } else {
            vu.setTitle(str);
        }
        // The adapter must exist before loadData, because the task's onPostExecute writes the
        // result into it.
        initAdapter();
        loadData();
    }

    /**
     * Clears the references held by this fragment when its view is destroyed.
     */
    @Override
    protected void onDestroyVu() {
        dialog = null;
        adapter = null;
    }

    @Override
    public String getPageName() {
        return "DownloadCoursesListFragment";
    }

    @Override
    protected Class<DownloadCoursesListView> getVuClass() {
        return DownloadCoursesListView.class;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            // A row tap opens the courseware screen, passing the Course under the key "course",
            // which DownloadedCoursewareManageFragment reads back from its arguments; game courses
            // only get a toast.
            case R.id.list_item: {
                CourseWrapper data = (CourseWrapper) v.getTag();
                if (data == null) {
                    SMLogger.e("DEBUG", "course is null in DownloadCoursesListFragment.");
                    break;
                }
                bundle = new Bundle();
                bundle.putSerializable("course",
                        data.course);
                if(data.isGame){
                    SMLogger.d("Debug","you clicked game course . it should be not a start details. ");
                    Util.startToast(R.string.delete_game_course_toast);
                } else {
                    ActivityBridge.start(getActivity(),
                            "DownloadedCoursewareManageFragment",
                            bundle);
                }
                break;
            }
            // Only the positive button of the confirmation starts the background delete; cancel
            // just dismisses the dialog.
            case R.id.delete_button: {
                CourseWrapper target = (CourseWrapper) v.getTag();
                if (target == null) {
                    SMLogger.e("DEBUG", "course is null in DownloadCoursesListFragment.");
                    break;
                }
                AlertDialog.Builder tip = new AlertDialog.Builder(getActivity());
                tip.setTitle(getString(R.string.confirm_delete_course, target.course.getCourseName()));
                tip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                });
                tip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDownloadedCourse(target);
                    }
                });
                tip.create().show();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the counts and sizes reflect coursewares deleted on the
        // courseware screen.
        loadData();
    }

    /**
     * Rebuilds the whole list: courses are read from the download manager off the main thread, and
     * rendering and dialog handling run back on the main thread.
     */
    private void loadData() {
        AsyncTask<Void, Void, List<CourseWrapper>> task = new AsyncTask<Void, Void, List<CourseWrapper>>() {

            @Override
            protected void onPreExecute() {
                showDialog(getString(R.string.loading));
            }

            @Override
            protected List<CourseWrapper> doInBackground(Void... params) {
                // Any exception while reading courses yields null, which renderListView shows as
                // the empty view.
                try {
                    List<Course> courses = CourseDownloadManager.getInstance()
                            .getDownloadedCourses();
                    List<CourseWrapper> list = new ArrayList<CourseWrapper>();
                    for (Course c : courses) {
                        CourseWrapper cw = wrapperCourse(c);
                        list.add(cw);
                    }
                    return list;
                } catch (Exception e) {
                    SMLogger.e("Error", "error", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<CourseWrapper> result) {
                try {
                    renderListView(result);
                } catch (Exception e) {
                    SMLogger.e("Error", "error", e);
                } finally {
                    hideDialog();
                }
            }

            // itemCount and contentSize cover only coursewares reported as downloaded; a course
            // with five coursewares, two downloaded at 10 and 30 bytes, gets itemCount 2 and
            // contentSize 40.
            private CourseWrapper wrapperCourse(Course c) {
                CourseWrapper cw = new CourseWrapper();
                cw.course = c;
                cw.isGame = c.isGame();
                for (Chapter chapter : c.getChapters()) {
                    for (Section section : chapter.getSections()) {
                        for (Courseware courseware : section.getCoursewares()) {
                            if (CourseDownloadManager.getInstance()
                                    .isCoursewareDonwloaded(courseware)) {
                                cw.itemCount++;
                                cw.contentSize += CourseDownloadManager.getInstance()
                                        .getCoursewareSize(courseware);
                            }
                        }
                    }
                }
                return cw;
            }
        };
        task.execute();
    }

    /**
     * Removes every download of one course, then its row.
     */
    private void deleteDownloadedCourse(CourseWrapper courseWrapper) {
        AsyncTask<CourseWrapper, Void, Boolean> task = new AsyncTask<CourseWrapper, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                showDialog(getString(R.string.loading));
            }

            @Override
            protected Boolean doInBackground(CourseWrapper... params) {
                try {
                    // Kept in a field so onPostExecute can remove this same wrapper from the
                    // adapter; AsyncTask makes values written in doInBackground visible in
                    // onPostExecute.
                    target = params[0];
                    CourseDownloadManager manager = CourseDownloadManager.getInstance();
                    // Collects every courseware of the course, downloaded or not, so deleteSync
                    // gets the full set in one call.
                    List<Courseware> cws = new ArrayList<Courseware>();
                    for (Chapter chapter : target.course
                            .getChapters()) {
                        for (Section section : chapter
                                .getSections()) {
                            for (Courseware courseware : section
                                    .getCoursewares()) {
                                cws.add(courseware);
                            }
                        }
                    }
                    manager.deleteSync(cws);
                } catch (Exception e) {
                    SMLogger.e("Error", "delete download course error. ", e);
                    // A failure leaves the row in place and shows the failure toast.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The user may have left the page meanwhile: onDestroyVu has then released the
                // adapter, and the delete has still run.
                if (adapter == null) {
                    return;
                }
                if (result != null && result) {
                    adapter.removeItem(target);
                    // When the last course is removed the empty view replaces the list.
                    if (adapter.getItemCount() < 1) {
                        vu.showEmptyView();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Util.startToast(getString(R.string.failure));
                }
                hideDialog();
            }

            private CourseWrapper target;

        };
        task.execute(courseWrapper);
    }

    private void renderListView(List<CourseWrapper> list) throws Exception {
        // A null list from a failed load and an empty one both show the empty view; the adapter
        // still receives the list as given.
        if (list == null || list.size() < 1) {
            vu.showEmptyView();
        } else {
            vu.hideEmptyView();
        }
        adapter.setCourseWrappers(list);
        adapter.notifyDataSetChanged();
    }

    private void showDialog(String title) {
        // Reuses a dialog already showing, so overlapping tasks only change its message.
        if (dialog == null) {
            dialog = Util.showProgressDialog(getActivity());
        }
        dialog.setMessage(title);
        dialog.show();
    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared so the next showDialog builds a fresh dialog.
        dialog = null;
    }

    private void initAdapter() {
        adapter = new DownloadCoursesListAdapter();
        // Starts empty; loadData fills it once the background read finishes.
        adapter.setCourseWrappers(null);
        adapter.setOnClickListener(this);
        vu.setAdapter(adapter);
    }

    /**
     * Formats free external storage as the label text plus a value with one decimal and a unit, or
     * returns an empty string when storage is not mounted.
     */
    public static String getDeviceFreeSize() {
        StringBuilder result = new StringBuilder();
        String SDCString = Environment.getExternalStorageState();
        long sdFreeSize = 0;
        if (Environment.MEDIA_MOUNTED.equals(SDCString)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());

            long blockSize = 0;
            long blockCount = 0;
            long availCount = 0;
            // The long-valued StatFs getters are used from API 19 upwards; older releases use the
            // int getters, whose values are widened to long on assignment so the products below
            // are computed in long.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
                blockCount = sf.getBlockCountLong();
                availCount = sf.getAvailableBlocksLong();
            } else {
                blockSize = sf.getBlockSize();
                blockCount = sf.getBlockCount();
                availCount = sf.getAvailableBlocks();
            }

            SMLogger.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
            SMLogger.i("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024 + "KB");

            // Free bytes are available blocks times block size, e.g. 262144 blocks of 4096 bytes
            // give 1073741824 bytes.
            sdFreeSize = availCount * blockSize;
            result.append(NeolionApplication.getAppContext().getString(R.string.divice_avaliable_size) + "  ");
            // pick the largest unit that keeps the value at least 1
            float freeSize;
            String unitSymbol;

            // Shifting by 30 or 20 tests for at least one GiB or MiB: 1073741824 bytes gives 1 and
            // prints "1.0GB", while 524288000 bytes gives 0, then 500, and prints "500.0MB";
            // anything under one MiB is shown in KB.
            if ((sdFreeSize >> 30) > 0) {
                freeSize = ((float) sdFreeSize) / (1024 * 1024 * 1024);
                unitSymbol = "GB";
            } else if ((sdFreeSize >> 20) > 0) {
                freeSize = ((float) sdFreeSize) / (1024 * 1024);
                unitSymbol = "MB";
            } else {
                freeSize = ((float) sdFreeSize) / (1024);
                unitSymbol = "KB";
            }
            // The "0.0" pattern always prints one decimal place; 1.25 becomes 1.2 under
            // DecimalFormat's default half-even rounding.
            result.append(new DecimalFormat("0.0").format(freeSize)).append(unitSymbol);

            SMLogger.d("DEBUG", result.toString());
            return result.toString();
        } else
            return "";
    }

    /**
     * Row model for one course: the course, the count and summed size of its downloaded
     * coursewares, and whether it is a game course.
     */
    public static class CourseWrapper {
        public Course course;

        public long contentSize;

        public int itemCount;

        public boolean isGame = false;

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof CourseWrapper)) {
                return false;
            }
            CourseWrapper cw = (CourseWrapper) o;
            // Equality depends only on the wrapped Course, not on the counts; a wrapper whose
            // course is null equals nothing, not even itself.
            return this.course != null && this.course.equals(cw.course);
        }
    }

}
