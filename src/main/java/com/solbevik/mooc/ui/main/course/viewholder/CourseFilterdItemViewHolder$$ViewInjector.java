/*
 * Binds the five optional child views of a filter item view holder by resource id, and clears them
 * again. inject looks up each id in the source with findOptionalView, so an id missing from the
 * inflated layout leaves its field null instead of failing. Two of the lookups are cast to
 * ViewGroup, and reset sets every field back to null.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseFilterdItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.CourseFilterdItemViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.left);
    target.leftView = view;
    view = finder.findOptionalView(source, R.id.right);
    target.rightView = view;
    view = finder.findOptionalView(source, R.id.course_type_gv);
    target.mTypeGv = (android.view.ViewGroup) view;
    view = finder.findOptionalView(source, R.id.loading_v);
    target.loadingV = view;
    view = finder.findOptionalView(source, R.id.part_v);
    target.partView = (android.view.ViewGroup) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.CourseFilterdItemViewHolder target) {
    target.leftView = null;
    target.rightView = null;
    target.mTypeGv = null;
    target.loadingV = null;
    target.partView = null;
  }
}
