/*
 * Maps a Payment.Type to a new Payment implementation, creating a fresh instance on every call.
 */
package com.solbevik.mooc.support.payment;

import com.solbevik.mooc.support.payment.alipay.AlipayPayment;
import com.solbevik.mooc.support.payment.weixinpay.WeixinPayment;

/**
 * payment factory.
 *
 */
public class PaymentFactory {
    private PaymentFactory() {
    }

    public static Payment newInstance(Payment.Type type) {
        Payment payment;
        // A null type makes the enum switch throw NullPointerException.
        switch (type) {
            case ALIPAY:
                payment = new AlipayPayment();
                break;
            case WEIXIN_PAY:
            	payment = new WeixinPayment();
            	break;
            // Falls back to Alipay for any constant without its own case.
            default:
                payment = new AlipayPayment();
                break;

        }
        return payment;
    }
}
