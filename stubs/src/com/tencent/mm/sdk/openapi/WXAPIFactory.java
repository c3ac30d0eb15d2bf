/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The IWXAPI it makes acts
 * as an installed WeChat that reaches no payment service: sendReq(PayReq) ends the way the real
 * client would, by starting the app's <package>.wxapi.WXPayEntryActivity with an intent that
 * handleIntent turns into onResp(pay response, type 5), here ERR_COMM (failed). Only when a test
 * sets paidForTests does it act as a paid payment: it first confirms the order to the stub server
 * the way WeChat's server notification would (POST <solbevik.server>/api/_pay/notify
 * ?out_trade_no=<prepayId>&result=success), then answers ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    /**
     * Test-only switch. Never set by the app or by this stand-in.
     */
    public static volatile boolean paidForTests = false;

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /**
     * The pay API level of the WeChat client this stand-in plays (the app needs 570425345).
     */
    private static final int SUPPORT_API = 570425345;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq payReq = (PayReq) req;
            int errCode = BaseResp.ErrCode.ERR_COMM;
            if (paidForTests) {
                errCode = notifyServer(payReq.prepayId) ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
            }
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_TYPE, PayResp.TYPE);
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }

    /**
     * sendReq is called on the main thread, so the request runs on its own thread and is waited
     * for.
     */
    private static boolean notifyServer(final String tradeNo) {
        final boolean[] ok = new boolean[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ok[0] = postNotify(tradeNo);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return ok[0];
    }

    private static boolean postNotify(String tradeNo) {
        String server = System.getProperty("solbevik.server");
        if (server == null || tradeNo == null) {
            Log.e(TAG, "solbevik.server or prepayId is not set");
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
