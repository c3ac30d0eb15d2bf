/*
 * Binds a homework row holder: the base injector sets the shared connectors, then the progress
 * image, the cover image and the title are looked up by id and cast to each field's type. Reset
 * nulls all five fields.
 */
package com.solbevik.mooc.ui.main.course.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.custom.ProgressingImageView;

public class CourseSectionItemViewHolder$HomeworkVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.HomeworkVh target, Object source) {
    CourseSectionItemViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // The last_progress_pimg and level_title_tv ids are also bound by the section holder's
    // injector, so both row layouts must define them.
    view = finder.findRequiredView(source, R.id.last_progress_pimg, "field 'mLastProgressImg'");
    target.mLastProgressImg = (ProgressingImageView) view;
    view = finder.findRequiredView(source, R.id.level_ava_img, "field 'mCoverImgV'");
    target.mCoverImgV = (ImageView) view;
    view = finder.findRequiredView(source, R.id.level_title_tv, "field 'titleTv'");
    target.titleTv = (TextView) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.detail.CourseSectionItemViewHolder.HomeworkVh target) {
    CourseSectionItemViewHolder$$ViewInjector.reset(target);
    target.mLastProgressImg = null;
    target.mCoverImgV = null;
    target.titleTv = null;
  }
}
