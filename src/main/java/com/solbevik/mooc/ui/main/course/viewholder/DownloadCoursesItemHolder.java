/*
 * Shows one downloaded course as a RecyclerView row with a cover, title, item count, size and a
 * delete button. A single click listener, stored by setOnClickListener, is put on both the row and
 * the delete button during render. Both views are tagged with the CourseWrapper, so the listener
 * can find the clicked course from either view and tell the two apart by the view it receives.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.DownloadCoursesManageFragment;
import com.solbevik.mooc.ui.main.course.view.CourseCover;

public class DownloadCoursesItemHolder extends RecyclerView.ViewHolder {
    /**
     * Layout that this holder's injected fields are bound against; it must contain every id
     * injected below.
     */
    public static final int RESOURCE_ID = R.layout.fragment_download_courses_item;

    @InjectView(R.id.cover)
    protected CourseCover cover;
    @InjectView(R.id.title)
    protected TextView title;
    @InjectView(R.id.content_count)
    protected TextView contentCount;
    @InjectView(R.id.content_size)
    protected TextView contentSize;
    @InjectView(R.id.delete_button)
    protected ImageButton deleteButton;

    private View.OnClickListener onClickListener;


    public DownloadCoursesItemHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

    /**
     * Must be called before render, which copies the current listener onto the views; a later
     * change does not reach rows already rendered.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void render(DownloadCoursesManageFragment.CourseWrapper courseWrapper) {
        itemView.setTag(courseWrapper);
        deleteButton.setTag(courseWrapper);
        itemView.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        title.setText(courseWrapper.course.getCourseName());
        // Game courses hide the count and size with INVISIBLE, which keeps their space in the row.
        if (courseWrapper.isGame) {
            contentCount.setVisibility(View.INVISIBLE);
            contentSize.setVisibility(View.INVISIBLE);
        } else {
            contentCount.setVisibility(View.VISIBLE);
            contentSize.setVisibility(View.VISIBLE);
            // Appending an empty string turns the int count into text; passing the int alone to
            // setText would be read as a string resource id.
            contentCount.setText(courseWrapper.itemCount + "");
            contentSize.setText(Util.byteToMB(courseWrapper.contentSize));
        }
        Util.setImageWithoutAnimation(cover.getContext(), cover, courseWrapper.course.getCoverUrl(), Util.getDefaultImage());
    }
}
