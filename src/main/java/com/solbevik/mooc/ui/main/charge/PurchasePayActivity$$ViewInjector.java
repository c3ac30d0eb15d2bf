/*
 * Binds the pay screen's payment-type radio group and pay button from the inflated layout onto the
 * activity's fields, and nulls both again in reset.
 */
package com.solbevik.mooc.ui.main.charge;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class PurchasePayActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.charge.PurchasePayActivity target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted text names the field in
        // that error, so the cast below only runs on a found view.
        view = finder.findRequiredView(source, R.id.payment_type, "field 'paymentGroup'");
        target.paymentGroup = (RadioGroup) view;
        view = finder.findRequiredView(source, R.id.payment, "field 'payment'");
        target.payment = (Button) view;
    }

    public static void reset(com.solbevik.mooc.ui.main.charge.PurchasePayActivity target) {
        target.paymentGroup = null;
        target.payment = null;
    }
}
