/*
 * Backs a RecyclerView with an in-memory list of courses. Each row inflates the same item layout
 * and hands its course to the view holder, both to draw it and to keep it. The list changes only
 * through clear and insert.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.ui.main.course.viewholder.MyCourseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends RecyclerView.Adapter<MyCourseViewHolder> {

    private List<Course> courses = new ArrayList<Course>();
    private Context context;

    public MyCourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Neither clear nor insert notifies the RecyclerView, so the caller has to trigger a refresh
     * after changing the list.
     */
    public void clear() {
        courses.clear();
    }

    public void insert(List<Course> data) {
        courses.addAll(data);
    }

    @Override
    public MyCourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_my_course_item,null);
        return new MyCourseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyCourseViewHolder holder, int i) {
        holder.render(courses.get(i));
        holder.setCourse(courses.get(i));
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
