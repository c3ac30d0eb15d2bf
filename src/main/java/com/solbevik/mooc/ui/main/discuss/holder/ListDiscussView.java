/*
 * Shows the discussion post list with pull-to-refresh and asks for further pages as the user
 * scrolls to the end. init inflates the layout, binds the refresh container and list, and attaches
 * a vertical LinearLayoutManager, a ListDiscussAdapter and this object as scroll listener. Callers
 * feed data through clear, append and notifyDataSetChange, supply the refresh listener and a
 * LoadNextPageEvent, and drive the spinner with setRefreshing. The spinner state also decides
 * whether paging may fire.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.support.widget.BaseItemDecoration;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.event.LoadNextPageEvent;
import com.solbevik.mooc.ui.main.discuss.adapter.ListDiscussAdapter;

import java.util.List;

public class ListDiscussView extends RecyclerView.OnScrollListener implements Vu {

    @InjectView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.recycle_view)
    protected RecyclerView recyclerView;

    private ListDiscussAdapter adapter;
    private View view;
    private LoadNextPageEvent loadNextPageEvent;
    private LinearLayoutManager layoutManager;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_course_list, null);
        ButterKnife.inject(this, view);
        Util.setRefreshColorSchemeResources(swipeRefreshLayout);
        adapter = new ListDiscussAdapter();
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BaseItemDecoration(5, 5, 20, 10));
        // This object is its own scroll listener, so onScrolled below runs on every scroll of this
        // list.
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public View getView() {
        return view;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Worked case: with 20 items, first visible position 14 and 6 children laid out, 6 + 14
        // reaches 20, so the next page is requested. With no items the first position is -1, so
        // the sum -1 never reaches 0 and nothing is requested.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

        // Request the next page once the last item is visible and no refresh is running
        if (!swipeRefreshLayout.isRefreshing() && (visibleItemCount + pastVisibleItems) >= totalItemCount
                && loadNextPageEvent != null) {
            loadNextPageEvent.loadNextPage();
        }
    }

    public void setOnRefresh(SwipeRefreshLayout.OnRefreshListener onRefresh) {
        swipeRefreshLayout.setOnRefreshListener(onRefresh);
    }

    public void setLoadNextPageEvent(LoadNextPageEvent loadNextPageEvent) {
        this.loadNextPageEvent = loadNextPageEvent;
    }

    public void clear() {
        adapter.clear();
    }


    public void append(List<Post> posts) {
        adapter.append(posts);
    }

    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshState) {
        swipeRefreshLayout.setRefreshing(refreshState);
    }

    /**
     * Hands the activity to the adapter. This view keeps no reference to it.
     */
    public void setActivity(Activity activity) {
        adapter.setActivity(activity);
    }

}
