/*
 * Renders a card for a course not yet bought and opens its detail screen on tap. refresh casts the
 * item to Course, fills the cover, title, rating and learner count, then chooses between promo and
 * regular pricing. It stores the course as the item view's tag, and onClick reads that tag back to
 * start CourseDetailsActivity.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.custom.PromoView;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;

public class CourseFirstCourseUnbroughtVh extends CourseFirstVh implements View.OnClickListener {
    @InjectView(R.id.price)
    TextView mCoursePriceTv;
    @InjectView(R.id.old_price)
    TextView mCourseOldPriceTv;
    @InjectView(R.id.rating_bar)
    RatingBar mCourseRatingRb;
    @InjectView(R.id.learned)
    TextView mCourseLearningTv;
    @InjectView(R.id.title)
    @Optional
    protected TextView title;
    @InjectView(R.id.cover)
    @Optional
    protected ImageView cover;
    @InjectView(R.id.promo_v)
    PromoView promoV;


    public CourseFirstCourseUnbroughtVh(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }


    /**
     * The argument must be a Course; any other type fails at the cast.
     */
    public void refresh(Object object) {
        Course course = (Course) object;
        Util.setImageWithoutAnimation(itemView.getContext(), cover, course.getCoverUrl(), Util
                .getDefaultImage());
        title.setText(course.getCourseName());
        // The tag is set on every refresh, so a recycled holder always opens the course it
        // currently shows.
        itemView.setOnClickListener(this);
        itemView.setTag(course);
        mCourseRatingRb.setRating(course.getRating());
        mCourseLearningTv.setText(course.getLearningPeopleSize() + "人学过");
        // The gold coin suffix is appended to both prices, so each span range can be computed from
        // the suffix length.
        final String append = NeolionApplication.getAppContext().getResources().getString(R.string.gold_coin);
        int price = 0;
        promoV.setLeftTop();
        // With a promo, the promo badge and the old price are shown and the charged price is the
        // promo price. Otherwise the old price is INVISIBLE, keeping its space, and the regular
        // price is charged.
        if (course.isPromo()) {
            promoV.setVisibility(View.VISIBLE);
            mCourseOldPriceTv.setVisibility(View.VISIBLE);
            price = course.getPromoPrice();
            Spannable WordtoSpan = new SpannableString(Util.goldPriceFormat(course.getPrice()) +
                    append);
            // The number part of the old price is sized 10dp and the trailing suffix 8dp, split at
            // the text length minus the suffix length.
            WordtoSpan.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(10)), 0, WordtoSpan.length() -
                    append.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(8)), WordtoSpan.length() -
                            append.length(), WordtoSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCourseOldPriceTv.setText(WordtoSpan);
        } else {
            promoV.setVisibility(View.GONE);
            mCourseOldPriceTv.setVisibility(View.INVISIBLE);
            price = course.getPrice();
        }


        // A zero or negative price shows the free label instead of a number.
        if (price > 0) {
            mCoursePriceTv.setTextColor(NeolionApplication.getAppContext().getResources()
                    .getColor(R.color.c11));
            String str = Util.goldPriceFormat(price);
            Spannable span = new SpannableString(str + append);
            // The true flag makes 12 a dp size. Only the number gets it; the suffix keeps the
            // view's own text size.
            span.setSpan(new AbsoluteSizeSpan(12, true), 0, str.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            mCoursePriceTv.setText(span);
        } else {
            mCoursePriceTv.setTextColor(NeolionApplication.getAppContext().getResources()
                    .getColor(R.color.c11));
            mCoursePriceTv.setText("免费");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof Course) {
            Course course = ((Course) v.getTag());
            CourseDetailsActivity.start(course.getCourseId(), itemView.getContext(), true);
        }
    }
}
