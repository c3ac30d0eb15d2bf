/*
 * Binds the title TextView and the RecyclerView of the download list layout to
 * DownloadCoursesListView, and clears both in reset. Each lookup is required and fails with the
 * quoted field name if its id is missing.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class DownloadCoursesListView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DownloadCoursesListView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.list_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
    }

    public static void reset(DownloadCoursesListView target) {
        target.title = null;
        target.recyclerView = null;
    }
}
