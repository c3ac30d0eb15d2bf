/*
 * Renders a mixed list of headers, section titles and courses. It chooses a layout for each
 * element's type and hands the element to the matching CourseFirstVh.refresh. setDatas only swaps
 * the list reference, so the caller must notify the RecyclerView afterwards.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.ui.main.course.bean.CourseFirstHeaderConfig;
import com.solbevik.mooc.ui.main.course.bean.DestCourseTitle;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFirstCourseUnbroughtVh;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFirstCourseVh;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFirstHeaderVh;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFirstSectionVh;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFirstVh;

import java.util.List;

public class CourseFirstAdapter extends RecyclerView.Adapter<CourseFirstVh> {

    private List datas;

    public void setDatas(List datas) {
        this.datas = datas;
    }


    @Override
    public int getItemViewType(int position) {
        // Type 2 covers a null element or a CourseFirstHeaderConfig, type 0 a DestCourseTitle,
        // type 1 a bought Course and type 4 a course not bought. Any other element must be a
        // Course, or the cast fails.
        return datas.get(position) == null ? 2 : datas.get(position) instanceof CourseFirstHeaderConfig ? 2 : datas.get(position) instanceof DestCourseTitle ? 0 : ((Course)datas.get(position)).isBought() ? 1 : 4;
    }

    @Override
    public CourseFirstVh onCreateViewHolder(ViewGroup parent, int viewType) {
        CourseFirstVh holder;
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dest_courses_header, null);
            holder = new CourseFirstHeaderVh(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dest_courses_section, null);
            holder = new CourseFirstSectionVh(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dest_item_unbrought, null);
            holder = new CourseFirstCourseUnbroughtVh(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dest_item_brought, null);
            holder = new CourseFirstCourseVh(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CourseFirstVh holder, int position) {
        holder.refresh(datas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, before setDatas is called, shows no rows.
        return datas == null ? 0 : datas.size();
    }
}
