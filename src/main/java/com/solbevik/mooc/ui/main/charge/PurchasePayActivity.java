/*
 * Runs a pay-then-buy flow for one course: the caller passes a course id and an amount through
 * start, the user picks Alipay or WeChat Pay, and pay hands the amount to a Payment built by
 * PaymentFactory. When the payment reports success, the amount is credited to the balance held by
 * Config, and purchaseCourse asks the order service to buy the course, debiting the same amount
 * back. A successful purchase is announced on the EventBus and the screen closes. A pending
 * payment or a failed purchase also closes the screen.
 */
package com.solbevik.mooc.ui.main.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.payment.Payment;
import com.solbevik.mooc.support.payment.PaymentCallback;
import com.solbevik.mooc.support.payment.PaymentFactory;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.custom.LoadingProgressDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PurchasePayActivity extends AppCompatActivity {

    private static final String TAG = "PurchasePayActivity";

    /**
     * Intent extra keys shared by start and onCreate; a missing extra reads back as the default 0.
     */
    private static final String COURSE_ID = "course_id";
    private static final String AMOUNT = "amount";

    @InjectView(R.id.payment_type)
    protected RadioGroup paymentGroup;

    @InjectView(R.id.payment)
    protected Button payment;

    /**
     * Set only by the radio group listener, and the pay button stays disabled until that listener
     * runs, so pay always has a type chosen.
     */
    private Payment.Type type;

    private long courseId;

    /**
     * Passed unchanged to requestPayment, then added to and later subtracted from the local
     * balance.
     */
    private int amount;

    public static void start(Context context, long courseId, int amount) {

        Intent i = new Intent(context, PurchasePayActivity.class);
        i.putExtra(COURSE_ID, courseId);
        i.putExtra(AMOUNT, amount);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_pay);
        ButterKnife.inject(this);

        courseId = getIntent().getLongExtra(COURSE_ID, 0);
        amount = getIntent().getIntExtra(AMOUNT, 0);
        // A missing extra reads as 0, so either zero value ends the screen; finish does not
        // return, so the setup below still runs.
        if (amount == 0 || courseId == 0) {

            SMLogger.e(TAG, "参数错误");
            finish();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.charge);
        actionBar.setDisplayHomeAsUpEnabled(true);

        payment.setEnabled(false);

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pay();
            }
        });

        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any checked id other than the alipay button maps to WeChat Pay.
                type = checkedId == R.id.alipay ? Payment.Type.ALIPAY : Payment.Type.WEIXIN_PAY;
                payment.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 支付并购买课程
     */
    private void pay() {

        // Stops a non-positive amount before any payment object is made; a negative extra passes
        // the zero check in onCreate but not this one.
        if (amount <= 0) {

            Util.startToast(R.string.pay_amount_less_0);

        } else {

            Payment payment = PaymentFactory.newInstance(type);
            payment.callBack(new PaymentCallback() {

                @Override
                public void onSuccess() {

                    // Payment success first credits the paid amount, e.g. a balance of 100 plus an
                    // amount of 300 gives 400, and only then starts the course purchase.
                    int balance = Config.getInstance().getBalance() + amount;
                    Config.getInstance().setBalance(balance);

                    purchaseCourse();
                }

                @Override
                public void onJourney() {

                    // A pending payment closes the screen without buying the course and without
                    // changing the balance.
                    Util.startToast("支付宝在处理中，请稍后确认充值金额并购买");

                    finish();
                }

                @Override
                public void onFailure() {

                    // A failed payment keeps the screen open, so the user can pick a type and pay
                    // again.
                    Util.startToast("失败");
                }
            });
            // requestPayment may throw; its message is toasted and logged and the screen stays
            // open.
            try {

                payment.requestPayment(this, amount);

            } catch (Exception e) {

                Util.startToast(e.getMessage());
                SMLogger.e(TAG, "error ", e);
            }
        }
    }

    /**
     * 购买课程
     */
    private void purchaseCourse() {

        // 给购买课程的接口传递参数用
        final long cid = courseId;

        // 显示进度条
        final LoadingProgressDialog dialog = new LoadingProgressDialog(this);
        dialog.show();

        // 调用接口购买
        NeolionServiceSupport.getInstance().getOrderAction().purchase(cid, new WrapperCallback<String>() {

            @Override
            public void onSuccess(String data, Response response) {

                // 购买成功
                // 更新本地余额
                int balance = Config.getInstance().getBalance() - amount;
                // Continuing the example, 400 minus 300 returns the balance to 100, so a paid and
                // bought course leaves the stored balance where it started.
                Config.getInstance().setBalance(balance);

                // 支付框提示下
                EventBus.getDefault().post(new PurchaseCourseDialog.PurchaseCourseCallback() {
                    @Override
                    public long getCourseId() {
                        // The event carries the course id captured before the network call, and
                        // onSuccess returning true marks the purchase as successful.
                        return cid;
                    }

                    @Override
                    public boolean onSuccess() {
                        return true;
                    }
                });
                dialog.dismiss();
                finish();
            }

            @Override
            public void onFailed(RetrofitError error, String errorMsg) {

                // The server message is shown only when non-empty; the credit from the payment
                // step is not undone here, so the balance keeps the paid amount.
                if (!TextUtils.isEmpty(errorMsg)) {

                    Util.startToast(errorMsg);
                }
                dialog.dismiss();
                finish();
                SMLogger.e(TAG, "error", error);
            }
        });
    }
}
