/*
 * Binds the activity's mMainLayout to the view with id content, the frame that later receives the
 * web view; reset clears the field.
 */
package com.solbevik.mooc.ui.main.level;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class ArticleLevelActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ArticleLevelActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mMainLayout'");
    target.mMainLayout = (FrameLayout) view;
  }

  public static void reset(ArticleLevelActivity target) {
    target.mMainLayout = null;
  }
}
