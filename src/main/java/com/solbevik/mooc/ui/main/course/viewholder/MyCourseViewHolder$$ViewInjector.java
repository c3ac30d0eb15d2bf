/*
 * Binds and unbinds the view fields of MyCourseViewHolder for ButterKnife. inject looks up each id
 * in the source and casts it into the matching field, and reset clears those fields. Every lookup
 * uses findOptionalView, so an id that is absent from the layout leaves its field null instead of
 * failing.
 */
package com.solbevik.mooc.ui.main.course.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class MyCourseViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.viewholder.MyCourseViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.title);
    target.title = (TextView) view;
    view = finder.findOptionalView(source, R.id.cover);
    target.cover = (ImageView) view;
    view = finder.findOptionalView(source, R.id.download);
    target.download = (TextView) view;
    view = finder.findOptionalView(source, R.id.progress);
    target.progress = (TextView) view;
    view = finder.findOptionalView(source, R.id.progress_bar);
    target.progressBar = (ProgressBar) view;
    view = finder.findOptionalView(source, R.id.finish_tag);
    target.finishedTextView = (TextView) view;
  }

  /**
   * Sets the same six fields that inject filled back to null, so the holder no longer holds its
   * row's views.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.viewholder.MyCourseViewHolder target) {
    target.title = null;
    target.cover = null;
    target.download = null;
    target.progress = null;
    target.progressBar = null;
    target.finishedTextView = null;
  }
}
