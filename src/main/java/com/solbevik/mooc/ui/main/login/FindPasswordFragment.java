/*
 * Drives a phone-based password recovery screen: the user enters an 11-character mobile number,
 * asks the server to text a code, enters the code (typed or filled from an intercepted SMS), and
 * the code is verified before the host LoginActivity moves to its reset step. TextWatchers gate
 * the two buttons, and after a successful code request a Timer runs a 60-second countdown on the
 * code button, posting each label change through the static Handler. canSendValidateCode keeps the
 * code button disabled while that countdown runs. The SMS receiver is registered in onResume and
 * unregistered in onPause, and the entered values are stored on the activity for later steps.
 */
package com.solbevik.mooc.ui.main.login;

import android.app.Activity;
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
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindPasswordFragment extends Fragment implements InterceptSmsReceiver.SMSListener {

    private static final String TAG = "FindPasswordFragment";

    @InjectView(R.id.mobile)
    protected EditText mobileText;

    @InjectView(R.id.validate_code)
    protected EditText validateCodeText;

    @InjectView(R.id.get_validate_code)
    protected Button getValidateCodeButton;

    @InjectView(R.id.next)
    protected Button nextButton;

    private LoginActivity activity;

    /**
     * Shared by every instance; Timer ticks and SMS code delivery post their view updates through
     * it rather than touching views directly.
     */
    private static Handler handler = new Handler();

    /**
     * Label value for the countdown; drops by one per tick and is set back to 60 when it reaches
     * 0.
     */
    private int seconds = 60;
    /**
     * Created anew on each countdown; canceled when the countdown ends or in onDestroy.
     */
    private Timer timer;
    /**
     * Holds the code from the SMS callback so the posted Runnable can read it later.
     */
    private String verifyCode = "";
    /**
     * False while a countdown runs, so typing in the mobile field cannot re-enable the code button
     * early.
     */
    private boolean canSendValidateCode = true;

    private InterceptSmsReceiver receiver;

    public static Fragment newInstance() {
        FindPasswordFragment fragment = new FindPasswordFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activity stays null for hosts that are not AppCompatActivity, which onCreateOptionsMenu
        // guards against.
        if (activity instanceof AppCompatActivity) {
            this.activity = (LoginActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // Built once per fragment and reused for every onResume/onPause register cycle.
        receiver = new InterceptSmsReceiver();
        receiver.setSmsListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host so this screen shows only its own title.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (activity != null) activity.getSupportActionBar().setTitle(R.string.forgot_password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg, null);
        ButterKnife.inject(this, view);
        // Both buttons start disabled; the watchers below enable them once the input lengths fit.
        getValidateCodeButton.setEnabled(false);
        nextButton.setEnabled(false);

        mobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: the 11th digit enables the button unless a countdown is running; 10 or
                // 12 characters disable it.
                if (editable.length() == 11 && canSendValidateCode) {
                    getValidateCodeButton.setEnabled(true);
                } else {
                    getValidateCodeButton.setEnabled(false);
                }
            }
        });

        validateCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Four or more characters enable Next, while resetPassword accepts 3, so a
                // 3-character code can be submitted only through the keyboard's Done action.
                if (editable.length() > 3) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        validateCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        validateCodeText.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_DONE);
        validateCodeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    resetPassword(validateCodeText);
                }
                // Returning true consumes every editor action, so default keyboard handling never
                // runs for this field.
                return true;
            }
        });
        // Posted to the view's queue; setting the text fires the mobile watcher, which enables the
        // code button if the prefilled number has 11 characters.
        mobileText.post(new Runnable() {
            @Override
            public void run() {
                mobileText.setText(Util.getPhoneNumber(activity));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindPasswordFragment");
        // Paired with the unregister in onPause, so codes are caught only while the screen is in
        // the foreground.
        getActivity().registerReceiver(receiver, InterceptSmsReceiver.getIntentReceiver());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindPasswordFragment");
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Called after a successful code request. The Timer fires after 1 ms and then every 1000 ms.
     * Trace: ticks show 60, 59 and so on down to 1; on the next tick, about 61 seconds in, the
     * label becomes the resend text, the button re-enables, seconds resets to 60 and the timer
     * cancels itself.
     */
    public void setVaidateButtomText() {
        canSendValidateCode = false;
        getValidateCodeButton.setEnabled(false);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update while the button field is null.
                        if (getValidateCodeButton != null) {
                            if (seconds == 0) {
                                getValidateCodeButton.setText(R.string.regen_validate_code_now);
                                getValidateCodeButton.setEnabled(true);
                                canSendValidateCode = true;
                                seconds = 60;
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

    @OnClick(R.id.get_validate_code)
    public void requestValidateCode(View v) {
        // Both callbacks hide this progress dialog.
        activity.showProgressDialog(getString(R.string.sms_sending));
        // The "forget_password" tag marks the purpose of the code; verifyCaptcha sends the same
        // tag.
        NeolionServiceSupport.getInstance().getUserAction().requestValidateCode(mobileText.getText().toString(), "forget_password", new WrapperCallback<String>() {

            @Override
            public void onSuccess(String s, Response response) {
                activity.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without the "registered" key throws JSONException, which is only
                    // logged.
                    boolean registered = jsonObject.getBoolean("registered");
                    if (registered) {
                        Util.startToast(R.string.validate_code_sended);
                    } else {
                        Util.startToast(R.string.user_login_not_exist);
                    }
                } catch (JSONException e) {
                    SMLogger.e(TAG, "error", e);
                }
                // The countdown starts after any successful response that finds the screen still
                // there, even when the account is missing or the JSON cannot be parsed.
                if (getActivity() == null) {
                    return;
                }
                setVaidateButtomText();
            }

            @Override
            public void onFailed(RetrofitError error, String msg) {
                activity.hideProgress();
                // The toast is skipped for an empty message; no countdown starts, so the user can
                // ask again at once.
                if (!TextUtils.isEmpty(msg)) Util.startToast(msg);
                SMLogger.e(TAG, "error", error);
            }

        });
    }

    @OnClick(R.id.next)
    public void resetPassword(View v) {
        // Stored on the activity before validation so the later reset step can read them.
        activity.regLogin = mobileText.getText().toString().trim();
        activity.validateCode = validateCodeText.getText().toString().trim();

        // Looser than the button rules: a 10-character number or a 3-character code passes here.
        if (activity.regLogin.trim().length() < 10 || activity.validateCode.trim().length() < 3) {
            Util.startToast(R.string.please_input_full_edit);
        } else {
            activity.showProgressDialog(getString(R.string.loading));
            NeolionServiceSupport.getInstance().getUserAction().verifyCaptcha(activity.regLogin, activity.validateCode, "forget_password", new WrapperCallback<String>() {

                @Override
                public void onSuccess(String s, Response response) {
                    activity.hideProgress();
                    // Hands control to the activity, which shows its reset step.
                    activity.startResetPasswordFragment();
                }

                @Override
                public void onFailed(RetrofitError error, String msg) {
                    activity.hideProgress();
                    Util.startToast(msg);
                    SMLogger.e(TAG, "error", error);
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so no ticks outlive the fragment; onPause leaves it running.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void setValidateCode(String code) {
        // Setting the text fires the code watcher, which enables Next for codes longer than 3
        // characters.
        verifyCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                validateCodeText.setText(verifyCode);
            }
        });
    }
}
