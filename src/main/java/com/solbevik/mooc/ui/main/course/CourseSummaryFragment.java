/*
 * Shows the summary of one course passed in through the fragment arguments. newInstance stores the
 * course as a Serializable, onBindVu reads it back and renders it in a CourseSummaryView, and
 * onDestroyVu drops the reference.
 */
package com.solbevik.mooc.ui.main.course;

import android.os.Bundle;

import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.basic.BasePresenterFragment;
import com.solbevik.mooc.ui.main.course.viewholder.CourseSummaryView;

public class CourseSummaryFragment extends BasePresenterFragment<CourseSummaryView> {

    private static final String KEY_COURSE = "course";

    private Course course;

    public static CourseSummaryFragment  newInstance(Course course) {
        CourseSummaryFragment fragment = new CourseSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_COURSE, course);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "CourseSummaryFragment";
    }

    @Override
    protected Class<CourseSummaryView> getVuClass() {
        return CourseSummaryView.class;
    }

    @Override
    protected void onBindVu() {
        // Arguments survive recreation of the fragment, so the course is read back from them on
        // each bind.
        course = (Course) getArguments().getSerializable(KEY_COURSE);

        // A missing course is only logged, and the view is left without content.
        if (course == null) {
            SMLogger.e("CourseSummaryFragment", "error : course is null.");
        } else {
            vu.render(course);
        }
    }

    @Override
    protected void onDestroyVu() {
        course = null;
    }
}
