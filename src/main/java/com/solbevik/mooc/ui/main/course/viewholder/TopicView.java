/*
 * Provides a vertically scrolling RecyclerView of topic content backed by a TopicAdapter. Calls
 * must follow a fixed order. init creates the list and its layout manager, and setActivity then
 * creates the adapter and attaches it. setCourses, notifyDataSetChange and setOnClickListener all
 * go through the adapter, so they work only after setActivity.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.main.course.adapter.TopicAdapter;

public class TopicView implements Vu {

    private RecyclerView contentView;
    private RecyclerView.LayoutManager layoutManager;
    private TopicAdapter adapter;
    private Context activity;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        contentView = new RecyclerView(inflater.getContext());
        layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        contentView.setLayoutManager(layoutManager);
        // Adds 20 pixels of bottom padding and no other padding.
        contentView.setPadding(0, 0, 0, 20);
    }

    @Override
    public View getView() {
        return contentView;
    }

    public void setCourses(TopicItem topicItem) {
        adapter.setCourses(topicItem);
    }

    /**
     * Must run after init, because it attaches the adapter to contentView.
     */
    public void setActivity(Context activity) {
        this.activity = activity;
        // Each call creates a fresh adapter, so data and the click listener must be given again
        // afterwards.
        adapter = new TopicAdapter();
        contentView.setAdapter(adapter);
    }

    /**
     * Redraws every row from whatever the adapter currently holds.
     */
    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        adapter.setOnItemClick(onClickListener);
    }
}
