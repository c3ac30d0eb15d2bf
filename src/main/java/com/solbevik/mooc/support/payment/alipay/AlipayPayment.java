/*
 * Runs an Alipay recharge in steps that share instance fields. requestPayment checks the amount,
 * and the server's recharge call returns a ChargeOrder. The Alipay SDK's PayTask then runs on a
 * new thread with the order's requestParams. Its result string is posted back through a static
 * Handler, parsed with Result, and mapped by resultStatus to the registered PaymentCallback. The
 * Handler is built at class load with the no-argument constructor, so it is bound to the Looper of
 * the thread that first loads this class.
 */
package com.solbevik.mooc.support.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.ChargeOrder;
import com.solbevik.mooc.support.error.PrepareOrderException;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.payment.Payment;
import com.solbevik.mooc.support.payment.PaymentCallback;
import com.solbevik.mooc.support.payment.extras.Result;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.custom.LoadingProgressDialog;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * alipay servicer.
 */
public class AlipayPayment implements Payment {

    private static final String TAG = "AlipayPayment";

    private static final String TYPE = "alipay";

    private LoadingProgressDialog progressDialog;

    private static Handler handler = new Handler();

    private int amount;

    private Activity activity;

    private ChargeOrder order;

    private PaymentCallback callback;
    
    @Override
    public void requestPayment(Activity activity, int amount)
            throws PrepareOrderException {
        // As the message says, the amount counts hundredths of a yuan, so 0 or below is rejected
        // before any field is set or any request is sent.
        if (amount < 1) {
            throw new PrepareOrderException("最少需要充值0.01元人民币");
        }

        this.amount = amount;
        this.activity = activity;
        SMLogger.d(TAG, "pay : " + amount);
        requestServerOrder();
    }

    @Override
    public void callBack(PaymentCallback paymentCallback) {
		this.callback = paymentCallback;
	}

    private void requestServerOrder() {
        progressDialog = new LoadingProgressDialog(activity);
        progressDialog.setMessage(R.string.prepare_order);
        progressDialog.show();
        NeolionServiceSupport.getInstance().getOrderAction().recharge(TYPE, amount,
                new WrapperCallback<ChargeOrder>() {

                    @Override
                    public void onSuccess(ChargeOrder t, Response response) {
                        SMLogger.d(TAG, "order :" + t);
                        if (t != null) {
                            order = t;
                            pay();
                        }
                        // Runs right after pay() starts its thread, so the dialog closes without
                        // waiting for Alipay; with a null order, this dismissal is the only thing
                        // that happens.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailed(RetrofitError error, String errorMsg) {
                        progressDialog.dismiss();
                        Util.startToast(errorMsg);
                    }
                });
    }

    private void pay() {
        // PayTask.pay returns its result string synchronously, so it runs on its own thread rather
        // than on the thread delivering this callback.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // 调用支付接口
                String result = payTask.pay(order.requestParams);
                checkPayResultStatus(result);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void checkPayResultStatus(final String payResult) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Result result = new Result(payResult);
                SMLogger.e(TAG, "alipay result : " + result.toString());
                String resultStatus = result.resultStatus;

                // Status 9000 shows a confirming dialog and delays onSuccess by 2000 ms; that
                // dialog replaces the one held in progressDialog.
                if (TextUtils.equals(resultStatus, "9000")) {
                	progressDialog=new LoadingProgressDialog(activity);
                	progressDialog.setMessage("正在确认支付结果");
                    progressDialog.show();
                	handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.dismiss();
		                	callback.onSuccess();
						}
					}, 2000);
                	
                    
                    return;
                }
                    
                if (TextUtils.equals(resultStatus, "8000")) {
                	callback.onJourney();
                	return;
                }
                
                // Status 6001 returns without calling any callback method.
                if (TextUtils.equals(resultStatus, "6001")) {
                	return;
                }
                
                // Any other status, including a missing one, reports failure.
                callback.onFailure();

            }
        });
    }

}
