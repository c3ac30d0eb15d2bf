/*
 * Fills a home-page section that features a single course: the first course of the given list is
 * shown as a card with cover, teacher avatar, price, rating and learner count, under a section
 * title. setTitle and setData only store values, and init must come after them because it inflates
 * the layout and fills every view in one pass. Clicking the card opens the details screen for the
 * displayed course.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BestCourseViewHolder implements HomePageViewHolder<Course>, View.OnClickListener {
    @InjectView(R.id.image) protected ImageView cover;
    @InjectView(R.id.title) protected TextView courseName;
    @InjectView(R.id.avatar) protected CircleImageView avatar;
    @InjectView(R.id.rating_bar_value) protected TextView ratingValueText;
    @InjectView(R.id.joined_count) protected TextView joinedCount;
    @InjectView(R.id.price) protected TextView price;
    @InjectView(R.id.rating_bar) protected RatingBar ratingBar;
    private TextView title;
    private String titleString;
    /**
     * Only the element at index 0 is ever displayed.
     */
    private List<Course> courses;
    private Activity activity;
    /**
     * Set in init only when the list is non-empty; onClick relies on it being non-null.
     */
    private Course course;
    private View contentView;

    public BestCourseViewHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setTitle(String title) {
        titleString = title;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void setData(List<Course> items) {
        courses = items;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_home_page_best, null);
        // Looked up on the whole section layout, separately from the card views that ButterKnife
        // binds below.
        title = (TextView) contentView.findViewById(R.id.title);

        View courseView = contentView.findViewById(R.id.course);
        // Binding against the card subview means IDs such as title resolve inside the card, giving
        // the course name rather than the section heading.
        ButterKnife.inject(this, courseView);
        courseView.setOnClickListener(this);

        // With no courses the card keeps its layout defaults and even the section title is left
        // unset, since the return comes before it.
        if (courses == null || courses.size() == 0) {
            return;
        }

        course = courses.get(0);
        // The price is formatted by the shared gold-price formatter, then the localized gold-coin
        // suffix is appended.
        price.setText(Util.goldPriceFormat(course.getPrice())
                + activity.getResources().getString(R.string.gold_coin));
        courseName.setText(course.getCourseName());
        ratingBar.setRating(course.getRating());
        ratingValueText.setText(activity.getString(R.string.rating_text, course.getRating()));
        joinedCount.setText(course.getLearningPeopleSize() + activity.getString(R.string.learned));

        // Falls back to the default avatar when there is no teacher or no avatar URL.
        if (course.getTeacher() == null || course.getTeacher().getUser().avatarUrl == null) {
            avatar.setImageResource(Util.getDefaultAvatar());
        } else {
            Util.setImageWithoutAnimation(activity, avatar,
                    course.getTeacher().getUser().avatarUrl, Util.getDefaultAvatar());
        }

        Util.setImageWithoutAnimation(activity, cover, course.getCoverUrl(), Util.getDefaultImage());

        title.setText(titleString);
    }

    @Override
    public void onClick(View v) {
        // If init returned early, course is still null, so a click only logs an error instead of
        // navigating.
        if (course != null) {
            CourseDetailsActivity.start(course.getCourseId(), activity);
        } else {
            SMLogger.e("Error", "course is null.");
        }
    }
}
