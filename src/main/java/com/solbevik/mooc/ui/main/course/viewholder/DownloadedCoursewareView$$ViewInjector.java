/*
 * Binds the five views of the downloaded-courseware layout to DownloadedCoursewareView fields, and
 * clears them in reset. Each required lookup fails with the quoted field name if its id is absent.
 * The title is cast to the custom DownloadCourseTitle view, so the layout must use that type at
 * R.id.title.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;
import com.solbevik.mooc.ui.main.course.view.DownloadCourseTitle;

public class DownloadedCoursewareView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DownloadedCoursewareView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (DownloadCourseTitle) view;
        view = finder.findRequiredView(source, R.id.course_name, "field 'courseName'");
        target.courseName = (TextView) view;
        view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
        target.listView = (ListView) view;
        // The quoted text names the field, not the id, and only appears in the error for a missing
        // view.
        view = finder.findRequiredView(source, R.id.btn_delete, "field 'delete'");
        target.delete = (Button) view;
        view = finder.findRequiredView(source, R.id.btn_select_all, "field 'selectAll'");
        target.selectAll = (Button) view;
    }

    public static void reset(DownloadedCoursewareView target) {
        target.title = null;
        target.courseName = null;
        target.listView = null;
        target.delete = null;
        target.selectAll = null;
    }
}
