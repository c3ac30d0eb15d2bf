/*
 * Wraps the download-courses screen as a Vu. init inflates the layout, binds the title and list,
 * and gives the list a linear layout manager and a c9 background. Callers then set the adapter and
 * title. They also toggle the empty state, which only switches the list background between
 * transparent and c9.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.basic.Vu;
import com.solbevik.mooc.ui.main.course.adapter.DownloadCoursesListAdapter;

public class DownloadCoursesListView implements Vu {

    @InjectView(R.id.title)
    protected TextView title;
    @InjectView(R.id.list_view)
    protected RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private View contentView;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_download_courses, container, false);
        ButterKnife.inject(this, contentView);
        layoutManager = new LinearLayoutManager(inflater.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // c9 is the background for a non-empty list; hideEmptyView restores this same color.
        recyclerView.setBackgroundResource(R.color.c9);
    }

    @Override
    public View getView() {
        return contentView;
    }

    public void setAdapter(DownloadCoursesListAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }


    public void showEmptyView() {
        recyclerView.setBackgroundResource(android.R.color.transparent);
    }

    public void hideEmptyView() {
        recyclerView.setBackgroundResource(R.color.c9);
    }
}
