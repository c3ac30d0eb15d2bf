/*
 * Runs the mobile-binding step: the user enters a number, requests an SMS code, types or receives
 * it, and once the code is verified the app moves on to a password screen. requestValidateCode
 * sends the number to the user service. On a reply it starts a 60-second countdown on the code
 * button, driven by a Timer whose ticks are posted through the static handler. The seconds and
 * canSendValidateCode fields are shared between the countdown and the text watchers. While the
 * screen is resumed, the SMS receiver can fill the code field through setValidateCode. showNext
 * checks field lengths and calls postBindMobile, which on success opens SetPasswordFragment with
 * the number and finishes the host.
 */
package com.solbevik.mooc.ui.main.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Bind Mobile
 */
public class BindingMobileFragment extends Fragment implements TextWatcher ,InterceptSmsReceiver.SMSListener{
    private static final String TAG = "BindingMobileFragment";
    @InjectView(R.id.title)
    protected TextView title;

    @InjectView(R.id.get_validate_code)
    protected Button getValidateCodeButton;

    @InjectView(R.id.mobile)
    protected EditText mobile;

    @InjectView(R.id.validate_code)
    protected EditText validateCode;

    @InjectView(R.id.next)
    protected Button nextButton;


    public static Fragment newInstance() {
        BindingMobileFragment fragment = new BindingMobileFragment();
        return fragment;
    }

    private ProgressDialog progressDialog;

    private AppCompatActivity activity;

    /**
     * Shared by every instance and created when the class loads, so it posts to the looper of the
     * loading thread; timer ticks and SMS codes reach the views through it.
     */
    private static Handler handler = new Handler();
    /**
     * Replaced each time a countdown starts, and cancelled either when the countdown reaches zero
     * or in onDestroy.
     */
    private Timer timer;

    /**
     * Seconds left in the countdown; reset to 60 when it reaches 0, so the next countdown starts
     * full.
     */
    private int seconds = 60;

    /**
     * Holds the latest code from the SMS listener; the posted runnable reads it when it runs, so a
     * newer code arriving first wins.
     */
    private String verifyCode = "";

    /**
     * False from a code-request reply until the countdown ends; while it is false, typing a number
     * cannot enable the code button.
     */
    private boolean canSendValidateCode = true;

    private InterceptSmsReceiver receiver;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        receiver = new InterceptSmsReceiver();
        receiver.setSmsListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg, null);
        ButterKnife.inject(this, view);
        title.setVisibility(View.GONE);
        // Both buttons start disabled. Only the watchers, the end of the countdown and a failed
        // request enable the code button, and only the code watcher enables Next.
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
                // Two or more characters enable Next, but showNext still needs three after
                // trimming; for example, a two-digit code enables the button and then gets the
                // toast.
                if(validateCode.getText().length() > 1){
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                }
            }
        });
        validateCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        validateCode.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_DONE);
        validateCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showNext(validateCode);
                }
                // Returns true for every action id, so the keyboard's default handling never runs,
                // even for actions other than done.
                return true;
            }
        });

        // Runs later on the view's message queue; setting the text fires afterTextChanged, which
        // enables the code button if the number has exactly 11 characters.
        mobile.post(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = Util.getPhoneNumber(activity);
                if(!TextUtils.isEmpty(phoneNumber)){
                    mobile.setText(phoneNumber);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for the action bar title, dialogs, navigation and finish; a host that is not an
        // AppCompatActivity makes this cast throw.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clears items added by other screens so this one shows no menu of its own, and only sets
        // the title once a host is attached.
        menu.clear();
        if(activity!=null){
            activity.getSupportActionBar().setTitle(R.string.bind_mobile);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Paired with unregisterReceiver in onPause so codes are intercepted only while resumed;
        // unregistering a receiver that is not registered throws.
        getActivity().registerReceiver(receiver, InterceptSmsReceiver.getIntentReceiver());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        getActivity().unregisterReceiver(receiver);

    }

    @OnClick(R.id.get_validate_code)
    public void requestValidateCode(View view){
        // The dialog stays up until one of the two callbacks calls hideProgress.
        showProgress(getString(R.string.sms_sending));
        NeolionServiceSupport.getInstance().getUserAction().requestValidateCode(
                mobile.getText().toString(),"binding_mobile",new WrapperCallback<String>() {
                    @Override
                    public void onSuccess(String s, Response response) {
                        hideProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean; that case is only logged and falls through like the others.
                            boolean exist = jsonObject.getBoolean("registered");
                            // Either way the request counts as done, and the resend countdown
                            // starts after any reply that finds the screen still there.
                            if(exist) {
                                //not allow
                                Util.startToast(R.string.user_login_exist);
                            }else{
                                Util.startToast(R.string.validate_code_sended);
                            }

                        } catch (JSONException e) {
                            SMLogger.e(TAG, "error", e);
                        }
                        // Stops here when the fragment has no host, so no countdown starts for a
                        // screen that has gone.
                        if (getActivity() == null) {
                            return;
                        }
                        getValidateCodeButton.setEnabled(false);
                        canSendValidateCode = false;
                        setVaidateButtomText();
                    }

                    @Override
                    public void onFailed(RetrofitError error, String errorMessage) {
                        hideProgress();
                        // Re-enabled whatever the field holds now, so the user can retry at once;
                        // no countdown starts on failure.
                        Util.startToast(errorMessage);
                        getValidateCodeButton.setEnabled(true);
                        SMLogger.e(TAG, " error", error);
                    }
                });
    }


    /**
     * Ticks 1 to 60 show 60 down to 1 on the button. On tick 61, about a minute in, seconds is 0,
     * so the button is restored and the timer cancelled.
     */
    public void setVaidateButtomText(){
        timer = new Timer();
        // The task runs on the timer's own thread, so each tick only posts work to the handler;
        // the first run comes after 1 ms, then one every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update once the view reference is null.
                        if(getValidateCodeButton!=null){
                            if(seconds==0){
                                getValidateCodeButton.setText(R.string.regen_validate_code_now);
                                getValidateCodeButton.setEnabled(true);
                                // Setting the flag back is what lets afterTextChanged enable the
                                // button again after the next edit.
                                canSendValidateCode = true;
                                seconds = 60;
                                timer.cancel();
                            }else{
                                getValidateCodeButton.setText(getString(R.string.regen_validate_code,seconds));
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
    public void showNext(View view){
        // These bounds differ from the watchers, which need 11 untrimmed characters for the number
        // and two for the code; for example, a trimmed 10-digit number passes here.
        if(mobile.getText().toString().trim().length()<10
                ||validateCode.getText().toString().trim().length()<3){
            Util.startToast(R.string.please_input_full_edit);
            return;
        }
        Util.hideInputMethod(activity,validateCode);
        // Sends the trimmed values, so spaces around the number or code are not posted.
        postBindMobile(mobile.getText().toString().trim(),validateCode.getText().toString().trim());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timer!=null){
            timer.cancel();
        }
        // The dialog goes with the screen; a late reply then finds nothing to dismiss.
        hideProgress();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Exactly 11 raw characters, and no running countdown, enable the code button; a
        // 12-character or space-padded number disables it.
        if(mobile.getText().length()==11&&canSendValidateCode){
            getValidateCodeButton.setEnabled(true);
        }else{
            getValidateCodeButton.setEnabled(false);
        }
    }

    protected void showProgress(String content) {
        progressDialog = com.solbevik.mooc.support.util.Util.showProgressDialog(activity, content);
        progressDialog.show();
    }

    protected void hideProgress() {
        // The null check makes repeat calls do nothing, as when a callback and onDestroy both call
        // it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void postBindMobile(final String number, String captcha){
        NeolionServiceSupport.getInstance().getUserAction().verifyCaptcha(number,captcha,"binding_mobile",new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                Bundle bundle = new Bundle();
                // Hands on the trimmed number that was just verified, under the key mobile.
                bundle.putString("mobile", number);
                ActivityBridge.start(activity, "SetPasswordFragment",bundle);
                activity.finish();
            }
            @Override
            public void onFailed(RetrofitError error, String errorMessage) {
                // Only the success path leaves the screen; on failure the entered values stay for
                // another try.
                Util.startToast(errorMessage);
                SMLogger.e(TAG, "error", error);
            }
        });
    }

    @Override
    public void setValidateCode(String code) {
        // Called by the SMS receiver. The text change goes through the handler, and setting it
        // fires the code watcher, which may enable Next.
        verifyCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                validateCode.setText(verifyCode);
            }
        });
    }

}
