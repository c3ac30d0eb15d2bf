/*
 * Presents a course's teacher and summary details as a Vu. init inflates the summary layout and
 * binds its views, getView hands the root to the host, and render fills those views from a Course.
 * init must run before render, because render writes into the bound fields. Rendering happens only
 * when the course has a teacher whose user is set; otherwise the views keep their previous
 * contents.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Teacher;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.basic.Vu;

public class CourseSummaryView implements Vu {
    @InjectView(R.id.avatar)
    protected ImageView avatar;
    @InjectView(R.id.name)
    protected TextView teacherName;
    @InjectView(R.id.profile)
    protected TextView teacherProfile;
    @InjectView(R.id.summary)
    protected TextView courseSummary;
    @InjectView(R.id.categories)
    protected TextView courseCategories;
    @InjectView(R.id.duration)
    protected TextView courseDuration;
    @InjectView(R.id.update_time)
    protected TextView courseUpdateTime;   //课程更新时间
    @InjectView(R.id.header)
    protected View header;
    /**
     * Root of the inflated layout; it stays null until init runs.
     */
    private View contentView;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container) {
        // Passing false for attachToRoot leaves adding the view to the caller, while container
        // still supplies the layout params.
        contentView = inflater.inflate(R.layout.fragment_course_summary, container, false);
        ButterKnife.inject(this, contentView);
    }

    @Override
    public View getView() {
        return contentView;
    }

    public void render(Course course) {
        if (course.getTeacher() != null) {
            Teacher teacher = course.getTeacher();
            // A teacher without a user is logged and render returns at once, so the summary, tags,
            // duration and update time are also left unset, not only the teacher fields.
            if (teacher.getUser() == null) {
                SMLogger.e("CourseSummaryView", "teacher id is " + teacher.getId() + ", and user is null.");
                return;
            }

            teacherName.setText(teacher.getUser().nickname);
            teacherProfile.setText(teacher.getDesc());
            courseSummary.setText(course.getDesc());
            Util.setImageWithoutAnimation(avatar.getContext(), avatar, teacher.getUser().avatarUrl, Util.getDefaultAvatar());

            StringBuffer categoriesBuilder = new StringBuffer();
            // The avatar view's resources are used only to read the category label string.
            categoriesBuilder.append(avatar.getResources().getString(R.string.course_category) + " ：");
            // Joins the tags with comma-space separators: tags A, B, C give "A, B, C" after the
            // label, and an empty tag list leaves only the label.
            for (int i=0; i<course.getTags().size(); i++) {
                categoriesBuilder.append(course.getTags().get(i));
                if (i+1 < course.getTags().size()) {
                    categoriesBuilder.append(", ");
                }
            }

            courseCategories.setText(categoriesBuilder.toString());

            // Game courses, and courses whose duration is null or empty, hide the duration line.
            if (course.isGame() || TextUtils.isEmpty(course.getDuration())) {
                courseDuration.setVisibility(View.GONE);
            } else {
                courseDuration.setText(Util.getString(R.string.duration) + course.getDuration());
            }
            // The update label is prefixed to the text Util.getSmartDate returns for the course's
            // update time.
            courseUpdateTime.setText(Util.getString(R.string.update) + Util.getSmartDate(course.getUpdateAt()));//日期处理加载
        }
    }
}
