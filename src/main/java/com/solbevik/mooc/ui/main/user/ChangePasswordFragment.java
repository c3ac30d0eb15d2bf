/*
 * Changes the user's password. onCreateView binds the old and new password fields and the submit
 * button and makes the fragment the button's click listener. onClick checks that both fields hold
 * at least six characters before sending them to the user service. Success shows a toast and
 * finishes the stored host activity, and failure shows the returned message and logs the error.
 * onAttach requires the host to be an AppCompatActivity.
 */
package com.solbevik.mooc.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "ChangePasswordFragment" ;
    @InjectView(R.id.old_password)
    protected EditText oldPassword;

    @InjectView(R.id.new_password)
    protected EditText newPassword;

    @InjectView(R.id.ok)
    protected Button submit;

    private AppCompatActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of any other type throws here, so the cast on the next line cannot fail.
        if (!(activity instanceof AppCompatActivity)) {
            throw new ClassCastException("it should be an AppCompatActivity.");
        }
        this.activity = (AppCompatActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, null);
        ButterKnife.inject(this,view);
        // The fragment is the button's listener, so every click on it reaches onClick below.
        submit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page time covers only the resumed
        // period.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        // Lengths count raw characters with no trim, spaces included; for example, a
        // five-character old password stops here with a toast and sends no request.
        if (oldPassword.getText().length()<6
                ||newPassword.getText().length() < 6
                ) {
            Util.startToast(R.string.please_input_full_edit);
            return;
        }
        NeolionServiceSupport.getInstance().getUserAction().
                changePassword(oldPassword.getText().toString(), newPassword.getText().toString(),new WrapperCallback<String>() {
                    @Override
                    public void onSuccess(String s, Response response) {
                        Util.startToast(R.string.change_password_success);
                        // Closes the whole host activity; on failure the screen stays so the user
                        // can correct the fields and resubmit.
                        activity.finish();
                    }

                    @Override
                    public void onFailed(RetrofitError error, String errorMessage) {
                        Util.startToast(errorMessage);
                        SMLogger.e("ERROR", "error of change password.", error);
                    }
                });
    }
}
