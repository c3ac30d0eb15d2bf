/*
 * Lays out filtered courses as a header of tags followed by rows of two courses each. Position 0
 * uses view type 0 and the expandable header layout. Every other position uses type 1 and the
 * two-column layout, and row r maps to courses 2(r-1) and 2(r-1)+1. The header holder is kept in
 * headerer and, when created, is checked against the fragment's current search tag.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Tag;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.course.CourseFilterFragment;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFilterdItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 is the tag header; every following row shows two courses.
 */
public class CourseFilterdAdapter extends RecyclerView.Adapter<CourseFilterdItemViewHolder> {
    private static final String TAG = "CourseFilterdAdapter";


    private List<Course> courseList = new ArrayList<>();
    public List<Tag> tags;
    private View.OnClickListener onClickListener;
    /**
     * Latest header holder built by onCreateViewHolder, exposed so other code can reach the tag
     * header.
     */
    public CourseFilterdItemViewHolder headerer;
    CourseFilterFragment fragment;

    public CourseFilterdAdapter(CourseFilterFragment fragment, View.OnClickListener listener, List<Course> courses
            , List<Tag> tags) {
        this.fragment = fragment;
        this.onClickListener = listener;
        this.courseList = courses;
        this.tags = tags;
    }

    /**
     * Replaces the list reference without notifying, so the caller must refresh the RecyclerView.
     */
    public void setCourseList(List<Course> courseList) {
        this.courseList = courseList;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public CourseFilterdItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CourseFilterdItemViewHolder holder;
        View v;
        if (i == 1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_filter_double_v, viewGroup, false);
            holder = new CourseFilterdItemViewHolder(v, onClickListener);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_filter_header_expand, viewGroup, false);
            headerer = new CourseFilterdItemViewHolder(v, onClickListener, tags);
            // Marks the fragment's current search tag as checked when the header is created.
            headerer.forceCheck(fragment.currentSearchTag);
            SMLogger.e("pinned", " headder filed");
            holder = headerer;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(CourseFilterdItemViewHolder holder, int i) {
        if (i > 0) {
            int position = i - 1;
            // Index of the right-hand course. Example: row i = 3 gives position 2, left index 4
            // and right index 5.
            int index = (position << 1) + 1;
            SMLogger.e("omg", "bindle " + (position << 1) + index);
            // With an odd number of courses the last row has no right-hand course and gets null.
            // With 5 courses, row 3 pairs index 4 with null.
            holder.refersh(courseList.get((position << 1)), index > courseList.size() - 1 ? null : courseList.get(index));
        } else {
            holder.refresh(tags);
        }
    }

    @Override
    public int getItemCount() {
        // Row count is ceil(n / 2) pairs plus the header. For 5 courses: 5 >>> 1 = 2, plus 5 & 1 =
        // 1, plus 1, for 4 rows. A null list still shows the header alone.
        return (courseList == null ? 1 : (courseList.size() >>> 1) + (courseList.size() & 1) + 1);
    }
}
