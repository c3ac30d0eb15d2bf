/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. No payment service is reached: pay()
 * answers "payment failed" (4000). Only when a test sets paidForTests does it act as a paid
 * payment: it first confirms the order to the stub server the way Alipay's server notification
 * would (POST <solbevik.server>/api/_pay/notify?out_trade_no=...&result=success), then answers 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static final String TAG = "PayTask";

    /**
     * Test-only switch. Never set by the app or by this stand-in.
     */
    public static volatile boolean paidForTests = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocks like the real call, so it must run off the main thread.
     */
    public String pay(String orderInfo) {
        Log.d(TAG, "pay " + orderInfo);
        String tradeNo = findTradeNo(orderInfo);
        if (!paidForTests || tradeNo == null || !notifyServer(tradeNo)) {
            return "resultStatus={4000};memo={订单支付失败};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    /**
     * out_trade_no="..." (quotes optional) inside the order string.
     */
    private static String findTradeNo(String orderInfo) {
        if (orderInfo == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("out_trade_no=\"?([^\"&]+)").matcher(orderInfo);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static boolean notifyServer(String tradeNo) {
        String server = System.getProperty("solbevik.server");
        if (server == null) {
            Log.e(TAG, "solbevik.server is not set");
            return false;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(server + "/api/_pay/notify?out_trade_no="
                    + URLEncoder.encode(tradeNo, "UTF-8") + "&result=success");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Log.e(TAG, "notify failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
