/*
 * Binds each view of a course grid item to its field on CourseGridViewHolder, and clears those
 * fields again. inject looks up every view by resource id through the ButterKnife finder, casts it
 * to the field's type and stores it. reset sets the same seven fields back to null so the holder
 * drops its view references.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseGridViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.CourseGridViewHolder target, Object source) {
        View view;
        // Each lookup is required: if the source has no view with this id, ButterKnife's finder
        // fails with an error naming the field in the quoted string instead of returning null.
        view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
        target.cover = (ImageView) view;
        view = finder.findRequiredView(source, R.id.rating_bar, "field 'ratingBar'");
        target.ratingBar = (RatingBar) view;
        view = finder.findRequiredView(source, R.id.learned, "field 'learned'");
        target.learned = (TextView) view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.price, "field 'price'");
        target.price = (TextView) view;
        view = finder.findRequiredView(source, R.id.promo_v, "field 'promoV'");
        // promoV is declared as a plain View, so no cast is applied and the layout may use any
        // view type at this id.
        target.promoV = view;
        view = finder.findRequiredView(source, R.id.old_price, "field 'mCourseOldPriceTv'");
        target.mCourseOldPriceTv = (TextView) view;
    }

    public static void reset(com.solbevik.mooc.ui.main.course.viewholder.CourseGridViewHolder target) {
        target.cover = null;
        target.ratingBar = null;
        target.learned = null;
        target.title = null;
        target.price = null;
        target.promoV = null;
        target.mCourseOldPriceTv = null;
    }
}
