/*
 * Binds the eight views of the course summary layout to CourseSummaryView fields, and clears them
 * again in reset. inject looks up each id through the ButterKnife finder, casts the view to the
 * field's type and assigns it. The lookups are required, so an id missing from the source fails
 * with an error naming the quoted field.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseSummaryView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final CourseSummaryView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
        target.avatar = (ImageView) view;
        // The id and the field name differ here; the quoted text is the field name and is only
        // used in the error for a missing view.
        view = finder.findRequiredView(source, R.id.name, "field 'teacherName'");
        target.teacherName = (TextView) view;
        view = finder.findRequiredView(source, R.id.profile, "field 'teacherProfile'");
        target.teacherProfile = (TextView) view;
        view = finder.findRequiredView(source, R.id.summary, "field 'courseSummary'");
        target.courseSummary = (TextView) view;
        view = finder.findRequiredView(source, R.id.categories, "field 'courseCategories'");
        target.courseCategories = (TextView) view;
        view = finder.findRequiredView(source, R.id.duration, "field 'courseDuration'");
        target.courseDuration = (TextView) view;
        view = finder.findRequiredView(source, R.id.update_time, "field 'courseUpdateTime'");
        target.courseUpdateTime = (TextView) view;
        // header is kept as a plain View, so any view type in the layout works at this id.
        view = finder.findRequiredView(source, R.id.header, "field 'header'");
        target.header = view;
    }

    public static void reset(CourseSummaryView target) {
        target.avatar = null;
        target.teacherName = null;
        target.teacherProfile = null;
        target.courseSummary = null;
        target.courseCategories = null;
        target.courseDuration = null;
        target.courseUpdateTime = null;
        target.header = null;
    }
}
