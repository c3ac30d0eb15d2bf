/*
 * Looks up the view pager, its underline indicator and the title bar by id in a source view and
 * stores them in a CourseMainViewHolder. findRequiredView fails if any id is missing. reset sets
 * all three fields back to null.
 */
package com.solbevik.mooc.ui.main.course;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.viewpagerindicator.UnderlinePageIndicator;

public class CourseMainViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CourseMainViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.view_pager_indicator, "field 'indicator'");
    target.indicator = (UnderlinePageIndicator) view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = (LinearLayout) view;
  }

  public static void reset(CourseMainViewHolder target) {
    target.viewPager = null;
    target.indicator = null;
    target.titleBar = null;
  }
}
