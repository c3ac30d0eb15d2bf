/*
 * Binds the swipe-refresh container and the list view of a CourseFirstFragment from a source view
 * into its fields, and reset sets both back to null. findRequiredView fails when either id is
 * absent, so the layout must hold both views.
 */
package com.solbevik.mooc.ui.main.course;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class CourseFirstFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final CourseFirstFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) view;
        view = finder.findRequiredView(source, R.id.recycle_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
    }

    public static void reset(CourseFirstFragment target) {
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
    }
}
