/*
 * Row holder for one section of a course outline: a numbered title above a vertical list of
 * courseware rows built inside it. refresh stores the section, disable flag and click listener,
 * then showCoursewares rebuilds the list and passes those same values to each child
 * CoursewareItemView. refreshHomework instead renders a chapter-level homework entry whose title
 * takes the click listener only when enabled.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.bean.Homework;
import com.solbevik.mooc.support.bean.Section;

public class SectionItemView extends RecyclerView.ViewHolder{
    @InjectView(R.id.section_name_tv)
    TextView mNameTv;
    @InjectView(R.id.coursewares_ll)
    LinearLayout mCoursewareLL;

    Section section;
    Homework homework;
    View.OnClickListener onClickListener;
    Boolean disable;
    public SectionItemView(View itemView) {
        super(itemView);
        ButterKnife.inject(SectionItemView.this,itemView);
    }

    public void refresh(Section section,int position,
                        Boolean disable,
                        View.OnClickListener onClickListener) {
        this.section = section;
        this.onClickListener = onClickListener;
        this.disable = disable;
        mNameTv.setText(NeolionApplication.getAppContext().getString(R.string.list_section_title,position+1,section.getTitle()));

        // Runs after the fields are set because it reads section, disable and onClickListener.
        showCoursewares();
    }
    public void refreshHomework(Homework homework,int position,
                                Boolean disable,
                                View.OnClickListener onClickListener) {
        this.homework = homework;
        this.onClickListener = onClickListener;
        this.disable = disable;
        mNameTv.setText(NeolionApplication.getAppContext().getString(R.string.list_chapter_title,position+1,"作业"));
        // A disabled homework title gets no listener or tag, so taps on it do nothing.
        if(disable) {
            mNameTv.setOnClickListener(null);
            mNameTv.setTag(null);
        }else{
            mNameTv.setOnClickListener(onClickListener);
            mNameTv.setTag(homework);
        }

    }

    protected void showCoursewares() {
        // Clears rows from an earlier refresh so rebinding does not append duplicates.
        mCoursewareLL.removeAllViews();
        // wholeSize ends as the last row's index: the courseware count, plus one for homework,
        // minus one. For example, 3 coursewares and a homework give 3, so the homework row at
        // index 3 is last.
        int i = 0,wholeSize = 0;
        for(Courseware courseware:section.getCoursewares()){
            wholeSize++;
        }
        if(section.getHomework()!=null) {
            wholeSize++;
        }
        wholeSize--;
        for(Courseware courseware:section.getCoursewares()){
            View view = LayoutInflater.from(NeolionApplication.getAppContext()).inflate(R.layout.activity_course_detail_courseware,null);

            // Each child holder is built fresh and registers itself on EventBus in its
            // constructor.
            CoursewareItemView coursewareItemView = new CoursewareItemView(view);
            coursewareItemView.refresh(courseware,i,wholeSize,disable,onClickListener);
            mCoursewareLL.addView(view);
            i++;
        }
        if(section.getHomework()!=null) {
            View view = LayoutInflater.from(NeolionApplication.getAppContext()).inflate(R.layout.activity_course_detail_courseware,null);

            CoursewareItemView coursewareItemView = new CoursewareItemView(view);
            // i has been advanced past every courseware, so the homework row takes the last index,
            // matching wholeSize.
            coursewareItemView.refreshHomework(section.getHomework(), i,wholeSize,disable,onClickListener);
            mCoursewareLL.addView(view);
        }
    }
}
