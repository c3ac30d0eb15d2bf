/*
 * Lists the user's own courses with pull-to-refresh and page-by-page loading, driven through a
 * Pager. Each load uses the network when it is available and otherwise the courses stored through
 * CourseDao, and network results are written back to that store. The view is bound in onBindVu,
 * which ends by starting the pager. onDestroyVu drops the view, the store and the pager, so late
 * callbacks find them null.
 */
package com.solbevik.mooc.ui.main.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.module.dao.CourseDao;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.event.LoadNextPageEvent;
import com.solbevik.mooc.ui.event.Pager;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.MainActivity;
import com.solbevik.mooc.ui.main.course.viewholder.MyCourseView;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCourseFragment extends BasePresenterFragment<MyCourseView> implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Static value.
     */
    private static final String TAG = "MyCourseFragment";

    /**
     * Fields.
     */

    private AppCompatActivity activity;

    /**
     * Stays null if creating it fails, and then nothing is cached or read offline.
     */
    private CourseDao courseDao;

    private Pager pager = new Pager();

    /**
     * Constructors.
     */

    public MyCourseFragment(){}

    public static Fragment newInstance(){
        return new MyCourseFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of any other type leaves activity null, and that null is passed on to the view.
        if (activity instanceof AppCompatActivity){
            this.activity = (AppCompatActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A failure here is logged rather than thrown, so the fragment still runs, only without
        // the local store.
        try {
            courseDao = new CourseDao();
        } catch (Exception e) {
            SMLogger.e(TAG, "create course dao error", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_course, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This item opens the screen named DownloadCoursesManageFragment through ActivityBridge;
        // every item still falls through to the default handling.
        if (item.getItemId() == R.id.course_download){
            ActivityBridge.start(getActivity(), "DownloadCoursesManageFragment");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Override methods of BasePresenterFragment
     * Create vu
     */

    @Override
    protected Class<MyCourseView> getVuClass() {
        return MyCourseView.class;
    }

    @Override
    protected void onBindVu() {
        vu.setActivity(activity);

        // Set before pager.start below. A reload passes refresh as true so the list is cleared
        // first, and a next page passes false so its results are appended.
        pager.setObserver(new Pager.PagerObserver() {
            @Override
            public void onReload(int page, int pageSize) {
                loadData(page, pageSize, true);
            }

            @Override
            public void onLoadNext(int page, int pageSize) {
                loadData(page, pageSize, false);
            }
        });

        vu.setRefreshing(true);

        vu.setOnRefreshListener(this);
        vu.setLoadNextPageEvent(new LoadNextPageEvent() {
            @Override
            public void loadNextPage() {
                pager.next();
            }
        });

        vu.getGotoAddCourse().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a MainActivity host reacts, by selecting position 1; under any other host
                // the click does nothing.
                if (activity instanceof MainActivity){
                    ((MainActivity) activity).setCurrentSelectedPosition(1);
                }
            }
        });

        pager.start();
    }

    @Override
    protected void onDestroyVu() {
        // Callbacks check vu and courseDao for null, so a response that arrives after this is
        // dropped instead of touching a destroyed view.
        this.vu = null;
        this.courseDao = null;
        this.pager = null;
    }

    private void loadData(int page, int pageSize, boolean refresh){
        // Offline, pageSize is not used, and only the first page can come from the store.
        if (NeolionApplication.getAppContext().hasNetwork()){
            loadHttpData(page, pageSize, refresh);
        }else{
            loadLocalData(page, refresh);
        }
    }

    private void loadHttpData(int page, int pageSize, final boolean refresh){

        vu.setRefreshing(true);

        NeolionServiceSupport.getInstance().getCourseAction()
                .mine(page, pageSize, new WrapperCallback<List<Course>>() {
                    @Override
                    public void onSuccess(List<Course> courses, Response response) {

                        renderViews(courses, refresh);
                        // The fetched page is stored after rendering, and only while the store
                        // exists.
                        if (courseDao != null){
                            courseDao.insertOrUpdateCourses(courses);
                        }

                    }

                    @Override
                    public void onFailed(RetrofitError error, String message) {
                        // vu is null once the view is destroyed.
                        if (vu != null) {
                            vu.setRefreshing(false);
                        }
                        Util.startToast(message);
                        SMLogger.e("Error", "error", error);
                    }
                });
    }

    private void loadLocalData(int page, boolean refresh){
        // loadCourse takes no page, so pages above 1 return nothing and offline paging stops after
        // the first page.
        if (page > 1 || courseDao == null){return;}

        List<Course> courses = courseDao.loadCourse();
        renderViews(courses, refresh);
    }

    private void renderViews(List<Course> courses, boolean refresh){

        if (vu != null){

            // On refresh, the empty view reflects this batch and old rows are cleared before
            // appending. Example: a refresh with zero courses shows the empty view, clears the
            // list and appends nothing, while a next page with zero courses leaves both unchanged.
            if (refresh){
                vu.updateEmptyView(courses.size() < 1);
                vu.clear();
            }

            pager.checkData(courses);
            vu.append(courses);
            vu.setRefreshing(false);
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onRefresh() {
        pager.start();
    }
}
