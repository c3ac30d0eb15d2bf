/*
 * Binds the fragment's three view fields by looking up their ids in the inflated layout and
 * casting each to its field type. reset sets them back to null, and inject must run before the
 * fragment uses them.
 */
package com.solbevik.mooc.ui.main.course;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

// Generated code from Butter Knife. Do not modify!
public class CourseFilterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.CourseFilterFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.course_filter_lv, "field 'coursesLv'");
    target.coursesLv = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.whole_layout, "field 'wholeView'");
    target.wholeView = (android.view.ViewGroup) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.CourseFilterFragment target) {
    target.swipeRefreshLayout = null;
    target.coursesLv = null;
    target.wholeView = null;
  }
}
