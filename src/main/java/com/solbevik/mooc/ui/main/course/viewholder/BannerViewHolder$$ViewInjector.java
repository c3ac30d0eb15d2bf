/*
 * Binds the banner holder's view pager and its line page indicator by looking up two required view
 * IDs in a source and casting them to the field types; reset clears both fields so the holder
 * stops referencing those views.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.viewpagerindicator.LinePageIndicator;

public class BannerViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.BannerViewHolder target, Object source) {
    View view;
    // Each lookup passes the field description so that a missing ID is reported by field name; the
    // casts assume the layout uses these exact widget types.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.view_pager_indicator, "field 'pageIndicator'");
    target.pageIndicator = (LinePageIndicator) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.BannerViewHolder target) {
    target.viewPager = null;
    target.pageIndicator = null;
  }
}
