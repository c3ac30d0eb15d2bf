/*
 * Binds PostDetailFragment's swipe-refresh layout, comment RecyclerView and reply button by id
 * from source, failing with the field's name if any is absent. reset sets the three fields back to
 * null.
 */
package com.solbevik.mooc.ui.main.discuss;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class PostDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.discuss.PostDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.post_detail, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.replay_v, "field 'mReplayBtn'");
    target.mReplayBtn = view;
  }

  public static void reset(com.solbevik.mooc.ui.main.discuss.PostDetailFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mReplayBtn = null;
  }
}
