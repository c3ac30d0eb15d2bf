/*
 * Binds the seven required views of a best-course card, namely cover, name, avatar, rating text,
 * joined count, price and rating bar, by ID from a source, casting each to its field type; reset
 * clears them all.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BestCourseViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.BestCourseViewHolder target, Object source) {
    View view;
    // Each required lookup carries the field description, so a missing ID fails with the field
    // named; the casts assume the layout's widget types match.
    view = finder.findRequiredView(source, R.id.image, "field 'cover'");
    target.cover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'courseName'");
    target.courseName = (TextView) view;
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

  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.BestCourseViewHolder target) {
    target.cover = null;
    target.courseName = null;
    target.avatar = null;
    target.ratingValueText = null;
    target.joinedCount = null;
    target.price = null;
    target.ratingBar = null;
  }
}
