/*
 * Holds the views of one course card in a RecyclerView grid and fills them from a Course. The
 * constructor binds the fields through ButterKnife and tags the item view with the holder.
 * renderView sets the cover, rating, learner count and title, then chooses between the promo and
 * the regular price. It writes prices as spannable text, with the number and the gold-coin suffix
 * sized separately by AbsoluteSizeSpans.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.Util;

public class CourseGridViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.cover)
    public ImageView cover;
    @InjectView(R.id.rating_bar)
    public RatingBar ratingBar;
    @InjectView(R.id.learned)
    public TextView learned;
    @InjectView(R.id.title)
    public TextView title;
    @InjectView(R.id.price)
    public TextView price;
    @InjectView(R.id.promo_v)
    View promoV;
    @InjectView(R.id.old_price)
    TextView mCourseOldPriceTv;

    public CourseGridViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        // Storing the holder as the item view's tag lets any code that has only the view get the
        // holder back with getTag.
        itemView.setTag(this);
    }

    public void renderView(Course course, Context context) {

        Util.setImageWithoutAnimation(context, cover, course.getCoverUrl(), Util.getDefaultImage());
        ratingBar.setRating(course.getRating());
        learned.setText(course.getLearningPeopleSize() + context.getString(R.string.learned));

        title.setText(course.getCourseName());

        int valiPrice;

        // Promo courses show the promo marker and the old price, and the price shown in the main
        // slot becomes the promo price.
        if (course.isPromo()) {

            promoV.setVisibility(View.VISIBLE);
            mCourseOldPriceTv.setVisibility(View.VISIBLE);
            valiPrice = course.getPromoPrice();

            Resources resource = context.getResources();
            String goldCoin = resource.getString(R.string.gold_coin);
            Spannable oldPriceFormat = new SpannableString(Util.goldPriceFormat(course.getPrice()) + goldCoin);

            // The ranges split at the suffix: for a formatted price of length 3 and a
            // two-character suffix, characters 0–3 get 10dp and 3–5 get 8dp. dp2pixel is needed
            // because this AbsoluteSizeSpan constructor takes pixels.
            oldPriceFormat.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(10)), 0, oldPriceFormat.length() - goldCoin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            oldPriceFormat.setSpan(new AbsoluteSizeSpan(Util.dp2pixel(8)), oldPriceFormat.length() - goldCoin.length(), oldPriceFormat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCourseOldPriceTv.setText(oldPriceFormat);

        } else {

            promoV.setVisibility(View.GONE);
            // INVISIBLE keeps the old-price slot's space in the layout, while the promo marker is
            // removed from it with GONE.
            mCourseOldPriceTv.setVisibility(View.INVISIBLE);
            valiPrice = course.getPrice();

        }

        // A zero effective price, whether promo or regular, shows the free label instead of a
        // number and suffix.
        if (valiPrice == 0) {

            price.setText(R.string.free);

        } else {

            String priceString = Util.goldPriceFormat(valiPrice);

            Spannable span = new SpannableString(priceString + context.getResources().getString(R.string.gold_coin));

            // Passing true makes 12 a dp size, so no dp2pixel call is needed here. Only the number
            // is sized, and the suffix keeps the TextView's own text size.
            span.setSpan(new AbsoluteSizeSpan(12, true), 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setText(span);

        }

    }
}
