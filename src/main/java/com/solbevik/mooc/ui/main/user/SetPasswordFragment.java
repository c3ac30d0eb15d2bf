/*
 * Sets a password for the mobile number passed in the fragment arguments under "mobile". The
 * finish button is enabled only while the password has at least six characters. A tap sends the
 * mobile and password to the server. On success the mobile is copied into Config's user, and the
 * activity closes after a one-second delay. A single progressDialog field is shared between
 * showProgressDialog and hideProgress, so each request path must end in hideProgress.
 */
package com.solbevik.mooc.ui.main.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetPasswordFragment extends Fragment {

	private static final String TAG = "SetPasswordFragment";

	@InjectView(R.id.reg_button)protected Button finishButton;
	@InjectView(R.id.password)protected EditText password;

	private ProgressDialog progressDialog;
	private AppCompatActivity activity;

	/**
	 * Replaced in onCreate. If the argument is absent, getString returns null and finishReg sends
	 * nothing.
	 */
	private String mobile = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof AppCompatActivity)) {
			throw new ClassCastException("it should be instance of AppCompatActivity.");
		}
		this.activity = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// getArguments must be set by whoever creates the fragment, otherwise this line throws.
		mobile = getArguments().getString("mobile");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears whatever the host already put in the menu, so this screen shows no items, only
		// the title.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		if (activity != null) {
			activity.getSupportActionBar().setTitle(R.string.setting_password);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_password, null);
		ButterKnife.inject(this, view);
		finishButton.setText(R.string.finish);
		// Stays disabled until afterTextChanged sees more than five characters: five keeps it off,
		// six turns it on.
		finishButton.setEnabled(false);
        //添加密码输入框状态的监听规则
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				finishButton.setEnabled(password.getText().length() > 5);
			}
		});
		return view;
	}

	@OnClick(R.id.reg_button)
	public void finishReg(View view) {
		// The keyboard is hidden and progress shown before the check, so the empty-mobile branch
		// must dismiss it again.
		Util.hideInputMethod(activity, finishButton);
		showProgressDialog(getString(R.string.loading));
        //进行密码设置逻辑
		if (!TextUtils.isEmpty(mobile)) {
			NeolionServiceSupport.getInstance().getUserAction().bindingMobile(mobile, password.getText().toString(),
					new WrapperCallback<String>() {
						@Override
						public void onSuccess(String s, Response response) {
                            //更新本地用户的手机号
							User user = Config.getInstance().getUser();
							user.mobile = mobile;
                            //保存用户并关闭Activity
							setUserAndBack(user);
						}

						@Override
						public void onFailed(RetrofitError error, String message) {
							hideProgress();
							Util.startToast(message);
							SMLogger.e(TAG, "error", error);
						}
					});
		} else {
			// With no mobile the request is skipped and the spinner is closed straight away.
			hideProgress();
		}
	}

    /**
     * 设置user并且返回上层 activity
     * @param user
     */
	private void setUserAndBack(User user) {
		// Config is updated at once; the one-second post on the password view only delays closing
		// the screen.
		Config.getInstance().setUser(user);
		//delay一会儿再关闭，让进度条多转一会
		password.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				activity.finish();
			}
		}, 1000);
	}

	private void showProgressDialog(String message) {
		// Each call replaces the stored dialog reference; hideProgress nulls it, so a second hide
		// does nothing.
		progressDialog = Util.showProgressDialog(activity, message);
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
