/*
 * Binds the home page fragment's refresh layout and content container: inject looks up each
 * required view by id in source and casts it into target's field, and reset clears both fields.
 */
package com.solbevik.mooc.ui.main.course;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class HomePageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.HomePageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (LinearLayoutCompat) view;
  }

  /**
   * Nulls the bound fields so the fragment stops holding its old views.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.HomePageFragment target) {
    target.swipeRefreshLayout = null;
    target.content = null;
  }
}
