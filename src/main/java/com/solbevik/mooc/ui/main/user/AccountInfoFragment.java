/*
 * Shows the signed-in user's account screen: the mobile number, an entry to change the password,
 * and the bind state of three social login providers, and lets the user bind a provider by tapping
 * its icon. onViewCreated injects the views, loads the user from Config through initMobile, paints
 * bind state through initOauth, and installs an OauthListener whose event forwards SDK results to
 * bindOauth. On a successful bind, the provider key is added to user.oauthBind, saved back to
 * Config and the icons are repainted. initMobile must run before initOauth, because it loads the
 * shared user field that initOauth and the bind callback read.
 */
package com.solbevik.mooc.ui.main.user;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountInfoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AccountInfoFragment";
    /**
     * Static, so every instance of this fragment starts oauth through the same social service
     * object.
     */
    private static final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Set in onAttach, and used for the action bar, screen launches and the SDK handlers.
     */
    private AppCompatActivity activity;

    @InjectView(R.id.icon_qq)
    protected TextView iconQQ;
    @InjectView(R.id.nickname_qq)
    protected TextView nicknameQQ;

    @InjectView(R.id.icon_weixin)
    protected TextView iconWeixin;
    @InjectView(R.id.nickname_weixin)
    protected TextView nicknameWeixin;

    @InjectView(R.id.icon_weibo)
    protected TextView iconWeibo;
    @InjectView(R.id.nickname_weibo)
    protected TextView nicknameWeibo;

    @InjectView(R.id.mobile)
    protected TextView mobile;
    @InjectView(R.id.new_password_bar)
    protected LinearLayout newPasswordBar;
    @InjectView(R.id.mobile_bar)
    protected LinearLayout mobileBar;

    /**
     * Reloaded from Config by each initMobile call. It is read by initOauth and modified by the
     * bind success callback.
     */
    private User user;

    /**
     * Created in onViewCreated and passed to every doOauthVerify call in onClick.
     */
    private OauthListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here keeps the cast below sound. getSupportActionBar in onViewCreated needs the
        // AppCompat type.
        if (!(activity instanceof AppCompatActivity)) {
            throw new ClassCastException("there should be instance of AppCompatActivity.");
        }
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any use of the view fields, which stay null until it runs.
        ButterKnife.inject(this, view);

        Typeface typeface = Util.getIconTypeface();
        iconQQ.setTypeface(typeface);
        iconWeixin.setTypeface(typeface);
        iconWeibo.setTypeface(typeface);

        // Loads user, which initOauth on the next line depends on.
        initMobile();

        activity.getSupportActionBar().setTitle(R.string.account_info);

        initOauth();

        listener = new OauthListener();
        // Turns a finished SDK authorization into a server bind for the provider that completed.
        listener.setEvent(new OauthEvent() {
            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA shareMedia) {
                if (bundle != null) {
                    // Only the keys are logged; the values may hold access tokens.
                    for (String key : bundle.keySet()) {
                        SMLogger.e("DEBUG", key);
                    }
                } else {
                    // Without the bundle there is no uid to bind.
                    return;
                }

                // QQ and Sina send only the uid with an empty unionid, while Weixin also sends its
                // unionid. Any other media falls through without a request.
                switch (shareMedia) {
                    case QQ: {
                        String uid = bundle.getString("uid");
                        bindOauth(shareMedia, uid, "");
                        break;
                    }
                    case WEIXIN: {
                        String unionid = bundle.getString("unionid");
                        String uid = bundle.getString("uid");
                        bindOauth(shareMedia, uid, unionid);
                        break;
                    }
                    case SINA: {
                        String uid = bundle.getString("uid");
                        bindOauth(shareMedia, uid, "");
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // A non-null mobile means the views are injected. Re-reading Config here shows a mobile
        // number or bind saved while another screen was in front.
        if (mobile != null) {
            initMobile();
            initOauth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Maps the SDK media to the server's provider key, the same key initOauth looks for in
     * oauthBind. For example, SINA becomes "weibo"; any other media leaves provider empty, and no
     * request is made.
     */
    private void bindOauth(SHARE_MEDIA shareMedia, String uid, String unionid) {
        String provider = "";

        switch (shareMedia) {
            case QQ:
                provider = "qq_connect";
                break;
            case WEIXIN:
                provider = "weixin";
                break;
            case SINA:
                provider = "weibo";
                break;
        }

        if (!TextUtils.isEmpty(provider)) {
            final String finalProvider = provider;
            NeolionServiceSupport.getInstance().getUserAction().bindOauth(provider, uid, unionid, new WrapperCallback<String>() {
                @Override
                public void onSuccess(String s, Response response) {
                    // A user who has never bound a provider may have no list yet, so it is created
                    // on first use.
                    if (user.oauthBind == null) {
                        user.oauthBind = new ArrayList<>();
                    }
                    user.oauthBind.add(finalProvider);
                    // Saving the user keeps the new bind across the Config re-read that initMobile
                    // does on each resume.
                    Config.getInstance().setUser(user);
                    // A screen already left shows the bind on its next resume.
                    if (isAdded()) {
                        initOauth();
                    }
                }

                @Override
                public void onFailed(RetrofitError error, String message) {
                    // On failure, user and icons stay as they were, so the icon keeps its click
                    // listener and the bind can be retried.
                    Util.startToast(message);
                    Log.e("Error", "error", error);
                }
            });
        }
    }

    /**
     * With a mobile number, the number is shown, the password bar is visible and the mobile bar is
     * made unclickable. setClickable(false) also undoes the clickability an earlier
     * setOnClickListener gave it. Without a number, the mobile bar opens the binding screen and
     * the password bar is hidden. The password bar's listener is set in both cases but is only
     * reachable when the bar is visible.
     */
    private void initMobile() {
        user = Config.getInstance().getUser();
        if (!TextUtils.isEmpty(user.mobile)) {
            mobile.setText(user.mobile);
            newPasswordBar.setVisibility(View.VISIBLE);
            mobileBar.setClickable(false);
        } else {
            mobileBar.setOnClickListener(this);
            newPasswordBar.setVisibility(View.GONE);
        }
        newPasswordBar.setOnClickListener(this);
    }

    /**
     * For each provider, a key found in oauthBind colors the icon, removes its click listener and
     * shows the bound text. A missing key, or a null list, makes the icon clickable. The bound
     * branch only sets state and never clears it, so a bind shown once stays shown.
     */
    private void initOauth() {
        boolean hasBinds = user.oauthBind != null;
        if (hasBinds && user.oauthBind.contains("weixin")) {
            iconWeixin.setTextColor(getResources().getColorStateList(R.color.icon_weixin_color));
            iconWeixin.setOnClickListener(null);
            nicknameWeixin.setText(R.string.bound_success);
        } else {
            iconWeixin.setOnClickListener(this);
        }
        if (hasBinds && user.oauthBind.contains("qq_connect")) {
            iconQQ.setTextColor(getResources().getColorStateList(R.color.icon_qq_color));
            iconQQ.setOnClickListener(null);
            nicknameQQ.setText(R.string.bound_success);
        } else {
            iconQQ.setOnClickListener(this);
        }
        if (hasBinds && user.oauthBind.contains("weibo")) {
            iconWeibo.setTextColor(getResources().getColorStateList(R.color.icon_weibo_color));
            iconWeibo.setOnClickListener(null);
            nicknameWeibo.setText(R.string.bound_success);
        } else {
            iconWeibo.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. The QQ and Weixin cases register their SDK handler before each
        // verify call, while Weibo verifies directly.
        switch (v.getId()) {
            case R.id.mobile_bar:
                ActivityBridge.start(activity, "BindingMobileFragment");
                break;
            case R.id.new_password_bar:
                ActivityBridge.start(activity, "ChangePasswordFragment");
                break;
            case R.id.icon_qq:
                UMQQSsoHandler ssoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                ssoHandler.addToSocialSDK();
                socialService.doOauthVerify(activity, SHARE_MEDIA.QQ, listener);
                break;
            case R.id.icon_weixin:
                UMWXHandler umwxHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
                umwxHandler.addToSocialSDK();
                socialService.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, listener);
                break;
            case R.id.icon_weibo:
                socialService.doOauthVerify(activity, SHARE_MEDIA.SINA, listener);
                break;
        }
    }

    /**
     * Adapts the SDK callback to OauthEvent. Only onComplete is forwarded, and only when an event
     * is set; start, error and cancel are just logged. Being static, it reaches the fragment only
     * through the event it is given.
     */
    private static class OauthListener implements SocializeListeners.UMAuthListener {

        private OauthEvent event;

        public void setEvent(OauthEvent event) {
            this.event = event;
        }

        @Override
        public void onStart(SHARE_MEDIA shareMedia) {
            SMLogger.d("DEBUG", "start oauth");
        }

        @Override
        public void onComplete(Bundle bundle, SHARE_MEDIA shareMedia) {
            SMLogger.d("DEBUG", "oath complete");

            if (event != null) {
                event.onComplete(bundle, shareMedia);
            }
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
            SMLogger.e("Error", "error", e);
        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia) {
            SMLogger.d("DEBUG", "cancel oauth.");
        }
    }

    /**
     * The single hook through which a completed authorization reaches the fragment.
     */
    interface OauthEvent {

        void onComplete(Bundle bundle, SHARE_MEDIA shareMedia);

    }

}
