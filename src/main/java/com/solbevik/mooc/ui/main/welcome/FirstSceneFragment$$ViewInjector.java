package com.solbevik.mooc.ui.main.welcome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

/**
 * Source for the view injection in the {@link FirstSceneFragment}.
 */
public class FirstSceneFragment$$ViewInjector {
  /**
   * Injects all listeners and fields annotated with
   * {@link butterknife.InjectView}, or
   * {@link butterknife.InjectViews}.
   *
   * @param finder The object to use for injection.
   * @param target The object receiving injection.
   * @param source The root view for finding injectable views.
   */
  public static void inject(ButterKnife.Finder finder, FirstSceneFragment target, Object source) {
    View view;
    // findRequiredView stops with an error naming the field when the id is missing from the
    // layout. The cast below must match the view type in the layout.
    view = finder.findRequiredView(source, R.id.splash_whole_view,
      "field 'mWholeView'");
    target.mWholeView = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.btn_wxlogin,
        "field 'wxLogin'");
    target.wxLogin = (Button) view;
    view = finder.findRequiredView(source, R.id.other_style,
            "field 'otherStyle'");
    target.otherStyle = (TextView) view;
  }

  /**
   * Resets all fields annotated with {@link butterknife.InjectView} and
   * {@link butterknife.InjectViews} to null.
   *
   * @param target The object to clear all injected views from.
   */
  public static void reset(FirstSceneFragment target) {
    // After reset the fragment must not touch these fields until inject runs again.
    target.mWholeView = null;
    target.wxLogin = null;
    target.otherStyle = null;
  }
}
