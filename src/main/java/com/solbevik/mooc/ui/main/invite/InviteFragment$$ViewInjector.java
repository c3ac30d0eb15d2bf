/*
 * Binds InviteFragment's view fields to the views with matching ids in the given source and routes
 * clicks on the four share icons to the fragment's onShare. Content gets no click handler. reset
 * sets every field that inject filled back to null, so the fragment no longer holds those views.
 */
package com.solbevik.mooc.ui.main.invite;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class InviteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteFragment target, Object source) {
    View view;
    // The text names the field and method that need this id; findRequiredView uses it in the error
    // it raises when the view is absent.
    view = finder.findRequiredView(source, R.id.icon_weixin, "field 'iconWeixin' and method 'onShare'");
    target.iconWeixin = (TextView) view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap starts onShare once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShare(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.icon_moment, "field 'iconMoment' and method 'onShare'");
    target.iconMoment = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShare(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.icon_weibo, "field 'iconWeibo' and method 'onShare'");
    target.iconWeibo = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShare(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.icon_qq, "field 'iconQQ' and method 'onShare'");
    target.iconQQ = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShare(p0);
        }
      });
    // Content only gets a field, with no listener; the fragment sets its text later.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) view;
  }

  public static void reset(InviteFragment target) {
    target.iconWeixin = null;
    target.iconMoment = null;
    target.iconWeibo = null;
    target.iconQQ = null;
    target.content = null;
  }
}
