/*
 * Binds the chapter row's child views to the ChapterItemView fields by resource id, and clears
 * them again. inject looks each view up through the finder in the given source and casts it to the
 * field's type, while reset nulls the same eight fields.
 */
package com.solbevik.mooc.ui.main.course.course;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class ChapterItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.course.course.ChapterItemView target, Object source) {
    View view;
    // Every lookup is optional, so a layout without one of these ids leaves that field null
    // instead of failing. A cast only fails when a view with the id has another type.
    view = finder.findOptionalView(source, R.id.chapter_name_tv);
    target.mNameTv = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.roation_v);
    target.mRoationV = (android.widget.ImageView) view;
    view = finder.findOptionalView(source, R.id.sections_ll);
    target.mSectionLL = (android.widget.LinearLayout) view;
    view = finder.findOptionalView(source, R.id.up_v);
    target.mClickV = view;
    view = finder.findOptionalView(source, R.id.download_manager_free_size_tv);
    target.mMemorySizeTv = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.all_download_v);
    target.mDownloadAllV = view;
    view = finder.findOptionalView(source, R.id.empty_view);
    target.mEmptyV = view;
    view = finder.findOptionalView(source, R.id.down_speartor_v);
    target.mDownSpeartorV = view;
  }

  /**
   * Drops the holder's references to the views, so every field is null until inject runs again.
   */
  public static void reset(com.solbevik.mooc.ui.main.course.course.ChapterItemView target) {
    target.mNameTv = null;
    target.mRoationV = null;
    target.mSectionLL = null;
    target.mClickV = null;
    target.mMemorySizeTv = null;
    target.mDownloadAllV = null;
    target.mEmptyV = null;
    target.mDownSpeartorV = null;
  }
}
