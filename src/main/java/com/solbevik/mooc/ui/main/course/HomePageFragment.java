/*
 * Shows a home page of course sections fetched from the server inside a pull-to-refresh layout.
 * Once the view exists, views are bound and loadData sends a request, and every pull repeats it
 * through onRefresh. On success the list is stored in mData, and renderContent rebuilds the
 * content container: each entry becomes a section holder chosen by its type, followed by a spacer.
 * The latest banner holder is kept so its timer can be stopped in onStop and restarted in
 * onResume. Page start and end are reported to analytics as visibility changes.
 */
package com.solbevik.mooc.ui.main.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.HomePageResponse;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.viewholder.BannerViewHolder;
import com.solbevik.mooc.ui.main.course.viewholder.BestCourseViewHolder;
import com.solbevik.mooc.ui.main.course.viewholder.HomePageViewHolder;
import com.solbevik.mooc.ui.main.course.viewholder.RecommendViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomePageFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener{


    /**
     * Static constants
     */

    private static final String TAG = "HomePageFragment";

    /**
     * Views
     */

    @InjectView(R.id.swipe_refresh_layout) protected SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.content) protected LinearLayoutCompat content;

    /**
     * Fields
     */

    private AppCompatActivity activity;

    /**
     * The list from the latest successful request; renderContent reads it and does nothing while
     * it is null.
     */
    private List<HomePageResponse> mData;

    private BannerViewHolder bannerViewHolder;

    public static Fragment newInstance(){
        return new HomePageFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host makes attaching fail at once; renderContent later needs this activity's
        // layout inflater.
        if (!(activity instanceof  AppCompatActivity)){
            throw new ClassCastException("it should be AppCompatActivity.");
        }

        this.activity = (AppCompatActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before the listener is set and before loadData touches the refresh
        // layout.
        ButterKnife.inject(this, view);

        // set refresh listener
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.c1);
        Util.setRefreshColorSchemeResources(swipeRefreshLayout);

        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page start and end are reported on visibility hints rather than on lifecycle calls.
        if(isVisibleToUser) {
            SMLogger.e(TAG, "HomePageFragment on start");
            MobclickAgent.onPageStart(TAG);
        }else {
            SMLogger.e(TAG, "HomePageFragment on end.");
            MobclickAgent.onPageEnd(TAG);
        }
    }

    private void loadData(){

        // The spinner is turned on here and turned off again in both callbacks.
        swipeRefreshLayout.setRefreshing(true);

        NeolionServiceSupport.getInstance().getCourseAction()
                .getHomePage(new WrapperCallback<List<HomePageResponse>>() {
                    @Override
                    public void onSuccess(List<HomePageResponse> homePageResponses, Response response) {

                        mData = homePageResponses;

                        // A rendering failure, such as the error createPlaceHolderView throws when
                        // there is no activity, is only logged, so the spinner below is still
                        // stopped.
                        try {
                            renderContent();
                        } catch (Exception e) {
                            SMLogger.e(TAG, "render content error.",e);
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailed(RetrofitError error, String message) {
                        Util.startToast(message);
                        swipeRefreshLayout.setRefreshing(false);

                        SMLogger.e("Error", "error", error);
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Builds an empty spacer that fills the width, with the given height in dp converted to pixels
     * by Util.dp2pixel; renderContent passes 10. It throws when the fragment has no activity, and
     * the success callback in loadData catches that.
     */
    private View createPlaceHolderView(int height) throws Exception{

        if (getActivity() == null){
            throw new NullPointerException("activity is null.");
        }

        LinearLayoutCompat v = new LinearLayoutCompat(getActivity());
        LinearLayout.LayoutParams lpsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Util.dp2pixel(height));
        v.setLayoutParams(lpsParams);
        return v;
    }

    private void renderContent() throws Exception{
        if (mData == null || mData.size() < 0){ return;}

        // Rebuilding starts from an empty container, so a refresh replaces the sections rather
        // than adding to them.
        content.removeAllViews();

        for (HomePageResponse homePageResponse : mData){

            // An entry with no type ends rendering, so that entry and every later one are left
            // out.
            if (TextUtils.isEmpty(homePageResponse.type)){ return; }

            HomePageViewHolder viewHolder = null;

            // The type picks the holder: linear and grid sections take the entry's courses, and
            // banner takes its banner items and the refresh layout. Any other type gets no holder
            // but still gets a spacer. Example: entries banner, linear, grid give six children,
            // with a spacer after each section.
            switch (homePageResponse.type){
                case "linear":
                    viewHolder = new BestCourseViewHolder(this.activity);
                    viewHolder.setData(homePageResponse.courses);
                    break;
                case "grid":
                    viewHolder = new RecommendViewHolder(this.activity);
                    viewHolder.setData(homePageResponse.courses);
                    break;
                case "banner":
                    viewHolder = new BannerViewHolder(this);
                    viewHolder.setData(homePageResponse.bannerItems);
                    ((BannerViewHolder)viewHolder).setRefreshLayout(swipeRefreshLayout);
                    break;
                default:
                    break;
            }

            if (viewHolder != null){
                viewHolder.setTitle(homePageResponse.title);
                // The holder's view is added only after init has built it with the activity's
                // inflater.
                viewHolder.init(this.activity.getLayoutInflater(), null);
                content.addView(viewHolder.getView());
            }

            // Only the most recent banner holder is kept, and onStop and onResume act on that one
            // alone, so the timer of the one it replaces is stopped here.
            if (viewHolder instanceof BannerViewHolder){
                if (bannerViewHolder != null){
                    bannerViewHolder.stopTimer();
                }
                bannerViewHolder = (BannerViewHolder) viewHolder;
                bannerViewHolder.startTimer();
            }

            content.addView(createPlaceHolderView(10));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerViewHolder != null){
            bannerViewHolder.stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerViewHolder != null){
            bannerViewHolder.startTimer();
        }
    }
}
