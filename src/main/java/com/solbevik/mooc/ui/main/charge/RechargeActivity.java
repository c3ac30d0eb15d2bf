/*
 * Lets the user top up the stored balance: six preset tiles set a gold amount, the last one
 * opening a dialog for a custom count, and a radio group picks Alipay or WeChat Pay. Each choice
 * writes two values: the label amountText shown to the user, and the amount field sent to the
 * payment provider. pay reads the label back through getAmount. On payment success the balance in
 * Config is raised and redrawn, and other outcomes only show a toast.
 */
package com.solbevik.mooc.ui.main.charge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.payment.Payment;
import com.solbevik.mooc.support.payment.PaymentCallback;
import com.solbevik.mooc.support.payment.PaymentFactory;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.dialog.InputDialogFragment;
import com.solbevik.mooc.ui.dialog.InputFinishEvent;
import com.umeng.analytics.MobclickAgent;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "RechargeActivity";
    private static final String DEFAULT_GOLDS = "default_golds";

    /**
     * Parallel arrays: tile i uses ids[i] and values[i], and the -1 in the last slot marks the
     * custom-amount tile; onClick relies on index 5 being that slot.
     */
    private int[] ids = new int[]{R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6};
    private int[] values = new int[]{60, 180, 300, 600, 1080, -1};

    @InjectView(R.id.amount_text)
    protected TextView amountText;

    @InjectView(R.id.balance)
    protected TextView balanceText;

    @InjectView(R.id.payment_type)
    protected RadioGroup paymentType;

    @InjectView(R.id.submit)
    protected Button submit;

    public AlertDialog dialog;

    /**
     * Set to the chosen preset's entry from values, e.g. 300 for the third tile.
     */
    private int index;

    /**
     * The tile clicked last, so the next click can clear its highlight and only one tile stays
     * selected.
     */
    private View lastSelected;

    /**
     * Amount handed to requestPayment, kept at 100 times the chosen gold value, e.g. 180 becomes
     * 18000.
     */
    private int amount;

    private Payment.Type payType;

    public static void start(Context context) {

        Intent i = new Intent(context, RechargeActivity.class);
        context.startActivity(i);
    }

    public static void start(Context context, int defaultGolds) {

        Intent i = new Intent(context, RechargeActivity.class);
        i.putExtra(DEFAULT_GOLDS, defaultGolds);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.inject(this);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setTitle(R.string.charge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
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

    private void init() {

        for (int i = 0; i < ids.length; i++) {

            TextView name = (TextView) findViewById(ids[i]).findViewById(R.id.name);
            TextView amount = (TextView) findViewById(ids[i]).findViewById(R.id.amount);
            // For preset tiles the price is the gold count divided by Config's coin ratio; with a
            // ratio of 10, the 60 tile would show 6.
            if (values[i] != -1) {

                amount.setText(getResources().getString(R.string.number_of_gold, values[i]));
                name.setText("(" + getResources().getString(R.string.price, (values[i] / Config.getInstance().getCoinRatio())) + ")");
            } else {

                // The custom tile hides its price line and shows the other-number text instead.
                name.setVisibility(View.GONE);
                amount.setText(R.string.other_number);
            }

            View view = findViewById(ids[i]);
            // The tag stores the array position that onClick reads back to pick the value.
            view.setTag(i);
            view.setOnClickListener(this);
        }

        paymentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Choosing a payment type enables submit and sets payType; any id other than the
                // alipay button means WeChat Pay.
                submit.setEnabled(true);
                payType = checkedId == R.id.alipay ? Payment.Type.ALIPAY : Payment.Type.WEIXIN_PAY;
            }
        });
        showBalance();
    }

    private void showBalance() {

        balanceText.setText(getString(R.string.price_text,
                Util.goldPriceFormat(Config.getInstance().getBalance())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        Integer index = (Integer) v.getTag();
        if (lastSelected != null) {

            lastSelected.setSelected(false);
            v.setSelected(true);
        } else {

            v.setSelected(true);
        }
        lastSelected = v;

        if (index != null) {

            // Index 5 is the -1 custom tile, so its value is never used as an amount; the dialog
            // sets the label and amount instead.
            if (index == 5) {

                showInputDialog();

            } else {

                this.index = values[index];
                amount = values[index] * 100;
                // The label shows gold divided by the coin ratio, and pay later parses this label,
                // so the shown number decides both the amount check and the credited balance.
                amountText.setText(String.valueOf(this.index / Config.getInstance().getCoinRatio()));
            }
        }
    }

    private void showInputDialog() {

        InputDialogFragment dialogFragment = InputDialogFragment.newInstance(getString(R.string.other_number),
                getString(R.string.please_input_gold_count),
                InputDialogFragment.InputDialogType.TYPE_INTEGER, "0");

        dialogFragment.setInputFinishEvent(new InputFinishEvent() {
            @Override
            public void onFinish(String value) {

            }

            @Override
            public void onFinish(int value) {

                // Zero or negative input is ignored, leaving the previous label and amount in
                // place; the String callback above does nothing.
                if (value > 0) {

                    amountText.setText(String.valueOf(value / Config.getInstance().getCoinRatio()));
                    amount = value * 100;
                }
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "ALERT");
    }

    @OnClick(R.id.submit)
    public void pay(View view) {

        SMLogger.d(TAG, "request pay : " + getAmount());
        // getAmount reads the label, so a label that does not parse counts as 0 and stops here
        // with a toast.
        if (getAmount() <= 0) {

            Util.startToast(R.string.pay_amount_less_0);
        } else {

            Payment payment = PaymentFactory.newInstance(payType);
            SMLogger.d(TAG, "request pay : call callback");
            payment.callBack(new PaymentCallback() {
                @Override
                public void onSuccess() {

                    Util.startToast("充值成功");
                    // The credit reverses the label's division: with a ratio of 10 and the 180
                    // tile, the label 18 gives 18 × 10 × 100 = 18000 added to the balance.
                    int balance = Config.getInstance().getBalance() + getAmount() * Config.getInstance().getCoinRatio() * 100;
                    Config.getInstance().setBalance(balance);
                    showBalance();
                }

                @Override
                public void onJourney() {

                    Util.startToast("进行中");
                }

                @Override
                public void onFailure() {

                    Util.startToast("失败");
                }
            });
            try {

                // The provider receives the amount field, not getAmount's parsed label; any
                // exception is toasted and logged.
                payment.requestPayment(this, amount);

            } catch (Exception e) {

                Util.startToast(e.getMessage());
                SMLogger.e(TAG, "error ", e);
            }

        }
    }

    /**
     * Parses amountText as an integer, logging and returning 0 when the text is not a number, such
     * as an empty label.
     */
    public int getAmount() {

        int amount = 0;
        try {

            String t = amountText.getText().toString();
            amount = Integer.valueOf(t);

        } catch (NumberFormatException e) {

            SMLogger.e(TAG, "error", e);
        }
        return amount;
    }

    public Payment.Type getPayType() {

        return payType;
    }
}
