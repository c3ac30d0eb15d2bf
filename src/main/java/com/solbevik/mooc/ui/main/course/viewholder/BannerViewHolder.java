/*
 * Shows an auto-sliding banner of topic items in a view pager, sized to the page width, with a
 * line indicator beneath it. Callers pass the items with setData and optionally a swipe-refresh
 * layout, then call init, which inflates the layout, binds the views and attaches an adapter that
 * shares the same item list. When a refresh layout was set before init, touches on the pager
 * switch pull-to-refresh off while dragging. startTimer and stopTimer drive auto-sliding through a
 * background timer that posts page changes to the pager's UI thread and shares the index counter
 * with it.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.course.adapter.BannerAdapter;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerViewHolder implements HomePageViewHolder<TopicItem> {

    @InjectView(R.id.view_pager) protected ViewPager viewPager;
    @InjectView(R.id.view_pager_indicator) protected LinePageIndicator pageIndicator;

    private View contentView;
    /**
     * Shared list that the adapter is given in initViewPager, so items added here are the ones the
     * pager pages through.
     */
    private List<TopicItem> bannerItems = new ArrayList<TopicItem>();
    private Fragment fragment;
    private SwipeRefreshLayout refreshLayout;
    private Timer timer;
    /**
     * Count of auto-slide ticks since the last stopTimer; it keeps growing and is mapped onto a
     * page by modulo.
     */
    private int index = 0;

    public BannerViewHolder(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setTitle(String title) {
        //do nothing
    }

    @Override
    public void setData(List<TopicItem> items) {
        // Appends rather than replaces, so repeated calls accumulate items, including duplicates.
        bannerItems.addAll(items);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_home_page_banner, null);
        ButterKnife.inject(this, contentView);
        resetViewPagerSize();
        initViewPager();
        //the listener of view pager
        if (refreshLayout != null) {
            //used for not scrolling when view pager is scrolling.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_MOVE:
                            // A horizontal drag on the pager would otherwise also feed the refresh
                            // gesture, so refresh is disabled for the whole move.
                            refreshLayout.setEnabled(false);
                        break;
                        case MotionEvent.ACTION_UP:
                            // UP falls through to CANCEL, so it both reports the click and
                            // re-enables refresh.
                            v.performClick();
                        case MotionEvent.ACTION_CANCEL:
                            refreshLayout.setEnabled(true);
                        break;
                    }
                    // Returning false lets the pager keep handling the touch itself for paging.
                    return false;
                }
            });
        }
    }

    @Override
    public View getView() {
        return contentView;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    //used for auto sliding.
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.purge();
        // First tick after 1 s, then every 3 s; runs on the timer thread, so the pager is only
        // touched inside the posted runnable.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (viewPager != null) {
                    index++;
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerItems.isEmpty()) {
                                return;
                            }
                            // Wraps past the end: with 3 items and index 5 the pager shows page 5
                            // % 3 = 2.
                            if (index >= bannerItems.size()) {
                                viewPager.setCurrentItem(index % bannerItems.size());
                            } else {
                                viewPager.setCurrentItem(index);
                            }
                        }
                    });
                }
            }
        }, 1000, 3000);
    }

    public void stopTimer() {
        SMLogger.d("Debug", "timer stop.");
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        // Resetting the counter makes the next startTimer begin again from page 1 after its first
        // tick.
        index = 0;
    }

    private void resetViewPagerSize() {
        int width = NeolionApplication.getAppContext().getPageWidth();
        // Keeps a 2.56:1 banner ratio; a width of 1080 gives (int) 421.875 = 421 pixels of height.
        int height = (int)(width / 2.56);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        viewPager.setLayoutParams(layoutParams);
    }

    private void initViewPager() {
        // The child fragment manager ties the banner page fragments to the hosting fragment's
        // lifecycle.
        BannerAdapter adapter = new BannerAdapter(fragment.getChildFragmentManager());
        adapter.setItems(bannerItems);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
    }
}
