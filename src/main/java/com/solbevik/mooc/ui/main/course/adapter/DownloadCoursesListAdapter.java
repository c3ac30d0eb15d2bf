/*
 * Lists downloaded courses, rendering each CourseWrapper with a DownloadCoursesItemHolder that
 * receives the shared click listener on every bind. The adapter holds the caller's list by
 * reference. removeItem edits that same list without notifying the RecyclerView, so the caller
 * must refresh it.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.course.DownloadCoursesManageFragment;
import com.solbevik.mooc.ui.main.course.viewholder.DownloadCoursesItemHolder;

import java.util.List;

/**
 * <p/>
 * Description 下载的课程列表的适配器
 */
public class DownloadCoursesListAdapter extends RecyclerView.Adapter<DownloadCoursesItemHolder> {

    private List<DownloadCoursesManageFragment.CourseWrapper> courseWrappers;
    private View.OnClickListener onClickListener;

    @Override
    public DownloadCoursesItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_download_courses_item, parent, false);
        return new DownloadCoursesItemHolder(item);
    }

    @Override
    public void onBindViewHolder(DownloadCoursesItemHolder holder, int position) {
        // Set on every bind, so a listener registered after rows exist still reaches recycled
        // holders.
        holder.setOnClickListener(onClickListener);
        holder.render(courseWrappers.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, before setCourseWrappers is called, shows no rows.
        return courseWrappers == null ? 0 : courseWrappers.size();
    }

    public void setCourseWrappers(List<DownloadCoursesManageFragment.CourseWrapper> courseWrappers) {
        this.courseWrappers = courseWrappers;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void removeItem(DownloadCoursesManageFragment.CourseWrapper item){
        // Removes the first element equal to item; an absent item leaves the list unchanged.
        courseWrappers.remove(item);
    }
}
