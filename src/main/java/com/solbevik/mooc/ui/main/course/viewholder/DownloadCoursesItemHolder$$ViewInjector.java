/*
 * Binds the five views of a downloaded-course row to DownloadCoursesItemHolder fields through the
 * ButterKnife finder, and nulls them again in reset. Each lookup is required, so a missing id
 * fails with the quoted field name. cover is cast to the custom CourseCover view, so the layout
 * must use that type at R.id.cover.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.course.view.CourseCover;

public class DownloadCoursesItemHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DownloadCoursesItemHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
        target.cover = (CourseCover) view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.content_count, "field 'contentCount'");
        target.contentCount = (TextView) view;
        view = finder.findRequiredView(source, R.id.content_size, "field 'contentSize'");
        target.contentSize = (TextView) view;
        view = finder.findRequiredView(source, R.id.delete_button, "field 'deleteButton'");
        target.deleteButton = (ImageButton) view;
    }

    public static void reset(DownloadCoursesItemHolder target) {
        target.cover = null;
        target.title = null;
        target.contentCount = null;
        target.contentSize = null;
        target.deleteButton = null;
    }
}
