/*
 * Contract for a payment provider: register a result callback, then request a payment.
 */
package com.solbevik.mooc.support.payment;

import android.app.Activity;

import com.solbevik.mooc.support.error.PrepareOrderException;

public interface Payment {

    public static enum Type {
        ALIPAY, WEIXIN_PAY
    }

    /**
     * request new a payment order.
     *
     * @param amount money.
     */
    void requestPayment(Activity activity, int amount)
            throws PrepareOrderException;

    /**
     * Implementations dereference the stored callback when results arrive, so set it before
     * requestPayment.
     */
    void callBack(PaymentCallback paymentCallback);
}
