/*
 * Binds the price, old price, rating, learner count, title, cover and promo views of an unbought
 * course card by resource id. Five lookups use findRequiredView, which fails with a message naming
 * the field when the id is absent. title and cover use findOptionalView and may be left null. Each
 * found view is cast to the field's widget type, and reset clears every field.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseFirstCourseUnbroughtVh$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.CourseFirstCourseUnbroughtVh target, Object source) {
    View view;
    // The quoted text is the field description shown in that failure message.
    view = finder.findRequiredView(source, R.id.price, "field 'mCoursePriceTv'");
    target.mCoursePriceTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.old_price, "field 'mCourseOldPriceTv'");
    target.mCourseOldPriceTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'mCourseRatingRb'");
    target.mCourseRatingRb = (android.widget.RatingBar) view;
    view = finder.findRequiredView(source, R.id.learned, "field 'mCourseLearningTv'");
    target.mCourseLearningTv = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.title);
    target.title = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.cover);
    target.cover = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.promo_v, "field 'promoV'");
    target.promoV = (com.solbevik.mooc.ui.custom.PromoView) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.CourseFirstCourseUnbroughtVh target) {
    target.mCoursePriceTv = null;
    target.mCourseOldPriceTv = null;
    target.mCourseRatingRb = null;
    target.mCourseLearningTv = null;
    target.title = null;
    target.cover = null;
    target.promoV = null;
  }
}
