/*
 * Shows a login screen that signs a user in either with a mobile number and password or through
 * QQ, Weixin or Weibo authorization, using the social controller held by the hosting
 * LoginActivity. The password path checks input lengths, shows a progress dialog and calls the
 * user service. On success it stores the User in the Config singleton and asks the activity to
 * open the main screen. The third-party paths run OAuth, fetch platform profile data, map it into
 * a UserInfo in getUserInfo, optionally re-upload the avatar, and then call the platform login
 * endpoint through loginUser.
 */
package com.solbevik.mooc.ui.main.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.solbevik.mooc.ui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends Fragment implements TextWatcher {

    private static final String TAG = "LoginFragment";

    /**
     * Assigned by ButterKnife.inject in onViewCreated; null before that and after the injector's
     * reset.
     */
    @InjectView(R.id.mobile) protected EditText mobile;
    @InjectView(R.id.password) protected EditText password;
    @InjectView(R.id.login_button) protected Button submit;
    /**
     * Set in onAttach by casting the host, so attaching this fragment to any other activity type
     * throws ClassCastException there.
     */
    private LoginActivity activity;

    // 第三方平台登陆
    @InjectView(R.id.icon_weixin) protected TextView iconWeixin;
    @InjectView(R.id.icon_qq) protected TextView iconQQ;
    @InjectView(R.id.icon_weibo) protected TextView iconWeibo;

    /**
     * Collects QQ data across two callbacks: the OAuth bundle entries first, then the platform
     * info map, whose entries overwrite matching keys. It is cleared at the start of each QQ
     * attempt so data from an earlier attempt does not carry over.
     */
    private Map<String, Object> qqUserInfo = new HashMap<>();

    public static Fragment newInstance() {
        Fragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and can configure the action bar.
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede every widget access below; until inject runs, all the annotated fields are
        // null.
        ButterKnife.inject(this, view);

        // Relies on activity already being set, which holds because onAttach runs before
        // onViewCreated in the fragment lifecycle.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The button starts disabled, and afterTextChanged enables it as soon as the password
        // field holds any character.
        submit.setEnabled(false);
        password.addTextChangedListener(this);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_GO from the keyboard takes the same path as tapping the button;
                // returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login(password);
                }
                return false;
            }
        });

        Typeface iconFont = Util.getIconTypeface();

        iconWeixin.setTypeface(iconFont);
        iconQQ.setTypeface(iconFont);
        iconWeibo.setTypeface(iconFont);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = ((LoginActivity)activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // activity is null until onAttach. getSupportActionBar's result is used directly, so the
        // host must supply an action bar.
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.login);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause pair up under the same TAG so analytics can
        // time this page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides any progress dialog from a login still in flight when the fragment leaves the
        // foreground; the network callback can still arrive afterwards.
        activity.hideProgress();

        MobclickAgent.onPageEnd(TAG);
    }

    @OnClick(R.id.forgot_password)
    public void findPasswrod(View view) {
        if (activity instanceof LoginActivity) {
            activity.startFindPasswordFragment();
        }
    }

    @OnClick(R.id.login_button)
    public void login(View view) {

        // Both values are trimmed, so a password made only of spaces counts as empty. The length
        // checks run before any dialog is shown, so bad input only produces a toast.
        final String login = mobile.getText().toString().trim();
        final String pwd = password.getText().toString().trim();

        // Example: "123456789" (9 characters) is rejected with mobile_illegal. Ten or more
        // characters pass, and no other format check happens here.
        if(login.length() < 10){
            Util.startToast(R.string.mobile_illegal);
            return;
        }

        if (pwd.length() < 6) {
            Util.startToast(R.string.password_rule_error);
            return;
        }

        activity.showProgressDialog(getString(R.string.wait_logining));
        Util.hideInputMethod(getActivity(), password);

        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(pwd)) {
            NeolionServiceSupport.getInstance().getUserAction().login(login, pwd, new WrapperCallback<User>() {
                @Override
                public void onSuccess(User user, Response response) {
                    // Success needs HTTP 200 and a non-null User. On this branch the dialog stays
                    // up while the activity navigates, and the trimmed login string is copied onto
                    // the User before it goes into the Config singleton.
                    if (200 == response.getStatus() && user != null) {
                        // 初始化 Config单例的 user对象
                        user.login = login;
                        Config.getInstance().setUser(user);
                        startMainActivity();
                    }
                    else  {
                        activity.hideProgress();
                        Util.startToast(R.string.unknown_error);
                    }
                }

                @Override
                public void onFailed(RetrofitError error, String message) {

                    // On failure the dialog is hidden, the callback's message is toasted and the
                    // RetrofitError is logged; the form keeps its input so the user can retry.
                    activity.hideProgress();
                    Util.startToast(message);

                    SMLogger.e(TAG, "error", error);
                }
            });
        }
    }

    @OnClick({R.id.icon_qq, R.id.icon_weixin, R.id.icon_weibo})
    public void otherLogin(View view) {
        try {
            // Dispatches on the clicked view id; ids other than the three icons match no case and
            // do nothing.
            switch (view.getId()) {
                case R.id.icon_qq:
                    loginUseQQ();
                    break;
                case R.id.icon_weixin:
                    loginUseWeixin();
                    break;
                case R.id.icon_weibo:
                    loginUseWeibo();
                    break;
            }
        } catch (Throwable e) {
            SMLogger.e(TAG, "other login error", e);
        }
    }

    /**
     * 登陆成功后，跳转到主页面
     */
    private void startMainActivity() {
        activity.startMainActivity();
    }

    /**
     * EditText text 变化监听
     */
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        // Only the password length drives the button state; the mobile field is checked later in
        // login.
        submit.setEnabled(password.getText().length() > 0);
    }

    /**
     * QQ登陆
     */
    private void loginUseQQ() {
        Log.LOG = true;

        // The QQ handler is registered with the social SDK on every QQ tap, before authorization
        // starts for SHARE_MEDIA.QQ.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        qqUserInfo.clear(); // 先清理旧数据

        activity.getController().doOauthVerify(activity, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
            @Override public void onStart(SHARE_MEDIA shareMedia) {}
            @Override
            public void onComplete(Bundle bundle, final SHARE_MEDIA shareMedia) {
                // For QQ the progress dialog appears when OAuth completes, not in onStart as on
                // the other two platforms.
                activity.showProgressDialog(getString(R.string.loading));

                // A null bundle is treated as having no entries. Each value is stored via
                // toString, so a bundle with two keys adds two String entries before the profile
                // map is merged in.
                Set<String> keys = bundle != null ? bundle.keySet() : Collections.<String>emptySet();
                for (String key : keys) {
                    qqUserInfo.put(key, bundle.get(key).toString());
                }
                activity.getController().getPlatformInfo(activity, shareMedia,
                    new SocializeListeners.UMDataListener() {
                        @Override public void onStart() {}
                        @Override
                        public void onComplete(int status, Map<String, Object> info) {

                            // putAll lets profile fields replace bundle entries with the same key.
                            // getUserInfo then reads openid, screen_name and the other fields from
                            // this merged map.
                            qqUserInfo.putAll(info);

                            getUserInfo(shareMedia, status, qqUserInfo);
                        }
                    });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
                activity.hideProgress();
                Util.startToast(R.string.unknown_error);
                SMLogger.e(TAG, "error", e);
            }
            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {
                activity.hideProgress();
            }
        });
    }

    /**
     * 微信登陆
     */
    private void loginUseWeixin() {
        UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        // When the Weixin client is absent, this shows wx_not_install and stops before any dialog
        // or OAuth call.
        if (!wxHandler.isClientInstalled()) {
            Util.startToast(R.string.wx_not_install);
            return;
        }

        activity.getController().doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override public void onStart(SHARE_MEDIA shareMedia) {
                activity.showProgressDialog(getString(R.string.loading));
            }

            @Override
            public void onComplete(Bundle bundle, final SHARE_MEDIA shareMedia) {
                // The Weixin flow passes the raw info map straight to getUserInfo, unlike QQ,
                // which first merges it with the OAuth bundle.
                activity.getController().getPlatformInfo(activity, shareMedia, new SocializeListeners.UMDataListener() {
                    @Override public void onStart() {}
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {

                        getUserInfo(shareMedia, status, info);
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
                activity.hideProgress();
                SMLogger.e(TAG, "error", e);
                Util.startToast(R.string.unknown_error);
            }
            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {
                activity.hideProgress();
            }
        });

    }

    /**
     * 微博登陆
     */
    private void loginUseWeibo() {
        // Weibo installs a SinaSsoHandler on the controller config instead of calling
        // addToSocialSDK.
        activity.getController().getConfig().setSsoHandler(new SinaSsoHandler());

        // 获取授权
        activity.getController().doOauthVerify(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
            @Override public void onStart(SHARE_MEDIA shareMedia) {
                activity.showProgressDialog(getString(R.string.loading));
            }
            //授权完成的回调
            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA shareMedia) {

                SMLogger.e("DEBUG", "loginUseWeibo doOauthVerify ok");

                // 获取授权信息
                activity.getController().getPlatformInfo(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
                    @Override public void onStart() {}
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {

                        getUserInfo(SHARE_MEDIA.SINA, status, info);
                    }
                });
            }
            @Override
            public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
                activity.hideProgress();
                Util.startToast(R.string.unknown_error);
            }
            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {
                activity.hideProgress();
            }
        });

    }

    /**
     * 获取第三方账号信息
     */
    private void getUserInfo(SHARE_MEDIA platform, int status, Map<String, Object> info) {
        // Any status other than 200, or a null map, hides the dialog and shows the generic
        // third_account_error toast.
        if(status == 200 && info != null) {

            switch (platform) {
                // Each case maps that platform's keys into a fresh UserInfo, and absent keys leave
                // fields null. A missing or empty uid shows third_account_error with the platform
                // label and stops without calling login.
                case WEIXIN: {
                    UserInfo userInfo = new UserInfo();
                    userInfo.platform = "weixin";
                    if(info.containsKey("openid")) userInfo.uid = info.get("openid").toString();
                    // unionid is read only for Weixin; the QQ and Weibo cases leave it null.
                    if(info.containsKey("unionid")) userInfo.unionid = info.get("unionid").toString();
                    if(info.containsKey("headimgurl")) userInfo.avatarUrl = info.get("headimgurl").toString();
                    if(info.containsKey("nickname")) userInfo.nickname = info.get("nickname").toString();
                    if(TextUtils.isEmpty(userInfo.uid)) {
                        Util.startToast(getString(R.string.third_account_error, "微信"));
                    } else {
                        login(userInfo);
                    }
                    break;
                }

                case QQ: {
                    UserInfo userInfo = new UserInfo();
                    userInfo.platform = "qq_connect";
                    if (info.containsKey("openid"))
                        userInfo.uid = info.get("openid").toString();
                    if (info.containsKey("screen_name"))
                        userInfo.nickname = info.get("screen_name").toString();
                    if (info.containsKey("profile_image_url"))
                        userInfo.avatarUrl = info.get("profile_image_url").toString();
                    // gender becomes true only when the value equals the fixed comparison string
                    // and false otherwise; it stays null when the key is absent.
                    if (info.containsKey("gender"))
                        userInfo.gender = info.get("gender").equals("男");
                    if(TextUtils.isEmpty(userInfo.uid)) {
                        Util.startToast(getString(R.string.third_account_error, "QQ"));
                    } else {
                        login(userInfo);
                    }
                    break;
                }

                case SINA: {
                    UserInfo userInfo = new UserInfo();
                    userInfo.platform = "weibo";
                    if (info.containsKey("uid"))
                        userInfo.uid = info.get("uid").toString();
                    if (info.containsKey("screen_name"))
                        userInfo.nickname = info.get("screen_name").toString();
                    if (info.containsKey("profile_image_url"))
                        userInfo.avatarUrl = info.get("profile_image_url").toString();
                    // Weibo gender is true only when the value's string form is "1"; for example,
                    // 0 or "2" yields false.
                    if (info.containsKey("gender"))
                        userInfo.gender = "1".equals(info.get("gender").toString());
                    if(TextUtils.isEmpty(userInfo.uid)) {
                        Util.startToast(getString(R.string.third_account_error, "微博"));
                    } else {
                        login(userInfo);
                    }
                    break;
                }

            }
        } else {
            SMLogger.e(TAG, "state code : " + status + ", info :" + info);
            activity.hideProgress();

            Util.startToast(getString(R.string.third_account_error, "第三方"));
        }
    }

    private void login(UserInfo info) {
        // A non-null avatar URL is first handed to UploadAvatarThread. Both its success and
        // failure callbacks end in loginUser, so the login goes ahead either way, and the uploaded
        // URL replaces the platform one only on success.
        if(info.avatarUrl != null) {
            final UserInfo userInfo = info;
            UploadAvatarThread uploadAvatarThread = new UploadAvatarThread(userInfo.avatarUrl);
            uploadAvatarThread.setEvent(new UploadAvatarThread.UploadAvatarEvent() {
                @Override
                public void onSuccess(String avatarUrl) {
                    userInfo.avatarUrl = avatarUrl;

                    loginUser(userInfo);
                }

                @Override
                public void onFail() {
                    SMLogger.e(TAG, "upload avatar image fail, but go ahead login user.");

                    loginUser(userInfo);
                }
            });
            uploadAvatarThread.start();
        } else {
            loginUser(info);
        }

    }

    private void loginUser(final UserInfo userInfo) {
        // Sends every UserInfo field to the platform login endpoint, including nulls for keys the
        // platform did not return.
        NeolionServiceSupport.getInstance().getUserAction().login(userInfo.platform, userInfo.uid, userInfo.unionid, userInfo.avatarUrl, userInfo.nickname, userInfo.gender, new WrapperCallback<User>() {
            @Override
            public void onSuccess(User user, Response response) {

                // The dialog is hidden first in both callbacks. A null User leaves the user on
                // this screen with no message.
                activity.hideProgress();

                if(user != null) {
                    Config.getInstance().setUser(user);

                    // 登陆成功   启动主页面
                    MainActivity.start(activity);
                    // finish closes LoginActivity after MainActivity.start, so back navigation
                    // does not return to the login screen.
                    activity.finish();
                }
            }

            @Override
            public void onFailed(RetrofitError error, String message) {
                activity.hideProgress();

                // An empty message produces no toast, only the log entry.
                if(!TextUtils.isEmpty(message)) {
                    Util.startToast(message);
                }

                SMLogger.e(TAG, "error", error);
            }
        });
    }



    /**
     * Plain holder filled by getUserInfo and used by login and loginUser. gender is a Boolean so
     * it can stay null when the platform omits it.
     */
    public static class UserInfo {
        public String uid; // 第三方用户ID
        public String unionid; // 第三方用unionid
        public String avatarUrl; // 头像
        public String nickname; // 昵称
        public Boolean gender; // 性别
        /**
         * Set to "weixin", "qq_connect" or "weibo" in getUserInfo and passed as the first argument
         * of the platform login call.
         */
        public String platform; // 平台 微信、微博、QQ
    }

}
