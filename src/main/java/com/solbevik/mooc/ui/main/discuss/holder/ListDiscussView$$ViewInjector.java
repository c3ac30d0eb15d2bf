/*
 * Binds ListDiscussView's swipe-refresh container and list view to the children of a source with
 * the matching ids, casting each to its field type. reset nulls both fields again.
 */
package com.solbevik.mooc.ui.main.discuss.holder;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class ListDiscussView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ListDiscussView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.recycle_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
  }

  /**
   * After this, refresh and list calls on the view throw NullPointerException.
   */
  public static void reset(ListDiscussView target) {
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
