/*
 * Runs the reset-password step: the user types a new password twice, and submit sends it to the
 * server's resetPassword call. It sends the number and SMS code that LoginActivity holds from the
 * earlier step. A watcher on the repeat field enables submit, and submit checks length and
 * equality before any request. A returned user becomes the current user with its login set to that
 * number, and the app moves to the main activity.
 */
package com.solbevik.mooc.ui.main.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordFragment extends Fragment {
    private static final String TAG = "ResetPasswordFragment";

    @InjectView(R.id.new_password)
    protected EditText newPassword; // 新密码
    @InjectView(R.id.new_password_repeat)
    protected EditText newPasswordRepeat; // 重复密码
    @InjectView(R.id.submit)
    protected Button submit; // 提交
    /**
     * Set in onAttach by casting the host to LoginActivity; it supplies regLogin, validateCode and
     * the progress dialog.
     */
    private LoginActivity activity;


    public static Fragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests onCreateOptionsMenu, where the menu is cleared and the title set.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LoginActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (activity != null)
            activity.getSupportActionBar().setTitle(R.string.forgot_password);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password, null);
        ButterKnife.inject(this, v);
        submit.setEnabled(false);

        newPasswordRepeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits to the repeat field re-evaluate the button, and both fields need 6 or
                // more characters: 6 and 6 enable it, 5 and 8 do not. Later edits to the first
                // field leave the button as it was.
                if(s.length() >5 && newPassword.getText().length()>5){
                    submit.setEnabled(true);
                }else{
                    submit.setEnabled(false);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResetPasswordFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPasswordFragment");
    }


    @OnClick(R.id.submit)
    public void submit(View v) {
        // The click check accepts 5 or more characters in each field, then requires the two texts
        // to be equal before sending.
        if(newPassword.getText().length()>=5 && newPasswordRepeat.getText().length()>=5){
            if(!newPassword.getText().toString().equals(newPasswordRepeat.getText().toString())){
                Util.startToast(R.string.password_repeat_error);

            }else{
                Util.hideInputMethod(activity, newPasswordRepeat);
                activity.showProgressDialog(getString(R.string.wait_logining));
                // On success nothing here hides the dialog before startMainActivity; the null-user
                // and failure branches hide it.
                NeolionServiceSupport.getInstance().
                        getUserAction().
                        resetPassword(activity.regLogin, activity.validateCode,newPassword.getText().toString(), new WrapperCallback<User>() {
                            @Override
                            public void onSuccess(User user, Response response) {
                                if (user != null) {
                                    // The stored user's login comes from the number typed in the
                                    // registration step, not from the reply.
                                    user.login = activity.regLogin;
                                    Config.getInstance().setUser(user);
                                    activity.startMainActivity();
                                } else {
                                    activity.hideProgress();
                                    Util.startToast(R.string.unknown_error);
                                }

                            }

                            @Override
                            public void onFailed(RetrofitError error, String errorMessage) {
                                activity.hideProgress();

                                // An empty or null message shows no toast; the error is still
                                // logged.
                                if(!TextUtils.isEmpty(errorMessage)){
                                    Util.startToast(errorMessage);
                                }
                                SMLogger.e(TAG, "error",error);

                            }
                        });

            }
        }else{
            // Shown when either field has fewer than 5 characters.
            Util.startToast(R.string.password_explain);
        }


    }



}
