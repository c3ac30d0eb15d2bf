/*
 * Shows the invitation screen. When the view is created, it asks the user service for the
 * invitation and shows a loading dialog until the reply. On success it renders the invitation's
 * HTML content into the text view and keeps the invitation for sharing. Each of the four share
 * icons leads to onShare, which builds a share from the stored invitation and the displayed text
 * and picks the platform from the tapped icon's id. The progress dialog field is shared by
 * showProgress, hideProgress and the request callbacks. Page analytics start on resume and end on
 * pause.
 */
package com.solbevik.mooc.ui.main.invite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.Invitation;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.share.Share;
import com.solbevik.mooc.support.share.ShareUtil;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class InviteFragment extends Fragment {
    private static final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    private static final String TAG = "InviteFragment";

    @InjectView(R.id.icon_weixin)
    protected TextView iconWeixin;

    @InjectView(R.id.icon_moment)
    protected TextView iconMoment;
    @InjectView(R.id.icon_weibo)
    protected TextView iconWeibo;
    @InjectView(R.id.icon_qq)
    protected TextView iconQQ;

    @InjectView(R.id.content)
    protected TextView content;

    private AppCompatActivity activity;
    private User user;

    /**
     * Stays null until the request succeeds, and onShare returns early while it is null. Taps
     * before the reply, or after a failed request, therefore do nothing.
     */
    private Invitation mInvitation = null;
    /**
     * Non-null only while a dialog shows; hideProgress resets it, so a second hide does nothing.
     */
    private ProgressDialog progressDialog = null;

    public static Fragment newInstance() {
        Fragment fragment = new InviteFragment();
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // actionBar 使用fragment的事件
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an AppCompatActivity is kept. Otherwise the field stays null, the title is not set,
        // and onShare passes that null to ShareUtil.
        if (activity instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) activity;
            this.activity.setTitle(R.string.invite_friend);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, null);
        ButterKnife.inject(this, view);
        // The views exist only after inject, so the icon typeface, which draws the share glyphs,
        // can be set only from here on.
        Typeface iconTypeface = Util.getIconTypeface();
        iconWeixin.setTypeface(iconTypeface);
        iconMoment.setTypeface(iconTypeface);
        iconWeibo.setTypeface(iconTypeface);
        iconQQ.setTypeface(iconTypeface);


        user = Config.getInstance().getUser();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The dialog opens before the request is sent; both callbacks close it through
        // hideProgress.
        showProgress();
        NeolionServiceSupport.getInstance().getUserAction().invitation( new WrapperCallback<Invitation>() {
            @Override
            public void onSuccess(Invitation invitation, Response response) {
                mInvitation = invitation;
                // Html.fromHtml turns the markup into styled text. onShare later reads this text
                // back as a plain string, so the shared text carries no tags.
                content.setText(Html.fromHtml(invitation.content));
                hideProgress();
            }

            @Override
            public void onFailed(RetrofitError error, String errMsg) {
                hideProgress();
                Util.startToast(errMsg);
                SMLogger.e("Error", "error", error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes with the screen; a late reply then finds nothing to dismiss.
        hideProgress();
    }


    @OnClick(value = {R.id.icon_weixin, R.id.icon_moment, R.id.icon_weibo, R.id.icon_qq})
    public void onShare(View v) {
        if (mInvitation == null) {
            SMLogger.d("Debug", "invitation is null.");
            return;
        }
        // WEIXIN is only a starting value that the switch replaces. The description is the visible
        // content text, not the raw HTML. For example, tapping icon_moment ends with
        // WEIXIN_CIRCLE.
        Share share = new Share(SHARE_MEDIA.WEIXIN,
                mInvitation.title,
                content.getText().toString(),
                mInvitation.imageUrl,
                mInvitation.link);

        // Only the four ids wired to this method reach here; an unlisted id would keep WEIXIN.
        switch (v.getId()) {
            case R.id.icon_qq:
                share.setMedia(SHARE_MEDIA.QQ);
                break;
            case R.id.icon_weixin:
                share.setMedia(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.icon_weibo:
                share.setMedia(SHARE_MEDIA.SINA);
                break;
            case R.id.icon_moment:
                share.setMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
        }

        ShareUtil.shareTo(activity, share, null);
    }


    private void showProgress() {
        // Uses getActivity() rather than the stored field, so the dialog works even when the host
        // is not an AppCompatActivity.
        progressDialog = Util.showProgressDialog(getActivity(), getString(R.string.loading));
        progressDialog.show();
    }

    private void hideProgress() {
        // Both callbacks and onDestroyView may call this; the null check makes every call after
        // the first a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
