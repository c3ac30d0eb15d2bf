/*
 * Binds mUpV and mDownV, the two connector views that every row holder shares, by id from a source
 * view and fails if either id is missing; reset sets both fields back to null.
 */
package com.solbevik.mooc.ui.main.course.detail;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseSectionItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.level_up_v, "field 'mUpV'");
    target.mUpV = view;
    view = finder.findRequiredView(source, R.id.level_down_v, "field 'mDownV'");
    target.mDownV = view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder target) {
    target.mUpV = null;
    target.mDownV = null;
  }
}
