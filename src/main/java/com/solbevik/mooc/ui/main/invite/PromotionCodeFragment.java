/*
 * Redeems a promotion code. The confirm button sends the trimmed, upper-cased code to the user
 * service; on success the fragment fetches the user again, stores it in Config and finishes the
 * host activity. One progress dialog spans both requests: it opens before the first and closes
 * only when the second ends or either one fails. The host must be an AppCompatActivity, checked at
 * attach, because the title, the dialog and the final finish all use it.
 */
package com.solbevik.mooc.ui.main.invite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromotionCodeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PromotionCodeFragment";

    @InjectView(R.id.promotion_code)
    protected EditText promotionCode;

    @InjectView(R.id.ok)
    protected Button submit;

    private AppCompatActivity activity;

    private ProgressDialog progressDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejecting other hosts at attach time means later uses of the activity field never meet
        // null.
        if (activity instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) activity;
        }else {
            throw new ClassCastException("it should be an AppCompatActivity.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_code, null);
        ButterKnife.inject(this, view);
        // The fragment is the only listener and only submit uses it, so onClick always means
        // "redeem".
        submit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        activity.getSupportActionBar().setTitle(R.string.discount);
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
    public void onClick(View v) {
        getDiscount();
    }

    private void getDiscount() {
        // Trimming first means input of only spaces counts as empty. Nothing is sent and no dialog
        // or toast appears.
        String code = promotionCode.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            // Locale.ENGLISH keeps the mapping the same on every device. For example, " ab12 "
            // becomes "AB12" even under a Turkish locale, where "i" would otherwise map to a
            // dotted capital.
            code = code.toUpperCase(Locale.ENGLISH);
            showProgress();
            NeolionServiceSupport.getInstance().getUserAction().getDiscount(code,  new WrapperCallback<String>() {
                @Override
                public void onSuccess(String msg, Response response) {
                    Util.startToast(R.string.get_discount_success);
                    updateBalance();
                }

                @Override
                public void onFailed(RetrofitError error, String errMsg) {
                    hideProgress();
                    Util.startToast(errMsg);
                    SMLogger.e("Error", "error", error);
                }
            });
        }
    }

    private void updateBalance() {
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo( new WrapperCallback<User>() {
            @Override
            public void onSuccess(User user, Response response) {
                // A null user leaves the stored user unchanged, but the activity still finishes.
                if (user != null)
                    Config.getInstance().setUser(user);
                activity.finish();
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

    private void showProgress() {
        progressDialog = Util.showProgressDialog(activity, getString(R.string.loading));
        // The user can close the dialog with back while a request runs. A later hideProgress then
        // dismisses a dialog that is already closed, which has no effect.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
