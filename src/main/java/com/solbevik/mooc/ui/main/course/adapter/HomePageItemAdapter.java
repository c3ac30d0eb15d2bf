/*
 * Adapter for a grid of courses. setCourses swaps the list and refreshes the grid. getView
 * inflates a cell, or reuses a recycled one, and lets CourseGridViewHolder render the course.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.ui.main.course.viewholder.CourseGridViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐课程的网格适配器，每格一个课程。
 */
public class HomePageItemAdapter extends BaseAdapter {

    /**
     * Never null: it starts empty, and setCourses replaces null with an empty list.
     */
    private List<Course> courses = new ArrayList<Course>();
    private Context context;

    public HomePageItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list shows an empty grid.
     */
    public void setCourses(List<Course> courses) {
        // The given list is kept as is, not copied, so later changes to it show only after another
        // notifyDataSetChanged.
        this.courses = courses == null ? new ArrayList<Course>() : courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Course getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a course when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseGridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.course_filter_item, parent, false);
            // The holder tags the view with itself.
            holder = new CourseGridViewHolder(convertView);
        } else {
            // Recycled cells carry their holder in the tag, set when they were first inflated.
            holder = (CourseGridViewHolder) convertView.getTag();
        }
        holder.renderView(getItem(position), context);
        return convertView;
    }
}
