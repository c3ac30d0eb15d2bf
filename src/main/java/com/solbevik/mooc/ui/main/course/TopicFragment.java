/*
 * Shows the courses of one topic. start packs a TopicItem into the arguments under TOPIC and opens
 * this fragment through ActivityBridge, and onCreate reads it back. onBindVu uses the item's title
 * for the action bar and its id to fetch the full topic. Clicking a course row opens that course's
 * details.
 */
package com.solbevik.mooc.ui.main.course;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.course.viewholder.TopicView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopicFragment extends BasePresenterFragment<TopicView> implements View.OnClickListener{

    /**
     * Key under which start stores the TopicItem and onCreate reads it back.
     */
    public static final String TOPIC = "topic_id";

    private AppCompatActivity activity;

    private TopicItem item;

    /**
     * The whole item travels serialized; only its title and id are read later.
     */
    public static void start(Context context, TopicItem item){

        Bundle bundle = new Bundle();
        bundle.putSerializable(TOPIC, item);
        ActivityBridge.start(context, "TopicFragment", bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host fails at attach, because setTitle needs the support action bar.
        if (!(activity instanceof  AppCompatActivity)){
            throw new ClassCastException("it should be an actionbar activity.");
        }

        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without the argument, item stays null and onBindVu only logs instead of loading.
        if (getArguments() != null && getArguments().containsKey(TOPIC)){
            item = (TopicItem) getArguments().getSerializable(TOPIC);
        }
    }

    @Override
    protected void onBindVu() {
        vu.setActivity(getActivity());

        // Both the click listener and the request depend on item, so both are skipped without it.
        if (item != null){
            setTitle(item.getTitle());
            vu.setOnClickListener(this);
            loadData();
        }else{
            SMLogger.e("Error", "no topic id in arguments.");
        }
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    protected Class<TopicView> getVuClass() {
        return TopicView.class;
    }

    private void setTitle(String title){
        // An empty or null title falls back to the app name.
        title = TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
        this.activity.getSupportActionBar().setTitle(title);
    }

    private void loadData(){

        // Fetches by the id from the arguments; no spinner is shown, and a failure only shows the
        // message.
        NeolionServiceSupport.getInstance().getCourseAction()
                .getTopic(item.getId(), new WrapperCallback<TopicItem>() {
                    @Override
                    public void onSuccess(TopicItem topicItem, Response response) {

                        // A missing topic or course list leaves the view as it was.
                        if (topicItem == null || topicItem.getCourses() == null){ return; }

                        vu.setCourses(topicItem);
                        vu.notifyDataSetChange();
                    }

                    @Override
                    public void onFailed(RetrofitError error, String message) {
                        Util.startToast(message);
                        SMLogger.e("TopicFragment", "error", error);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the course row id is handled. Its tag must hold the Course, and a row without one
        // is logged instead of opening details.
        switch (v.getId()){
            case R.id.course_whole_v:
                Course course = (Course) v.getTag();

                if (course != null){
                    CourseDetailsActivity.start(course.getCourseId(), getActivity());
                }else{
                    SMLogger.e("Error", "error of view tag in TopicFragment onclick.");
                }

                break;
            default:
                break;
        }
    }
}
