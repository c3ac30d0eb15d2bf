/*
 * Last welcome page, offering WeChat login or a switch to the regular login screen. A WeChat login
 * runs as a chain of callbacks: an installed-client check, OAuth through the Umeng social service,
 * a platform-info request, extraction of the user fields, and finally the app's own login call,
 * which stores the returned user and opens the main screen. A progress dialog is shown while the
 * chain runs and is dismissed on error, on cancel, on the server's reply, or when the fragment
 * resumes. The controller and context fields are set in onViewCreated, so clicks and callbacks
 * depend on that having run.
 */
package com.solbevik.mooc.ui.main.welcome;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.MainActivity;
import com.solbevik.mooc.ui.main.login.LoginActivity;
import com.solbevik.mooc.ui.main.login.LoginFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirstSceneFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FirstSceneFragment";
    private UMSocialService controller;
    private Context context;
    private ProgressDialog dialog;

    @InjectView(R.id.splash_whole_view)
    protected ViewGroup mWholeView;
    @InjectView(R.id.btn_wxlogin)
    protected Button wxLogin;
    @InjectView(R.id.other_style)
    protected TextView otherStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_first_scene, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the views below are used, since it fills mWholeView, wxLogin and
        // otherStyle from the inflated layout.
        ButterKnife.inject(this, view);
        controller = UMServiceFactory.getUMSocialService("com.umeng.login");
        context = getActivity();
        wxLogin.setTypeface(Util.getIconTypeface());
        otherStyle.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wxlogin:
                loginUseWeixin();
                break;
            case R.id.other_style:
                // Opens the other login screen and finishes the host activity, so back does not
                // return to the welcome pages.
                LoginActivity.start(context);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After another activity, such as the WeChat client, has covered this one, resuming
        // dismisses any dialog left from a login attempt, whether or not that attempt has
        // finished.
        hideProgress();
    }

    private void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showProgressDialog(String message) {
        dialog = Util.showProgressDialog(context, message);
        // The user can dismiss the dialog with back or a tap outside. That does not stop the login
        // callbacks, which may still finish and navigate.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void loginUseWeixin() {
        UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        // Without the WeChat client no OAuth is attempted; only a toast is shown and no dialog
        // opens.
        if (!wxHandler.isClientInstalled()) {
            Util.startToast(R.string.wx_not_install);
        } else {
            showProgressDialog(getString(R.string.loading));
            controller.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

                @Override
                public void onStart(SHARE_MEDIA shareMedia) {
                }

                @Override
                public void onComplete(Bundle bundle, SHARE_MEDIA shareMedia) {
                    // The bundle from OAuth is not read; the profile map passed to getUserInfo
                    // comes from this second request.
                    controller.getPlatformInfo(context, shareMedia, new SocializeListeners.UMDataListener() {
                        @Override
                        public void onStart() {
                            showProgressDialog(getString(R.string.loading));
                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            getUserInfo(status, info);
                        }
                    });
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
                    hideProgress();
                    SMLogger.e(TAG, "error", e);
                    Util.startToast(R.string.unknown_error);
                }

                @Override
                public void onCancel(SHARE_MEDIA shareMedia) {
                    hideProgress();
                }
            });
        }
    }

    /** 获取微信的用户信息 */
    private void getUserInfo(int status, Map<String, Object> info) {
        // unionid is required: without it the chain stops with a toast and a log entry, and the
        // dialog stays up until the user cancels it or the fragment resumes. openid, headimgurl
        // and nickname are copied only when present, so missing keys leave those fields as
        // constructed.
        LoginFragment.UserInfo userInfo = new LoginFragment.UserInfo();
        if (info.containsKey("unionid")) {
            userInfo.unionid = info.get("unionid").toString();
            // platform is set only on this branch, and login is reached only after it, so login
            // always sends "weixin".
            userInfo.platform = "weixin";
        } else {
            Util.startToast(R.string.unknown_error);
            SMLogger.e(TAG, "微信登录获取不到用户唯一标识");
            return;
        }
        if (info.containsKey("openid"))
            userInfo.uid = info.get("openid").toString();
        if (info.containsKey("headimgurl"))
            userInfo.avatarUrl = info.get("headimgurl").toString();
        if (info.containsKey("nickname"))
            userInfo.nickname = info.get("nickname").toString();
        login(userInfo);
    }

    private void login(LoginFragment.UserInfo userInfo) {
        NeolionServiceSupport.getInstance().getUserAction()
                .login(userInfo.platform, userInfo.uid, userInfo.unionid, userInfo.avatarUrl,
                        userInfo.nickname, userInfo.gender, new WrapperCallback<User>() {
                            @Override
                            public void onSuccess(User data, Response response) {
                                hideProgress();
                                // A null user still dismisses the dialog but leaves the user on
                                // this screen with no message.
                                if (data != null) {
                                    // The user is stored in Config before the main screen starts,
                                    // and the host activity is then finished so back does not
                                    // return here.
                                    Config.getInstance().setUser(data);
                                    MainActivity.start(context);
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailed(RetrofitError error, String message) {
                                hideProgress();
                                // The server message is shown only when non-empty; the error is
                                // logged in every case.
                                if (!TextUtils.isEmpty(message)) {
                                    Util.startToast(message);
                                }
                                SMLogger.e(TAG, "error", error);
                            }
                        });
    }

}
