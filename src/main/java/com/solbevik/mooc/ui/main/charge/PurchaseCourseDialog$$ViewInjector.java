/*
 * Binds the purchase dialog's single content text view from the inflated layout, and reset sets it
 * back to null.
 */
package com.solbevik.mooc.ui.main.charge;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class PurchaseCourseDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PurchaseCourseDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) view;
  }

  public static void reset(PurchaseCourseDialog target) {
    target.content = null;
  }
}
