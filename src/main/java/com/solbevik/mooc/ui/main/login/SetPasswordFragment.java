/*
 * Runs the final registration step: the user picks a password, and finishReg registers the account
 * with the number and SMS code that LoginActivity kept from the first step. The finish button
 * starts disabled, and a watcher on the password field enables it. On success the returned user,
 * with its login set to that number, becomes the current user and the app moves to the main
 * activity. On failure the progress dialog closes and the server message is shown.
 */
package com.solbevik.mooc.ui.main.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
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

/**
 * 设置密码
 */
public class SetPasswordFragment extends Fragment {
    @InjectView(R.id.reg_button)
    protected Button finishButton;

    @InjectView(R.id.password)
    protected EditText password;
    private static final String TAG = "SetPasswordFragment";
    /**
     * Cast from the host in onAttach; it provides the registration number, the code and the
     * progress dialog.
     */
    private LoginActivity activity;


    public static Fragment newInstance() {
        SetPasswordFragment setPasswordFragment = new SetPasswordFragment();
        return setPasswordFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LoginActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu, which clears the menu and titles the action bar.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (activity != null)
            activity.getSupportActionBar().setTitle(R.string.setting_password);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_password, null);
        ButterKnife.inject(this, v);
        finishButton.setEnabled(false);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six or more characters enable the button; this branch has no else, so once
                // enabled it stays enabled even if characters are deleted.
                if(password.getText().length()>5){
                    finishButton.setEnabled(true);
                }
            }
        });

        return v;


    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SetPasswordFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetPasswordFragment");
    }

    @OnClick(R.id.reg_button)
    public void finishReg(View v) {
        // No length check here; the button's enabled state is the only gate before the request.
        Util.hideInputMethod(activity, finishButton);
        activity.showProgressDialog(getString(R.string.wait_logining));
        NeolionServiceSupport.getInstance().
                getUserAction().
                register(activity.regLogin, activity.validateCode, password.getText().toString(), new WrapperCallback<User>() {
                    @Override
                    public void onSuccess(User user, Response response) {
                        // The login stored with the user is the number typed in the registration
                        // step.
                        user.login = activity.regLogin;
                        Config.getInstance().setUser(user);
                        activity.startMainActivity();

                    }

                    @Override
                    public void onFailed(RetrofitError error, String errorMessage) {

                        // Only the failure path hides the dialog; on success nothing here hides it
                        // before startMainActivity.
                        activity.hideProgress();

                        SMLogger.e(TAG, "error", error);
                        Util.startToast(errorMessage);

                    }
                });
    }
}
