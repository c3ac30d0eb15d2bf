/*
 * Binds and unbinds DestsActivity's refresh layout and list for ButterKnife. Both lookups are
 * required, so a layout missing either id fails during inject with that field's name in the
 * message. reset sets both back to null.
 */
package com.solbevik.mooc.ui.main.dest;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class DestsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.dest.DestsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.recycle_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.dest.DestsActivity target) {
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
