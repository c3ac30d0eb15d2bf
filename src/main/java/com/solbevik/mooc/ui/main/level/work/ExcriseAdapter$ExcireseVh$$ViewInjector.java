package com.solbevik.mooc.ui.main.level.work;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

/**
 * A class calls methods to inject the selected view to selected object
 */
public class ExcriseAdapter$ExcireseVh$$ViewInjector {
  /**
   * Prepares the injection to inject the selected view to selected object.
   *
   * @param finder   The object to search for the view.
   * @param target   The object to inject the found view.
   * @param source   The View containing the found view
   */
  public static void inject(ButterKnife.Finder finder, final ExcriseAdapter.ExcireseVh target, Object source) {
    // Every view is required, so a missing id makes the finder fail instead of leaving a field
    // null. Layout types must match the casts below.
    View view;
    view = finder.findRequiredView(source, R.id.excrice_title_tv, "field 'mTitleTv'");
    target.mTitleTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.excrise_option_lv, "field 'mOptionsLv'");
    target.mOptionsLv = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.excrice_explain_ll, "field 'mExplainll'");
    target.mExplainll = view;
    view = finder.findRequiredView(source, R.id.excrice_explain_tv, "field 'mExplainTv'");
    target.mExplainTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.excrise_pre_btn, "field 'mPreBtn'");
    target.mPreBtn = (TextView) view;
    view = finder.findRequiredView(source, R.id.excrise_next_btn, "field 'mNextBtn'");
    target.mNextBtn = (TextView) view;
  }

  /**
   * Resets the target fields in the calling object to null.
   *
   * @param target   The object to reset fields in.
   */
  public static void reset(ExcriseAdapter.ExcireseVh target) {
    // Once reset, render and renderShowCorrect skip their work because they check these fields for
    // null.
    target.mTitleTv = null;
    target.mOptionsLv = null;
    target.mExplainll = null;
    target.mExplainTv = null;
    target.mPreBtn = null;
    target.mNextBtn = null;
  }
}
