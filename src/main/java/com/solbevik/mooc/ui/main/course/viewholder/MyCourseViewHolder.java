/*
 * Shows one enrolled course as a RecyclerView row. The constructor binds the row's views through
 * ButterKnife and makes the whole row clickable. render fills in the title, the cover and the
 * study progress from a Course. A tap opens the details of the course stored by setCourse. render
 * does not store its argument, so the caller must also call setCourse; until it does, a tap does
 * nothing.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;

public class MyCourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @InjectView(R.id.title)
    @Optional
    protected TextView title;

    @InjectView(R.id.cover)
    @Optional
    protected ImageView cover;

    @InjectView(R.id.download)
    @Optional
    protected TextView download;

    @InjectView(R.id.progress)
    @Optional
    protected TextView progress;

    @InjectView(R.id.progress_bar)
    @Optional
    protected ProgressBar progressBar;

    @InjectView(R.id.finish_tag)
    @Optional
    protected TextView finishedTextView;

    /**
     * The only course onClick reads; it is set through setCourse and never by render.
     */
    private Course course;

    public MyCourseViewHolder(View itemView) {
        super(itemView);
        // Every bound field is @Optional and may stay null, but render uses progress, title,
        // cover, progressBar and finishedTextView without checks, so the row layout must contain
        // all of them.
        ButterKnife.inject(this, itemView);
        itemView.setOnClickListener(this);
    }

    public void render(Course course) {
        progress.setText(R.string.course_study_progress);
        title.setText(course.getCourseName());
        Util.setImageWithoutAnimation(cover.getContext(), cover, course.getCoverUrl(), Util.getDefaultImage());
        // Progress is shown as completed out of levelsCount. For example, levelsCount 10 and
        // completed 4 puts the bar at 4 of 10 and shows the label. A completed value of 10 or more
        // hides the bar and the label and shows the finished tag instead.
        if (course.getProgress() != null) {
            SMLogger.v("PROGRESS", "percent : "  + ", completed : " + course.getProgress().completed + ", levels_count : " + course.getProgress().levelsCount);
            progressBar.setMax(course.getProgress().levelsCount);
            progressBar.setProgress(course.getProgress().completed);

            if (course.getProgress().completed >= course.getProgress().levelsCount){
                //show finished indicator
                finishedTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }else{
                //show progressbar
                progress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                finishedTextView.setVisibility(View.GONE);
            }
        }else{
            // Without progress data the bar is reset and shown with its label, as in a new row,
            // so a recycled row does not keep a finished tag.
            progressBar.setProgress(0);
            progress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            finishedTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A holder whose course was never set ignores the tap.
        if (course != null) {
            CourseDetailsActivity.start(course.getCourseId(), itemView.getContext(), true);
        }
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }
}
