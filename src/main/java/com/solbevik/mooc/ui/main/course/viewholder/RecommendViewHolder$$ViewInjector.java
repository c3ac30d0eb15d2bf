/*
 * Binds and unbinds RecommendViewHolder's grid and title for ButterKnife. Both lookups use
 * findRequiredView, which fails with the quoted field name when the id is missing. After inject
 * returns, both fields are therefore non-null.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.widget.AutoHeightGridView;

public class RecommendViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.RecommendViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_item, "field 'gridView'");
    target.gridView = (AutoHeightGridView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
  }

  /**
   * Clears both bound views.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.RecommendViewHolder target) {
    target.gridView = null;
    target.title = null;
  }
}
