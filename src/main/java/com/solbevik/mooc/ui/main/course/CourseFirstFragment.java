/*
 * Shows a list of destination courses under a swipe-to-refresh gesture. callData asks the course
 * service for the remote courses. formatData turns them into a flat list, with an optional header
 * that sums up the selected job's progress, and renderView hands that list to the adapter. When
 * the job has tree image URLs, a background thread decodes the local files into bitmaps; if files
 * are missing, it starts downloads and waits for EventBus progress events before trying again. It
 * then refreshes the adapter on the UI thread. A job-selection event or setResumeRefresh marks the
 * data stale, so the next onResume reloads it.
 */
package com.solbevik.mooc.ui.main.course;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.download.res.ResDownloadManager;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.support.widget.tree.ImageConfig;
import com.solbevik.mooc.ui.main.course.adapter.CourseFirstAdapter;
import com.solbevik.mooc.ui.main.course.bean.CourseFirstHeaderConfig;
import com.solbevik.mooc.ui.main.course.bean.DestRemoteCourses;
import com.solbevik.mooc.ui.main.course.bean.TreeData;
import com.solbevik.mooc.ui.main.dest.data.DestJobData;
import com.solbevik.mooc.ui.main.dest.event.DestJobSelectEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CourseFirstFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.recycle_view)
    RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private CourseFirstAdapter adapter;
    /**
     * Job read from Config by the last header build; it is null when no job is selected.
     */
    private DestJobData currentDestJob;
    /**
     * Set by a job-selection event or by setResumeRefresh, and cleared once onResume reloads. It
     * starts false, so the first load comes only from onViewCreated.
     */
    private boolean resumeRefresh = false;

    public static Fragment newInstance() {
        return new CourseFirstFragment();
    }

    @Override
    public void onRefresh() {
        // A pull gesture reloads the whole list through the same path as the first load.
        callData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return buildView(inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must come before any use of swipeRefreshLayout or recyclerView below, because
        // both fields stay null until it runs.
        ButterKnife.inject(this, view);
        Util.setRefreshColorSchemeResources(swipeRefreshLayout);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(mLayoutManager);
        initView();
        // Loads as soon as the view exists, so each recreation of the view also reloads the data.
        callData();
    }

    public View buildView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dest_courses_list, null);
    }

    public void initView() {

    }

    public void callData() {
        // Shows the spinner before the request; onComplete below hides it again.
        swipeRefreshLayout.setRefreshing(true);
        NeolionServiceSupport.getInstance().getCourseAction().getDestCourses(new WrapperCallback<List<DestRemoteCourses>>() {
            @Override
            public void onSuccess(List<DestRemoteCourses> destRemoteCourses, Response response) {
                // Success replaces the whole list. Failure keeps the previous list and only shows
                // a toast.
                renderView(formatData(destRemoteCourses));
            }

            @Override
            public void onFailed(RetrofitError error, String errorMsg) {
                Util.startToast(R.string.data_error_msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the mixed list the adapter shows: the header config first when a job is selected,
     * then each group's items from revert, with groups numbered from 1. For three groups, revert
     * receives 1, 2 and 3 in order. The list is raw because it holds both header and item types.
     */
    public List formatData(List<DestRemoteCourses> destRemoteDatas) {
        List datas = new ArrayList();

        CourseFirstHeaderConfig headerConfig = buildHeaderConfig(destRemoteDatas);
        if (headerConfig != null) {
            datas.add(headerConfig);
        }

        for (int i = 0; i < destRemoteDatas.size(); i++) {
            DestRemoteCourses destRemoteCourse = destRemoteDatas.get(i);
            datas.addAll(destRemoteCourse.revert(i + 1));
        }
        return datas;
    }

    /**
     * Returns null when Config has no job, so no header row appears. Otherwise skillAll counts
     * groups, courseAll all courses and courseed the completed courses. skilled counts groups with
     * at least one completed course or with no courses. completedSkill counts groups whose courses
     * are all completed, empty groups included. Example: groups [done, not], [] and [not] give
     * skillAll 3, courseAll 3, courseed 1, skilled 2 and completedSkill 1.
     */
    @Nullable
    private CourseFirstHeaderConfig buildHeaderConfig(List<DestRemoteCourses> destRemoteDatas) {

        CourseFirstHeaderConfig config = new CourseFirstHeaderConfig();
        // Also caches the job in currentDestJob as a side effect of building the header.
        currentDestJob = Config.getInstance().getDestJob();
        if (currentDestJob == null) {
            config = null;
        } else {
            config.setId(currentDestJob.getId());
            config.setName(currentDestJob.getName());
            config.setSkillAll(destRemoteDatas.size());

            boolean skillCompletedTmp;
            for (DestRemoteCourses destCourses : destRemoteDatas) {
                skillCompletedTmp = true;
                boolean first = true;
                // A null course list is treated as an empty one.
                for (Course course : destCourses.getCourses() == null ? new ArrayList<Course>() : destCourses.getCourses()) {
                    config.setCourseAll(config.getCourseAll() + 1);
                    // Stays true only while every course so far is completed; an empty group
                    // leaves it true.
                    skillCompletedTmp &= course.isCompleted();
                    if (course.isCompleted()) {
                        // first makes skilled grow at most once per group, on the group's first
                        // completed course.
                        if (first) {
                            config.setSkilled(config.getSkilled() + 1);
                            first = false;
                        }
                        config.setCourseed(config.getCourseed() + 1);
                    }
                }
                // A group with no courses also counts toward skilled.
                if (first) {
                    if (destCourses.getCourses() == null || destCourses.getCourses().isEmpty()) {
                        config.setSkilled(config.getSkilled() + 1);
                    }
                }
                if (skillCompletedTmp) {
                    config.setCompletedSkill(config.getCompletedSkill() + 1);
                }
            }

            // set imageConfig
            TreeData data = currentDestJob.getTreeData();
            if (data != null) {
                // The image work runs in the background, so the config is returned and rendered
                // before its image config is set; the adapter is notified later.
                asyncBuildTreeConfig(config, data);
            }
        }
        return config;
    }

    /**
     * Needs all three URLs (left feature, right feature and tree). If any is empty, it logs and
     * gives up, and the header stays without images.
     */
    public void asyncBuildTreeConfig(final CourseFirstHeaderConfig config, final TreeData data) {
        if (TextUtils.isEmpty(data.getFeatureLeftUrl()) || TextUtils.isEmpty(data.getFeatureRightUrl()) || TextUtils.isEmpty(data.getTreeUrl())) {
            SMLogger.e("treeview", "tree error");
            return;
        }
        SMLogger.e("treeview", "asyncBuildTreeConfig");

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageConfig treeConfig = null;
                Map<String, String> map = ResDownloadManager.getPaths(Arrays.asList(data.getFeatureLeftUrl(), data.getFeatureRightUrl(), data.getTreeUrl()));
                // The map is read as URL to local file path. A null map, or anything but exactly
                // three entries, hands the work to startDownload, which calls this method again
                // once the downloads finish.
                if (map == null || map.size() != 3) {
                    SMLogger.e("treeview", " download Path  ");
                    //download
                    startDownload(config, data, map);
                } else {
                    SMLogger.e("treeview", "get Path ok");
                    //ok
                    Map<String, Bitmap> bitmapMap = new HashMap<>();
                    try {
                        Bitmap tmp;
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            tmp = BitmapFactory.decodeFile(entry.getValue());
                            // The bitmap map keeps the same keys as the path map, so
                            // buildTreeConfig receives the images keyed by URL.
                            bitmapMap.put(entry.getKey(), tmp);
                        }
                        treeConfig = data.buildTreeConfig(bitmapMap);
                    } catch (Exception e) {
                        SMLogger.e("treeview", " Path build bitmap failed", e);
                        Util.startToast("创建图片失败！");
                        return;
                    }

                }

                SMLogger.e("treeview", " set config  NULL? " + (treeConfig == null));
                // In the download branch treeConfig is still null here, so the image config stays
                // empty until the retry sets it.
                config.setImageConfig(treeConfig);
                if (treeConfig != null && recyclerView != null) {
                    // The adapter must be notified on the UI thread, so the change is posted
                    // through the list view. This step is skipped once the view is gone.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            SMLogger.e("treeview", " adapter notifyDataSetChanged  ");
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * State of the one pending download: the header config and tree data to retry with, and, for
     * each missing URL, whether its download has reached 100. A newer startDownload replaces all
     * three.
     */
    CourseFirstHeaderConfig config;
    TreeData treeData;
    Map<String, Boolean> urlOk;

    public void startDownload(CourseFirstHeaderConfig config, TreeData data, Map<String, String> map) {
        SMLogger.e("treeview", " startDownload  ");
        this.config = config;
        this.treeData = data;
        urlOk = new HashMap<>();
        // urlOk and booleanMap start with the same missing URLs set to false. The first tracks
        // completion here; the second goes to the download manager.
        Map<String, Boolean> booleanMap = new HashMap<>();
        List<String> needDownloadUrls = Arrays.asList(data.getFeatureLeftUrl(), data.getFeatureRightUrl(), data.getTreeUrl());
        for (String needDownload : needDownloadUrls) {
            // a null map means no file is available locally yet
            if (map == null || !map.containsKey(needDownload)) {
                urlOk.put(needDownload, false);
                booleanMap.put(needDownload, false);
            }
        }
        ResDownloadManager.asyncStartDownload(booleanMap);
    }

    /**
     * EventBus calls this for download progress. Only a progress of 100 counts as finished; other
     * values are ignored.
     */
    public void onEvent(ResDownloadManager.ResDownloadEvent event) {
        if (event.getProgress() == 100) {
            checkUrlOneOk(event.getUrl());
        }
    }

    public void checkUrlOneOk(String url) {
        // Ignores URLs outside the pending set, repeated completions, and events that arrive after
        // the pending state was cleared, when config is null.
        if (config != null && urlOk.containsKey(url) && !urlOk.get(url)) {
            SMLogger.e("treeview", url + " ok  ");
            urlOk.put(url, true);
            checkoutUrlAllOk();
        }
    }


    /**
     * Returns while any URL is still false. Once all are true, it moves config and treeData into
     * locals and clears the fields before retrying, so a late duplicate event finds config null
     * and does nothing.
     */
    public void checkoutUrlAllOk() {
        for (Map.Entry<String, Boolean> entry : urlOk.entrySet()) {
            if (!entry.getValue()) {
                return;
            }
        }
        SMLogger.e("treeview", " checkoutUrlAllOk  ");
        CourseFirstHeaderConfig config = this.config;
        TreeData treeData = this.treeData;
        this.config = null;
        this.treeData = null;
        urlOk = null;
        // The retry looks up the paths again, now that every tracked download has reported 100.
        asyncBuildTreeConfig(config, treeData);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps events arriving for the
        // fragment's whole life, including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    public void onEvent(DestJobSelectEvent event) {
        // Only marks the data stale; the reload happens on the next onResume.
        resumeRefresh = true;
    }

    public void setResumeRefresh() {
        this.resumeRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeRefresh) {
            callData();
            resumeRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The first call creates and attaches the adapter. Later calls swap its data, and attach the
     * adapter to a list view made again since.
     */
    public void renderView(List datas) {

        if (adapter == null) {
            adapter = new CourseFirstAdapter();
            adapter.setDatas(datas);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setDatas(datas);
            adapter.notifyDataSetChanged();
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
