/*
 * Binds every annotated view field of CourseDetailsView to the view with the matching id in a
 * source, and clears those fields again. inject looks up each id through the ButterKnife finder as
 * a required view, then casts it to the field's declared type. reset nulls all nineteen fields, so
 * the target needs inject to run again before any of its methods touch them.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.course.view.CourseCover;
import com.solbevik.mooc.ui.main.course.view.DragTopLayout;
import com.viewpagerindicator.UnderlinePageIndicator;

public class CourseDetailsView$$ViewInjector {
  /**
   * Each lookup passes a description of the field so the finder can name it if the view is
   * missing. The cast that follows throws a ClassCastException if the layout gives that id a
   * different widget type. The fields are filled in this fixed order, and any lookup that fails
   * stops the fields after it from being set.
   */
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.CourseDetailsView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.view_pager_indicator, "field 'pageIndicator'");
    target.pageIndicator = (UnderlinePageIndicator) view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = (CourseCover) view;
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
    target.ratingBar = (RatingBar) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.rating_text, "field 'ratingText'");
    target.ratingText = (TextView) view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = (ImageButton) view;
    // The bottom_layout container becomes the study button itself and is kept as a plain View with
    // no cast. Its enabled state and background are what CourseDetailsView changes for each button
    // state.
    view = finder.findRequiredView(source, R.id.bottom_layout, "field 'study'");
    target.study = view;
    // Kept uncast because CourseDetailsView only toggles its visibility. It is shown for the
    // two-price promo layout and hidden otherwise.
    view = finder.findRequiredView(source, R.id.inner_btn_left_v, "field 'studyleft'");
    target.studyleft = view;
    view = finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPriceTv'");
    target.oldPriceTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.now_price_tv, "field 'nowPriceTv'");
    target.nowPriceTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.inner_btn, "field 'studyTv'");
    target.studyTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.mulu_tv, "field 'mMuluV'");
    target.mMuluV = view;
    view = finder.findRequiredView(source, R.id.ic_back, "field 'topBack'");
    target.topBack = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.bottomBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.drag_top_layout, "field 'dragTopLayout'");
    target.dragTopLayout = (DragTopLayout) view;
    }

  /**
   * Sets every bound field to null, so any call after this that reaches a view field will hit a
   * null reference until inject runs again.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.CourseDetailsView target) {
    target.viewPager = null;
    target.pageIndicator = null;
    target.cover = null;
    target.ratingBar = null;
    target.title = null;
    target.ratingText = null;
    target.header = null;
    target.titleBar = null;
    target.back = null;
    target.share = null;
    target.study = null;
    target.studyleft = null;
    target.oldPriceTv = null;
    target.nowPriceTv = null;
    target.studyTv = null;
    target.mMuluV = null;
    target.topBack = null;
    target.bottomBar = null;
    target.dragTopLayout = null;
  }
}
