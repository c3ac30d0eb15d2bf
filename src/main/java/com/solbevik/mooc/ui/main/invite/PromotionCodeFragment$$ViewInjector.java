/*
 * Binds PromotionCodeFragment's code input and confirm button to the views with ids promotion_code
 * and ok; reset sets both back to null. No listener is attached here; the fragment adds its own.
 */
package com.solbevik.mooc.ui.main.invite;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class PromotionCodeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PromotionCodeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.promotion_code, "field 'promotionCode'");
    target.promotionCode = (EditText) view;
    view = finder.findRequiredView(source, R.id.ok, "field 'submit'");
    target.submit = (Button) view;
  }

  public static void reset(PromotionCodeFragment target) {
    target.promotionCode = null;
    target.submit = null;
  }
}
