/*
 * Shows the user's course list as a Vu with pull-to-refresh, paging and an empty state. init only
 * inflates the layout and finds the views. setActivity must follow before the other methods, since
 * it creates the layout manager and adapter that onScrolled, clear and append use. The object is
 * also its own scroll listener: reaching the end of the list while not refreshing calls
 * loadNextPage, and append adds the loaded page to the adapter.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.support.widget.BaseItemDecoration;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.event.LoadNextPageEvent;
import com.solbevik.mooc.ui.main.course.adapter.MyCourseAdapter;

import java.util.List;

public class MyCourseView extends RecyclerView.OnScrollListener implements Vu {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyCourseAdapter adapter;
    private AppCompatActivity activity;
    private LoadNextPageEvent loadNextPageEvent;
    private View view;
    private View emptyView;

    public TextView getGotoAddCourse() {
        return gotoAddCourse;
    }

    private TextView gotoAddCourse;


    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so root layout attributes that need a parent are not applied,
        // and the container argument is not used.
        view = inflater.inflate(R.layout.fragment_my_course, null);

        recyclerView=(RecyclerView) view.findViewById(R.id.list_view);
        swipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        gotoAddCourse=(TextView)view.findViewById(R.id.goto_add_course);
        emptyView=view.findViewById(R.id.empty_view);
    }

    public void setActivity(AppCompatActivity activity){
        this.activity=activity;
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BaseItemDecoration(5));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Util.setRefreshColorSchemeResources(swipeRefreshLayout);

        adapter = new MyCourseAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Registers this object as the scroll listener, so onScrolled below drives paging.
        recyclerView.setOnScrollListener(this);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
        // Example: with 6 rows visible, the first at position 14 and 20 items in total, 6+14 >= 20
        // triggers a load. The check runs on every scroll event past that point, so loadNextPage
        // may be called repeatedly. An ongoing refresh or an unset listener suppresses the call.
        if (!swipeRefreshLayout.isRefreshing() && ((visibleItemCount + pastVisibleItems) >= totalItemCount) && loadNextPageEvent != null) {
            loadNextPageEvent.loadNextPage();
        }
    }

    public void setLoadNextPageEvent(LoadNextPageEvent loadNextPageEvent) {
        this.loadNextPageEvent = loadNextPageEvent;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener){
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    public void setRefreshing(boolean isRefreshing){
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }
    @Override
    public View getView() {
        return view;
    }

    public void clear()
    {
        adapter.clear();
    }

    public void append(List<Course> data)
    {
        adapter.insert(data);
        // notifyDataSetChanged rebinds every row after the insert instead of animating only the
        // new items.
        adapter.notifyDataSetChanged();
    }

    public void updateEmptyView(boolean flag) {
        // A true flag shows both the empty view and the add-course link; false removes both from
        // the layout.
        emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        gotoAddCourse.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}
