/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, a billing service: no payment service
 * is reached, so pay() answers "payment failed" (4000). Only a test may put a paying provider in
 * providerForTests; that code lies among the tests, and the app never sets it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    /**
     * Answers for an order string in Alipay's result format.
     */
    public interface Provider {
        String pay(String orderInfo);
    }

    /**
     * Test-only. Never set by the app or by this stand-in.
     */
    public static volatile Provider providerForTests;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks like the real call, so it must run off the main thread.
     */
    public String pay(String orderInfo) {
        Log.d(TAG, "pay " + orderInfo);
        Provider provider = providerForTests;
        return provider != null ? provider.pay(orderInfo) : "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
