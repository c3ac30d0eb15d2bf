/*
 * Binds the recharge screen's amount label, payment-type group, submit button and balance label
 * onto the activity, and nulls those four fields in reset so the activity stops holding the views.
 */
package com.solbevik.mooc.ui.main.charge;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class RechargeActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.charge.RechargeActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.amount_text, "field 'amountText'");
        target.amountText = (TextView) view;
        view = finder.findRequiredView(source, R.id.payment_type, "field 'paymentType'");
        target.paymentType = (RadioGroup) view;
        view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'pay'");
        target.submit = (Button) view;
        // The submit button's click reaches pay through a debouncing listener, which drops a
        // second click that arrives right after the first, so one quick double tap does not start
        // two payment requests.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.pay(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.balance, "field 'balanceText'");
        target.balanceText = (TextView) view;
    }

    public static void reset(com.solbevik.mooc.ui.main.charge.RechargeActivity target) {
        target.amountText = null;
        target.paymentType = null;
        target.submit = null;
        target.balanceText = null;
    }
}
