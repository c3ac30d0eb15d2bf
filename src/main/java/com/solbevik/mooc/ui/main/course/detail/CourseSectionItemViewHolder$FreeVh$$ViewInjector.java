/*
 * Binds a free-row holder: the base injector sets the up and down connectors, then the views at
 * left_abstract_lint and right_abstract_lint are stored uncast as plain Views.
 */
package com.solbevik.mooc.ui.main.course.detail;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseSectionItemViewHolder$FreeVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.FreeVh target, Object source) {
    CourseSectionItemViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.left_abstract_lint, "field 'leftAl'");
    target.leftAl = view;
    view = finder.findRequiredView(source, R.id.right_abstract_lint, "field 'rightAl'");
    target.rightAl = view;
  }

  /**
   * Clears the base fields before its own, mirroring the order that inject used.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.FreeVh target) {
    CourseSectionItemViewHolder$$ViewInjector.reset(target);
    target.leftAl = null;
    target.rightAl = null;
  }
}
