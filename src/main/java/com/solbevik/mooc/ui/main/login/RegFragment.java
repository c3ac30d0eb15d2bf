/*
 * Runs the first registration step: the user enters a mobile number, requests an SMS code, then
 * types or receives that code before moving on. Text watchers gate the two buttons: the get-code
 * button needs exactly 11 characters and no running countdown, and the next button needs more than
 * one code character. A successful code request starts a 60-second countdown on a Timer whose
 * ticks are posted to a static Handler; the countdown shares seconds and canSendValidateCode with
 * the mobile watcher. showNext hands the number and code to LoginActivity for the password step.
 */
package com.solbevik.mooc.ui.main.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.receiver.InterceptSmsReceiver;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegFragment extends Fragment implements TextWatcher, InterceptSmsReceiver.SMSListener {
    private static final String TAG = "RegFragment";
    @InjectView(R.id.title)
    protected TextView title; // 标题
    @InjectView(R.id.get_validate_code)
    protected Button getValidateCodeButton; //获取验证码按钮
    @InjectView(R.id.mobile)
    protected EditText mobile; // 电话号码
    @InjectView(R.id.validate_code)
    protected EditText validateCode; // 验证码
    @InjectView(R.id.next)
    protected Button nextButton;  // 下一步
    /**
     * Static, so one Handler serves every instance; countdown ticks and the SMS callback both post
     * their view updates through it.
     */
    private static Handler handler = new Handler();
    /**
     * Value shown on the button; it drops by one per tick and is set back to 60 when it reaches
     * zero.
     */
    private int seconds = 60;
    /**
     * Holds only the most recent countdown; the zero tick and onDestroy cancel it.
     */
    private Timer timer;
    private LoginActivity activity;


    private String verifyCode = "";
    private InterceptSmsReceiver receiver;
    /**
     * False while a countdown runs; the mobile watcher keeps the get-code button disabled until
     * the zero tick sets this back to true.
     */
    private boolean canSendValidateCode = true ;



    public static Fragment newInstance() {
        RegFragment regFragment = new RegFragment();
        return regFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // One receiver per fragment; intercepted codes come back through setValidateCode.
        receiver = new InterceptSmsReceiver();
        receiver.setSmsListener(this);


    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent; ButterKnife then fills the @InjectView fields that every line
        // below uses.
        View v = inflater.inflate(R.layout.fragment_reg, null);
        ButterKnife.inject(this, v);

        title.setVisibility(View.GONE);
        // Both buttons start disabled; the watchers below enable them once the input qualifies.
        getValidateCodeButton.setEnabled(false);
        nextButton.setEnabled(false);
        mobile.addTextChangedListener(this);

        validateCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two or more characters enable next, e.g. "12" enables it and "1" does not;
                // showNext applies a stricter check.
                if (validateCode.getText().length() > 1) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        validateCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        validateCode.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_DONE);
        // The keyboard's done key runs the same check as the next button; returning true consumes
        // every editor action, not only done.
        validateCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showNext(validateCode);
                }
                return true;
            }
        });

        // Posted so the prefill runs once the view is attached; activity was set in onAttach,
        // which comes before onCreateView. Setting the text fires the mobile watcher, so an
        // 11-character number enables the get-code button at once.
        mobile.post(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = Util.getPhoneNumber(activity);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    mobile.setText(phoneNumber);
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (LoginActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears items left by other screens so only this fragment's title shows.
        menu.clear();

        if (activity != null)
            activity.getSupportActionBar().setTitle(R.string.reg);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegFragment");
        // The receiver listens only while resumed; onPause unregisters it, so each registration is
        // paired with one unregistration.
        getActivity().registerReceiver(receiver, InterceptSmsReceiver.getIntentReceiver());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegFragment");
        getActivity().unregisterReceiver(receiver);
    }

    @OnClick(R.id.get_validate_code)
    public void requestValidateCode(View v) {
        activity.showProgressDialog(getString(R.string.sms_sending));
        // Sends the number with the "register" purpose. The reply's boolean "registered" picks the
        // toast, and the countdown starts in either case.
        NeolionServiceSupport.getInstance().
                getUserAction().
                requestValidateCode(mobile.getText().toString(), "register", new WrapperCallback<String>() {
                    @Override
                    public void onSuccess(String s, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if(jsonObject.getBoolean("registered")){
                                Util.startToast(R.string.user_login_exist);
                            }else{
                                Util.startToast(R.string.validate_code_sended);
                            }
                        } catch (JSONException e) {
                            // A reply without a boolean "registered" ends up here; the dialog is
                            // still hidden and the countdown still starts.
                            SMLogger.e(TAG, "error", e);
                        }
                        activity.hideProgress();
                        // A reply after the screen is gone starts no countdown.
                        if (getActivity() == null) {
                            return;
                        }
                        getValidateCodeButton.setEnabled(false);
                        canSendValidateCode = false;
                        setVaidateButtomText();
                    }

                    @Override
                    public void onFailed(RetrofitError error, String errorMessage) {
                        activity.hideProgress();
                        Util.startToast(errorMessage);
                        // Failure leaves canSendValidateCode as it was, so the user can retry at
                        // once.
                        getValidateCodeButton.setEnabled(true);
                        SMLogger.e(TAG, " error", error);

                    }
                });

    }

    /**
     * Starts the countdown. The Timer fires after 1 ms and then every 1000 ms, and each tick is
     * posted to the handler because views must be changed on the UI thread. Ticks show 60, 59 … 1,
     * decrementing each time. The 61st tick, about 60 s in, finds seconds at 0: it shows the
     * resend label, re-enables the button, resets seconds to 60 and cancels the timer.
     */
    public void setVaidateButtomText() {
        timer = new Timer(); //每隔1000毫秒刷新一次倒计时
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null button field skips the tick entirely, so seconds neither changes
                        // nor resets.
                        if (getValidateCodeButton != null) {
                            if (seconds == 0) {
                                getValidateCodeButton.setText(R.string.regen_validate_code_now);
                                getValidateCodeButton.setEnabled(true);
                                canSendValidateCode= true;
                                seconds =60;
                                timer.cancel();
                            } else {
                                getValidateCodeButton.setText(getString(R.string.regen_validate_code, seconds));
                                seconds--;
                            }
                            getValidateCodeButton.postInvalidate();
                        }
                    }
                });

            }
        }, 1, 1000);


    }

    @OnClick(R.id.next)
    public void showNext(View v) {
        // Needs at least 10 trimmed characters of number and 3 of code, e.g. an 11-digit number
        // with a 4-digit code passes; the untrimmed text is what gets stored.
        if (mobile.getText().toString().trim().length() >= 10 && validateCode.getText().toString().trim().length() >= 3) {
            Util.hideInputMethod(activity, validateCode);
            // LoginActivity carries the number and code to the next fragment, which sends them as
            // regLogin and validateCode.
            activity.regLogin = mobile.getText().toString();
            activity.validateCode = validateCode.getText().toString();
            activity.startSetPasswordFragment();
        } else {
            Util.startToast(R.string.please_input_full_edit);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running when the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Exactly 11 characters with no running countdown enable the button. A 10- or 12-character
        // number, or any edit during a countdown, disables it.
        if (mobile.getText().length() == 11 && canSendValidateCode) {
            getValidateCodeButton.setEnabled(true);
        }else {
            getValidateCodeButton.setEnabled(false);
        }
    }

    @Override
    public void setValidateCode(String validateCode) {
        // Called by the receiver with an intercepted code. The code is kept in verifyCode and
        // written to the field through the handler, and that write fires the code watcher, which
        // can enable next.
        verifyCode= validateCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegFragment.this.validateCode.setText(verifyCode);
            }
        });


    }
}
