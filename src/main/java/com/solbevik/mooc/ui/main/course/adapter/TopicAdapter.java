/*
 * Lays out a topic page as one header row followed by rows that each show two courses side by
 * side. setCourses stores the topic and appends its courses. getItemCount and onBindViewHolder
 * both map row positions onto pairs of list indices, so the two must agree on the pairing. The
 * click listener is handed to each item holder when that holder is created.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.course.viewholder.CourseFilterdItemViewHolder;
import com.solbevik.mooc.ui.main.course.viewholder.TopicHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    private List<Course> courses = new ArrayList<Course>();
    /**
     * Read only in onCreateViewHolder, so set it before rows are created; holders built earlier
     * keep the previous listener.
     */
    private View.OnClickListener onItemClick;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v = null;
        switch (viewType) {
            case TYPE_ITEM:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_filter_double_v, viewGroup, false);
                holder = new CourseFilterdItemViewHolder(v, onItemClick);
                break;
            case TYPE_HEADER:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_topic_header, viewGroup, false);
                holder = new TopicHeaderViewHolder(v);
                break;
            default:
                throw new IllegalArgumentException("view type error.");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (getItemViewType(i)) {
            case TYPE_ITEM:
                if (i > 0 && holder instanceof CourseFilterdItemViewHolder) {
                    // Row i holds courses 2(i-1) and 2(i-1)+1. With five courses, row 3 gets index
                    // 4, and index 5 is past the end, so the right slot is null.
                    int first = ((i - 1) << 1);
                    int second = first + 1;
                    SMLogger.e("omg","bindle "+first+second);
                    ((CourseFilterdItemViewHolder) holder).refersh(courses.get(first), second > courses.size() - 1 ? null : courses.get(second));
                }
                break;
            case TYPE_HEADER:
                if (topicItem != null && holder instanceof TopicHeaderViewHolder) {
                    ((TopicHeaderViewHolder) holder).render(topicItem.getImageUrl(), topicItem.getSummary());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One header plus half the course count rounded up: five courses give 1 + 2 + 1 = 4 rows,
        // and four courses give 3.
        return (courses == null) ? 1 : (1 + (courses.size() >>> 1) + (courses.size() & 1));
    }

    private TopicItem topicItem;

    /**
     * A null topic is ignored. Otherwise the topic replaces the stored one but its courses are
     * appended, so calling this twice keeps both sets of courses.
     */
    public void setCourses(TopicItem topicItem) {
        if (topicItem != null) {
            this.topicItem = topicItem;
            courses.addAll(topicItem.getCourses());
        }
    }

    public void setOnItemClick(View.OnClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public View.OnClickListener getOnItemClick() {
        return onItemClick;
    }
}
