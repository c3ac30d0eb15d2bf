/*
 * Binds BalanceFragment's balance row and balance text. Clicks on the balance row and on the
 * charge view both go to viewClick through a debouncing listener. reset clears only the two
 * fields, because the charge view has no field.
 */
package com.solbevik.mooc.ui.main.charge;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class BalanceFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BalanceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.balance, "field 'balance' and method 'viewClick'");
    target.balance = (LinearLayout) view;
    // The debouncing listener ignores a tap that arrives right after the previous one, so a double
    // tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.viewClick(p0);
      }
    });
    target.balanceText = (TextView) finder.findRequiredView(source, R.id.balance_text, "field 'balanceText'");
    // The charge view is looked up only to attach its click handler, so it is not stored on the
    // target.
    view = finder.findRequiredView(source, R.id.charge, "method 'viewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.viewClick(p0);
      }
    });
  }

  public static void reset(BalanceFragment target) {
    target.balance = null;
    target.balanceText = null;
  }
}
