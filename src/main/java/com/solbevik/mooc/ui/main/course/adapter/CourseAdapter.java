/*
 * Shows courses in a RecyclerView. The list grows through appendCourses, each row is inflated once
 * and filled by CourseViewHolder.updateText, and binding the final row tells the registered
 * ViewHolderListener so that more courses can be loaded. Tapping a row opens the details screen
 * for the course last bound to it. Neither appendCourses nor clear notifies the RecyclerView, so
 * the caller must do that after changing the list.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.event.ViewHolderListener;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程的适配器
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private static final String TAG = "CourseViewHolder";

    private List<Course> courseList = new ArrayList<>();

    /**
     * Passed to every updateText call for image loading and for the joined-count suffix.
     */
    private Context context;

    private ViewHolderListener listener;

    public CourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Courses are appended in order, and this method does not check for duplicates.
     */
    public void appendCourses(List<Course> courses) {
        courseList.addAll(courses);
    }

    public void clear() {
        courseList.clear();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_course_item, viewGroup, false);
        return new CourseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder viewHolder, int i) {
        viewHolder.updateText(courseList.get(i), context);
        // Fires every time the last position is bound, including a rebind after scrolling back, so
        // setListener must be called before the list reaches the screen.
        if (courseList.size() - 1 == i) {
            // send info to fragment
            listener.onLastItemVisible();
        }
    }

    public void setListener(ViewHolderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        Course course;
        @InjectView(R.id.avatar) protected CircleImageView avatar;
        @InjectView(R.id.image) protected ImageView cover;
        @InjectView(R.id.title) protected TextView title;
        @InjectView(R.id.rating_bar_value) protected TextView ratingValueText;
        @InjectView(R.id.rating_bar) protected RatingBar ratingBar;
        @InjectView(R.id.joined_count) protected TextView joinedCount;
        @InjectView(R.id.price) protected TextView price;

        public CourseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.inject(this, itemView);
        }

        public void updateText(Course course, Context context) {

            title.setText(course.getCourseName());
            // The rating is formatted into the rating_text string resource through the application
            // context.
            ratingValueText.setText(NeolionApplication.getAppContext().getString(R.string.rating_text, course.getRating()));
            // A price of exactly 0 shows the free label. Any other value goes through
            // Util.goldPriceFormat into price_text.
            price.setText(course.getPrice() == 0 ? NeolionApplication.getAppContext().getString(R.string.free):
                    NeolionApplication.getAppContext().getString(R.string.price_text, Util.goldPriceFormat(course.getPrice())));

            Util.setImageWithoutAnimation(context, cover, course.getCoverUrl(), Util.getDefaultImage());

            ratingBar.setRating(course.getRating());
            // Kept for onClick, which opens details for whichever course this recycled holder
            // showed last.
            this.course = course;
            // The learner count is concatenated directly in front of the learned string, so 12
            // learners shows "12" followed by that suffix.
            joinedCount.setText(course.getLearningPeopleSize() + context.getString(R.string.learned));
            // A course without a teacher, or whose teacher's user has no avatar URL, falls back to
            // the default avatar. When a teacher is present, its user must be non-null.
            if (course.getTeacher()!= null && course.getTeacher().getUser().avatarUrl != null) {
                Util.setImageWithoutAnimation(context, avatar, course.getTeacher().getUser().avatarUrl, Util.getDefaultAvatar());
            } else {
                avatar.setImageResource(Util.getDefaultAvatar());
            }

        }

        @Override
        public void onClick(View v) {
            CourseDetailsActivity.start(course.getCourseId(), v.getContext());
        }
    }
}
