/*
 * Receives WeChat SDK responses for a payment, shows the outcome in a text view, passes success or
 * failure to a static callback, then closes itself. onCreate and onNewIntent both hand their
 * intent to the API built with the payment app id, which calls back into onReq or onResp. resultTv
 * is injected before handleIntent runs, so onResp can set its text.
 */
package com.solbevik.mooc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.payment.PaymentCallback;
import com.solbevik.mooc.support.payment.weixinpay.WeixinPayment;
import com.solbevik.mooc.support.util.SMLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;
    @InjectView(R.id.payResult_tv)
    TextView resultTv;
    /**
     * Read by paySuc and payFailed; clear nulls it after each pay response, so every new payment
     * needs it set again.
     */
    public static PaymentCallback paymentCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_pay_result);
        ButterKnife.inject(this);
        api = WXAPIFactory.createWXAPI(this, WeixinPayment.APP_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent delivered to a reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        SMLogger.d(TAG, "onReq, errCode = " );
    }

    private void paySuc(){
        resultTv.setText(getString(R.string.pay_result_callback_msg_suc));
        if(null != paymentCallback) paymentCallback.onSuccess();
    }

    private void payFailed(){
        resultTv.setText(getString(R.string.pay_result_callback_msg_failed));
        if(null != paymentCallback) paymentCallback.onFailure();
    }

    /**
     * Cancellation only changes the text; the callback gets neither onSuccess nor onFailure.
     */
    private void payCancel(){
        resultTv.setText(getString(R.string.pay_result_callback_msg_cancel));
    }

    /**
     * The 2000 ms delay leaves the result text on screen before closing, and any exception from
     * finish is ignored.
     */
    private void clear(){
        paymentCallback = null;
        resultTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    finish();
                } catch (Exception e){
                }
            }
        }, 2000);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses whose type is not 5 are only logged, so the activity stays open and the
        // callback is kept.
        SMLogger.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5 is the response type of a WeChat pay request
		if (resp.getType() == 5) {
            // ERR_COMM and every unlisted code take the failure path, and each branch ends in
            // clear.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    paySuc();
                    clear();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    payCancel();
                    clear();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    payFailed();
                    clear();
                    break;
                default:
                    payFailed();
                    clear();
                    break;
            }
		}
    }
}
