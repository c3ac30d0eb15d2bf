/*
 * Binds the seven widgets of a course list row to the fields of CourseAdapter.CourseViewHolder
 * through Butter Knife. inject looks up each view by id in the source and casts it to the field's
 * type, and reset clears every field again.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

import de.hdodenhof.circleimageview.CircleImageView;

// Generated code from Butter Knife. Do not modify!
public class CourseAdapter$CourseViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.adapter.CourseAdapter.CourseViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the row layout; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.image, "field 'cover'");
    target.cover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.rating_bar_value, "field 'ratingValueText'");
    target.ratingValueText = (TextView) view;
    view = finder.findRequiredView(source, R.id.joined_count, "field 'joinedCount'");
    target.joinedCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = (TextView) view;
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
    target.ratingBar = (RatingBar) view;
  }

  /**
   * Drops every view reference so the holder no longer keeps the row's widgets.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.adapter.CourseAdapter.CourseViewHolder target) {
    target.cover = null;
    target.title = null;
    target.avatar = null;
    target.ratingValueText = null;
    target.joinedCount = null;
    target.price = null;
    target.ratingBar = null;
  }
}
