/*
 * A RecyclerView row holder for a course chapter. It can be bound as a header, showing free space
 * and a download-all view, or as a chapter row whose sections expand inline. refresh stores the
 * chapter, its positions, the disable flag and the listener, and then validateExpand draws the
 * expanded or collapsed state from chapter.expanded. Clicking up_v toggles that flag through
 * revertExpand. Because the state lives on the Chapter object, it survives rebinding.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Chapter;
import com.solbevik.mooc.support.bean.Section;
import com.solbevik.mooc.ui.main.course.DownloadCoursesManageFragment;

public class ChapterItemView extends RecyclerView.ViewHolder implements OnClickListener{
	@InjectView(R.id.chapter_name_tv)@Optional
	TextView mNameTv;
	@InjectView(R.id.roation_v)@Optional
	ImageView mRoationV;
	@InjectView(R.id.sections_ll)@Optional
	LinearLayout mSectionLL;
	@InjectView(R.id.up_v)@Optional
	View mClickV;
	@InjectView(R.id.download_manager_free_size_tv)@Optional
	TextView mMemorySizeTv;
	@InjectView(R.id.all_download_v)@Optional
	View mDownloadAllV;
	@InjectView(R.id.empty_view)@Optional
	View mEmptyV;
	@InjectView(R.id.down_speartor_v)@Optional
	View mDownSpeartorV;
	Chapter chapter;
	/**
	 * This flag and onClickListener are not used here directly; they are handed on to every
	 * SectionItemView built in expand.
	 */
	Boolean disable;
	OnClickListener onClickListener;
	/**
	 * validateExpand compares wholePosition with chapterPosition; when they are equal, the bottom
	 * separator shows even while the chapter is collapsed.
	 */
	int wholePosition;
	int chapterPosition;
	public ChapterItemView(View view) {
		super(view);
		// Fields whose ids are missing from the inflated layout stay null, which is why the code
		// checks mSectionLL and mClickV for null.
		ButterKnife.inject(this, view);
	}
	
	/**
	 * When disable is true, the download-all view is hidden and loses its listener, so it cannot
	 * be clicked. The free-space text keeps the listener either way.
	 */
	public void refreshHeader(OnClickListener onClickL , boolean disable){
		mMemorySizeTv.setText(DownloadCoursesManageFragment.getDeviceFreeSize());
		mDownloadAllV.setOnClickListener(disable?null:onClickL);
		mDownloadAllV.setVisibility(disable?View.INVISIBLE:View.VISIBLE);
		mMemorySizeTv.setOnClickListener(onClickL);
	}
	
	public void refresh(Chapter chapter , int position , int wholePosition,Boolean disable, OnClickListener onClickListener) {
		this.chapter = chapter;
		this.onClickListener = onClickListener;
		this.disable = disable;
		this.chapterPosition = position;
		this.wholePosition = wholePosition;
		mSectionLL.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Chapters are numbered from one, so position 0 is shown as chapter 1 in the
		// list_chapter_title format.
		mNameTv.setText(NeolionApplication.getAppContext().getString(R.string.list_chapter_title, position + 1 , chapter.getTitle()));
		validateExpand();
		// The holder itself handles the click, so a tap toggles this chapter rather than reaching
		// the shared listener.
		if(null != mClickV) mClickV.setOnClickListener(this);
	}
	
	protected void validateExpand() {
		if(mSectionLL != null) {
			// For example, a collapsed chapter with chapterPosition 2 and wholePosition 2 still
			// shows the separator, while with wholePosition 5 it is made invisible.
			mDownSpeartorV.setVisibility((chapter.expanded || wholePosition == chapterPosition)?View.VISIBLE:View.INVISIBLE);
			if(chapter.expanded) {
				expand();
			} else {
				disExpand();
			}
		}
	}
	
	/**
	 * Does nothing before refresh has set a chapter; otherwise it flips the stored flag and
	 * redraws from it.
	 */
	protected void revertExpand() {
		if(chapter != null) {
			chapter.expanded = !chapter.expanded;
			validateExpand();
		}
	}
	
	protected void expand() {
		chapter.expanded = true;
		mRoationV.setImageResource(R.drawable.icon_arrow_up);
		// Clearing first keeps repeated expansion from adding duplicate section rows.
		mSectionLL.removeAllViews();
		// The counter carries on into the homework row. With three sections, the homework is
		// refreshed with position 3.
		int sectionPosition = 0;
		for (Section section : chapter.getSections()) {
			// Each section row is inflated without a parent and wrapped in a new SectionItemView,
			// so rows are rebuilt on every expansion rather than recycled.
			View view = LayoutInflater.from(NeolionApplication.getAppContext()).inflate(R.layout.activity_course_detail_section, null);
			SectionItemView sectionItemView = new SectionItemView(view);
			sectionItemView.refresh(section,sectionPosition++,disable , onClickListener);
			mSectionLL.addView(view);
		}

		if (chapter.getHomework() != null) {
			View view = LayoutInflater.from(NeolionApplication.getAppContext()).inflate(R.layout.activity_course_detail_section, null);
			SectionItemView sectionItemView = new SectionItemView(view);
			sectionItemView.refreshHomework(chapter.getHomework(),sectionPosition++,disable , onClickListener);
			mSectionLL.addView(view);
		}

	}
	
	protected void disExpand() {
		chapter.expanded = false;
		mRoationV.setImageResource(R.drawable.icon_arrow_down);
		mSectionLL.removeAllViews();
	}

	@Override
	public void onClick(View v) {
		// Clears the rows before toggling; expand would also clear them, and disExpand leaves the
		// container empty.
		mSectionLL.removeAllViews();
		revertExpand();
	}
}
