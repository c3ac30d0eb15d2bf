/*
 * Binds the eight annotated view fields of CourseFilterdItemSingleViewHolder to views found by id
 * in a row's source view, and nulls them again in reset. Each lookup is a required view: plain
 * View fields are assigned as they are, and the rest are cast to their widget types.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseFilterdItemSingleViewHolder$$ViewInjector {
  /**
   * Lookups run in field order. A missing id or a cast to the wrong widget type stops the fields
   * after it from being set.
   */
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.CourseFilterdItemSingleViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_whole_v, "field 'mWholeV'");
    target.mWholeV = view;
    view = finder.findRequiredView(source, R.id.cover, "field 'mCourseAvaImg'");
    target.mCourseAvaImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'mCourseRatingRb'");
    target.mCourseRatingRb = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.learned, "field 'mCourseLearningTv'");
    target.mCourseLearningTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mCourseTitleTv'");
    target.mCourseTitleTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.price, "field 'mCoursePriceTv'");
    target.mCoursePriceTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.old_price, "field 'mCourseOldPriceTv'");
    target.mCourseOldPriceTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.promo_v, "field 'promoV'");
    target.promoV = view;
    }

  /**
   * After reset, refersh would hit null fields until inject runs again.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.CourseFilterdItemSingleViewHolder target) {
    target.mWholeV = null;
    target.mCourseAvaImg = null;
    target.mCourseRatingRb = null;
    target.mCourseLearningTv = null;
    target.mCourseTitleTv = null;
    target.mCoursePriceTv = null;
    target.mCourseOldPriceTv = null;
    target.promoV = null;
  }
}
