/*
 * Feeds a RecyclerView with a header at position 0 followed by one row per chapter of the course.
 * Both row kinds use ChapterItemView and the view type chooses the layout. Binding passes the
 * shared click listener and disable flag, and each chapter row also gets its chapter index and the
 * index of the last chapter.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;

/**
 * 课程章节列表的适配器，第0项为头部，其余为章节
 * 
 */
public class CourseExpandableListAdapter extends
		RecyclerView.Adapter<ChapterItemView> {


	Course course;

	View.OnClickListener onClickListener;

	/**
	 * Passed to every row on bind, so a change shows only on rows that are bound again.
	 */
	Boolean disable = false;

	public CourseExpandableListAdapter(Course course,
			View.OnClickListener onClickListener) {
		this.course = course;

		this.onClickListener = onClickListener;

	}

	@Override
	public int getItemViewType(int position) {

		// Type 0 is the header and 1 any chapter row; onCreateViewHolder and onBindViewHolder both
		// switch on these values.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public ChapterItemView onCreateViewHolder(ViewGroup parent, int viewType) {

		ChapterItemView viewHolder;
		if (viewType == 1) {
			View view = LayoutInflater.from(NeolionApplication.getAppContext())
					.inflate(R.layout.activity_course_detail_chapter, null);
			viewHolder = new ChapterItemView(view);
			return viewHolder;
		} else {
			View view = LayoutInflater.from(NeolionApplication.getAppContext())
					.inflate(R.layout.activity_course_detail_chapter_header,
							null);
			viewHolder = new ChapterItemView(view);
			return viewHolder;
		}
	}

	@Override
	public void onBindViewHolder(ChapterItemView holder, int position) {

		if (getItemViewType(position) == 0) {

			holder.refreshHeader(onClickListener, disable);
		} else {

			// Position p shows chapter p-1, and getItemCount()-2 is the last chapter's index: with
			// 3 chapters the count is 4, so rows 1–3 show chapters 0–2 and the last index is 2.
			holder.refresh(course.getChapters().get(position - 1),
					position - 1, getItemCount() - 2, disable, onClickListener);
		}
	}

	@Override
	public int getItemCount() {

		// The extra row is the header.
		return course.getChapters().size() + 1;
	}
}
