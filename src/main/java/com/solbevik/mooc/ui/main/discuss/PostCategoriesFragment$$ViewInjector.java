/*
 * Binds PostCategoriesFragment's tab layout, view pager and progress layer by id from source,
 * failing with the field's name if one is missing. reset sets all three fields back to null.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class PostCategoriesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.discuss.PostCategoriesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.progress_layer, "field 'progressView'");
    target.progressView = view;
  }

  public static void reset(com.solbevik.mooc.ui.main.discuss.PostCategoriesFragment target) {
    target.tabLayout = null;
    target.viewPager = null;
    target.progressView = null;
  }
}
