/*
 * Binds SettingsFragment's four view fields from a source view and routes clicks on four other
 * views to its viewClick method, matching the fragment's @InjectView and @OnClick annotations.
 * inject must run after the layout is inflated and before the fields are used; reset clears the
 * same fields afterwards.
 */
package com.solbevik.mooc.ui.main.setting;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class SettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.setting.SettingsFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the binding
    // in that error.
    view = finder.findRequiredView(source, R.id.push_switch, "field 'pushSwitch'");
    target.pushSwitch = (SwitchCompat) view;
    view = finder.findRequiredView(source, R.id.version_text, "field 'versionText'");
    target.versionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.cache_size, "field 'cacheSize'");
    target.cacheSize = (TextView) view;
    view = finder.findRequiredView(source, R.id.video_claritys_spinner, "field 'videoSpinner'");
    target.videoSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.logout_button, "method 'viewClick'");
    // The debouncing listener drops a click that arrives while another click is still being
    // handled, so one tap calls viewClick at most once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          // All four buttons share viewClick, which tells them apart by view id.
          target.viewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.check_version, "method 'viewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.viewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rating_app, "method 'viewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.viewClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.clear_cache, "method 'viewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.viewClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  public static void reset(com.solbevik.mooc.ui.main.setting.SettingsFragment target) {
    target.pushSwitch = null;
    target.versionText = null;
    target.cacheSize = null;
    target.videoSpinner = null;
  }
}
