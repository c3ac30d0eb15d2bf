/*
 * Delegates card rendering to a MyCourseViewHolder built on the same item view; refresh casts the
 * item to Course and passes it to setCourse and then to render.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;

import com.solbevik.mooc.support.bean.Course;

public class CourseFirstCourseVh extends CourseFirstVh {

    private MyCourseViewHolder viewHolder;

    public CourseFirstCourseVh(View itemView) {
        super(itemView);
        viewHolder = new MyCourseViewHolder(itemView);
    }

    public void refresh(Object object) {
        viewHolder.setCourse((Course) object);
        viewHolder.render((Course) object);
    }
}
