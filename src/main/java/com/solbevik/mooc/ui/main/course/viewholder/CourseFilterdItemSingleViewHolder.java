/*
 * Holds the views of one course row in a RecyclerView list and fills them from a Course. The
 * constructor binds the views with ButterKnife and keeps a click listener shared by the rows.
 * refersh either clears the row's click handling or sets the cover, rating, title, learner count
 * and price. A promo course shows a promo marker and its old price next to the promo price. Any
 * price of zero or below is shown as free text.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v7.widget.RecyclerView;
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

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.Util;

public class CourseFilterdItemSingleViewHolder extends RecyclerView.ViewHolder {

    @InjectView(R.id.course_whole_v)
    View mWholeV;

    @InjectView(R.id.cover)
    ImageView mCourseAvaImg;

    @InjectView(R.id.rating_bar)
    RatingBar mCourseRatingRb;

    @InjectView(R.id.learned)
    TextView mCourseLearningTv;

    @InjectView(R.id.title)
    TextView mCourseTitleTv;

    @InjectView(R.id.price)
    TextView mCoursePriceTv;

    @InjectView(R.id.old_price)
    TextView mCourseOldPriceTv;

    @InjectView(R.id.promo_v)
    View promoV;

    /**
     * The one listener given to the constructor. refersh attaches it to the whole row only when
     * the course is non-null.
     */
    View.OnClickListener onClickListener;

    /**
     * The views are bound before the listener is stored, so refersh can be called as soon as
     * construction finishes.
     */
    public CourseFilterdItemSingleViewHolder(View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        this.onClickListener = onClickListener;
    }

    /**
     * A null course only removes the click listener. The texts, image and tag from the previous
     * bind stay on screen.
     */
    public void refersh(Course course) {
        if (course == null) {
            mWholeV.setOnClickListener(null);
        } else {
            mWholeV.setOnClickListener(onClickListener);
            // The course is set as the row's tag, so the shared listener can get the row's course
            // from the clicked view.
            mWholeV.setTag(course);
            Util.setImageWithoutAnimation(NeolionApplication.getAppContext(), mCourseAvaImg, course.getCoverUrl(), Util
                    .getDefaultImage());
            mCourseRatingRb.setRating(course.getRating());
            mCourseTitleTv.setText(course.getCourseName());
            mCourseLearningTv.setText(course.getLearningPeopleSize() + "人学过");
            String gold = NeolionApplication.getAppContext().getResources().getString(R.string
                    .gold_coin);
            int valiPrice;
            // For a promo course, the old price is shown with its digits at 10dp and the gold unit
            // at 8dp, and the promo price becomes the shown price.
            if (course.isPromo()) {
                promoV.setVisibility(View.VISIBLE);
                mCourseOldPriceTv.setVisibility(View.VISIBLE);
                valiPrice = course.getPromoPrice();
                Spannable WordtoSpan = new SpannableString(Util.goldPriceFormat(course
                        .getPrice()) + gold);
                WordtoSpan.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(10)), 0, WordtoSpan
                        .length() - gold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(8)), WordtoSpan.length
                        () - gold.length(), WordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mCourseOldPriceTv.setText(WordtoSpan);
            } else {
                promoV.setVisibility(View.GONE);
                // INVISIBLE instead of GONE keeps the old-price space, so the row layout does not
                // shift between promo and regular courses.
                mCourseOldPriceTv.setVisibility(View.INVISIBLE);
                valiPrice = course.getPrice();
            }

            // For a positive price, only the digits are sized, using 12 with dip units, and the
            // gold unit keeps the default size. For example, a formatted price "50" gets the span
            // over 0 to 2.
            if (valiPrice > 0) {
                mCoursePriceTv.setTextColor(NeolionApplication.getAppContext().getResources()
                        .getColor(R.color.c11));
                String mPrice = Util.goldPriceFormat(valiPrice);
                Spannable WordtoSpan = new SpannableString(mPrice + gold);
                WordtoSpan.setSpan(new AbsoluteSizeSpan(12, true), 0, mPrice.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                mCoursePriceTv.setText(WordtoSpan);
            } else {
                mCoursePriceTv.setTextColor(NeolionApplication.getAppContext().getResources()
                        .getColor(R.color.c11));
                mCoursePriceTv.setText("免费");
            }
        }
    }

}
