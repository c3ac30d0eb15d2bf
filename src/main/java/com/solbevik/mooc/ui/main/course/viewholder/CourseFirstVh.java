/*
 * Base holder for the course list rows, giving every subclass one refresh entry point that takes
 * an untyped item.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CourseFirstVh extends RecyclerView.ViewHolder {
    public CourseFirstVh(View itemView) {
        super(itemView);
    }

    public abstract void refresh(Object course);
}
