/*
 * Builds a titled grid of recommended courses for a home page section and opens a course's details
 * when a cell is tapped. Title and courses must be given through setTitle and setData before init,
 * because init copies both into the newly built view. Later setter calls do not reach a view that
 * is already built. getView returns null until init has run, and the grid's adapter exists only
 * from then on.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.widget.AutoHeightGridView;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.adapter.HomePageItemAdapter;

import java.util.List;

public class RecommendViewHolder implements HomePageViewHolder<Course>,AdapterView.OnItemClickListener{
    @InjectView(R.id.course_item)
    protected AutoHeightGridView gridView;

    @InjectView(R.id.title)
    protected TextView title;

    private HomePageItemAdapter adapter;

    private View contentView;

    private List<Course> courses;

    private Activity activity;

    private String titleString;

    public RecommendViewHolder(Activity activity){
        this.activity = activity;
    }

    @Override
    public void setTitle(String title) {
        this.titleString = title;
    }

    @Override
    public void setData(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated with a null parent, so it comes back unattached and container is
        // not used.
        contentView = inflater.inflate(R.layout.fragment_home_page_recommend, null);
        ButterKnife.inject(this, contentView);
        // The adapter holds the same list passed to setData; the list is not copied.
        adapter = new HomePageItemAdapter(activity);
        adapter.setCourses(courses);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        title.setText(titleString);
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter built in init, so the tapped cell maps directly to its
        // Course.
        Course course = adapter.getItem(position);
        CourseDetailsActivity.start(course.getCourseId(), activity);
    }
}
