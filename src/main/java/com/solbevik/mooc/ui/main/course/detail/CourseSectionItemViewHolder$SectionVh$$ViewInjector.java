/*
 * Binds a section row holder: the base injector sets the connectors first, then the progress
 * image, the centred number label and the title are looked up by id and cast. Reset nulls them
 * after the base fields.
 */
package com.solbevik.mooc.ui.main.course.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.custom.ProgressingImageView;

public class CourseSectionItemViewHolder$SectionVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.SectionVh target, Object source) {
    CourseSectionItemViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.last_progress_pimg, "field 'mLastProgressImg'");
    target.mLastProgressImg = (ProgressingImageView) view;
    view = finder.findRequiredView(source, R.id.level_center_tv, "field 'mCenterTv'");
    // findRequiredView fails if level_center_tv is absent, and the cast throws a
    // ClassCastException if that view is not a TextView.
    target.mCenterTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.level_title_tv, "field 'titleTv'");
    target.titleTv = (TextView) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.SectionVh target) {
    CourseSectionItemViewHolder$$ViewInjector.reset(target);
    target.mLastProgressImg = null;
    target.mCenterTv = null;
    target.titleTv = null;
  }
}
