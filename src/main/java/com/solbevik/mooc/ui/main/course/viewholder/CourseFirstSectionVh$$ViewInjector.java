/*
 * Binds the section title's name, index and completed-marker text views by resource id. Each
 * lookup uses findRequiredView, so a missing id fails with a message naming the field, and reset
 * clears all three fields.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseFirstSectionVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.CourseFirstSectionVh target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dest_name_tv, "field 'nameTv'");
    target.nameTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.index_tv, "field 'indexTv'");
    target.indexTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.completed_tv, "field 'completedTv'");
    target.completedTv = (android.widget.TextView) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.CourseFirstSectionVh target) {
    target.nameTv = null;
    target.indexTv = null;
    target.completedTv = null;
  }
}
