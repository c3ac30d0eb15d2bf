/*
 * Binds the title, size, icon and prefix views of a downloaded courseware row to
 * DownloadedCoursewareAdapter.ViewHolder through Butter Knife; reset clears those four fields.
 */
package com.solbevik.mooc.ui.main.course.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

// Generated code from Butter Knife. Do not modify!
public class DownloadedCoursewareAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.adapter.DownloadedCoursewareAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails when an id is absent from the row layout.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.prefix, "field 'prefix'");
    // prefix is declared as a plain View, so no cast is needed.
    target.prefix = view;
  }

  public static void reset(com.solbevik.mooc.ui.main.course.adapter.DownloadedCoursewareAdapter.ViewHolder target) {
    target.title = null;
    target.size = null;
    target.icon = null;
    target.prefix = null;
  }
}
