/*
 * Runs a WeChat recharge. requestPayment creates the shared IWXAPI once, checks the amount and the
 * installed WeChat's API level, then asks the server for a ChargeOrder. pay copies the order's
 * wxParams into a PayReq and sends it to WeChat. The result is not handled here: the callback is
 * handed to WXPayEntryActivity through its static paymentCallback field.
 */
package com.solbevik.mooc.support.payment.weixinpay;

import android.app.Activity;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.ChargeOrder;
import com.solbevik.mooc.support.error.PrepareOrderException;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.payment.Payment;
import com.solbevik.mooc.support.payment.PaymentCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.custom.LoadingProgressDialog;
import com.solbevik.mooc.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * weixin pay servicer.
 */
public class WeixinPayment implements Payment {

    private static final String TAG = "WeixinPayment";

    private static final String TYPE = "weixin";

    /**
     * Overwritten by pay() with the appid of the latest server order.
     */
    public static String APP_ID = "";

    private LoadingProgressDialog progressDialog;

    private int amount;

    private Activity activity;

    private PaymentCallback callback;

    private static IWXAPI api = null;

    @Override
    public void requestPayment(Activity activity, int amount)
            throws PrepareOrderException {
        // Created once per process with a null app id; pay() registers the server's appid before
        // each send.
        if (null == api) {
            api = WXAPIFactory.createWXAPI(activity, null);
        }

        // These fields are set before the amount check, so a rejected call still replaces amount
        // and activity.
        this.amount = amount;
        this.activity = activity;
        SMLogger.d(TAG, "weixin pay : " + amount);
        if (amount < 1) {
            throw new PrepareOrderException("最少需要充值0.01元人民币");
        }
        SMLogger.d(TAG, "pay : " + amount);
        // minimum WeChat API level that supports payment
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // When the check fails, only a toast appears; no exception is thrown and no callback runs.
        if (isPaySupported) {
            requestServerOrder();
        } else {
            Util.startToast("微信支付环境未安装");
        }
    }

    @Override
    public void callBack(PaymentCallback paymentCallback) {
        this.callback = paymentCallback;
    }

    private void requestServerOrder() {
        SMLogger.d(TAG, "request pay : call requestServerOrder");
        progressDialog = new LoadingProgressDialog(activity);
        progressDialog.setMessage(R.string.prepare_wx_order);
        progressDialog.show();
        NeolionServiceSupport.getInstance().getOrderAction().recharge(TYPE, amount,
                new WrapperCallback<ChargeOrder>() {

                    @Override
                    public void onSuccess(ChargeOrder t, Response response) {
                        SMLogger.d(TAG, "order :" + t);
                        // An order without wxParams is dropped silently; onComplete still closes
                        // the dialog.
                        if (t != null && t.wxParams != null) {
                            pay(t);
                        }
                    }

                    @Override
                    public void onFailed(RetrofitError error, String errorMsg) {
                        Util.startToast(errorMsg);
                    }

                    // Dismissing here covers both success and failure, since WrapperCallback calls
                    // onComplete in a finally block.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        progressDialog.dismiss();
                    }
                });
    }

    private void pay(ChargeOrder t) {
        WxParams result = t.wxParams;
        APP_ID = result.appid;
        PayReq req = new PayReq();
        req.appId = result.appid; // appId
        req.partnerId = result.partnerId;
        req.prepayId = result.prepayId;
        req.packageValue = result.packageValue;
        req.nonceStr = result.nonceStr;
        req.timeStamp = result.timeStamp;
        req.sign = result.signParams;
        api.registerApp(result.appid);
        // Set before sendReq so the entry activity can reach it; because the field is static, the
        // latest payment's callback wins.
        WXPayEntryActivity.paymentCallback = this.callback;
        boolean sended = api.sendReq(req);
        // A refused send only shows a toast; the callback is not invoked here.
        if (!sended) {
            Util.startToast(R.string.wx_pay_error);
        }

    }
}
