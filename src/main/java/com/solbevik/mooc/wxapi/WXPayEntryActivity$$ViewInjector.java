/*
 * Binds the payment result text view of WXPayEntryActivity: inject looks the view up by its id and
 * stores it in resultTv, and reset clears it.
 */
package com.solbevik.mooc.wxapi;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class WXPayEntryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.wxapi.WXPayEntryActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing.
    view = finder.findRequiredView(source, R.id.payResult_tv, "field 'resultTv'");
    target.resultTv = (TextView) view;
  }

  public static void reset(com.solbevik.mooc.wxapi.WXPayEntryActivity target) {
    target.resultTv = null;
  }
}
