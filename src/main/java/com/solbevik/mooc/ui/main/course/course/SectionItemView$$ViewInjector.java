/*
 * Binds SectionItemView's title text and courseware container to children of the source by id,
 * reporting the given field description when either is missing; reset sets both fields back to
 * null.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class SectionItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SectionItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_name_tv, "field 'mNameTv'");
    target.mNameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.coursewares_ll, "field 'mCoursewareLL'");
    target.mCoursewareLL = (LinearLayout) view;
    
  }

  public static void reset(SectionItemView target) {
    target.mNameTv = null;
    target.mCoursewareLL = null;
  }
}
