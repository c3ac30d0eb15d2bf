/*
 * Binds a chapter row: the base injector sets the connectors first, then the chapter label is
 * bound. Reset clears the fields in the same order.
 */
package com.solbevik.mooc.ui.main.course.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseSectionItemViewHolder$ChapterVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.ChapterVh target, Object source) {
    CourseSectionItemViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.level_section_tv, "field 'sectionTv'");
    // The cast throws a ClassCastException if the view at level_section_tv is not a TextView.
    target.sectionTv = (TextView) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.ChapterVh target) {
    CourseSectionItemViewHolder$$ViewInjector.reset(target);
    target.sectionTv = null;
  }
}
