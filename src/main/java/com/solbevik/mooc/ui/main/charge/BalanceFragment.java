/*
 * Shows the wallet screen: the balance held in Config, formatted as a price, plus a balance row
 * that opens the bill list through ActivityBridge and a charge button that starts
 * RechargeActivity. The text is filled when the view is created and filled again on every resume,
 * so a balance changed elsewhere in Config appears when the user comes back.
 */
package com.solbevik.mooc.ui.main.charge;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.umeng.analytics.MobclickAgent;

/**
 * 账户信息
 */
public class BalanceFragment extends Fragment {
  private static final String TAG = "BalanceFragment";
  @InjectView(R.id.balance) protected LinearLayout balance;
  @InjectView(R.id.balance_text) protected TextView balanceText;
  private AppCompatActivity activity;

  public static Fragment newInstance() {
    Fragment fragment = new BalanceFragment();

    return fragment;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    // activity is set only for AppCompat hosts, because setting the title needs the support action
    // bar.
    if (activity instanceof AppCompatActivity) {
      this.activity = (AppCompatActivity) activity;

      this.activity.getSupportActionBar().setTitle(R.string.wallet);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_balance, null);

    ButterKnife.inject(this, view);

    // The Config balance is turned into an int, formatted by Util.goldPriceFormat and placed into
    // the price_text string.
    balanceText.setText(
        activity.getString(R.string.price_text, Util.goldPriceFormat(Config.getInstance().getBalance().intValue())));

    return view;
  }

  @OnClick({ R.id.balance, R.id.charge }) public void viewClick(View view) {
    switch (view.getId()) {
      case R.id.balance:
        // ActivityBridge picks the screen to open from the name "BillFragment".
        ActivityBridge.start(activity, "BillFragment");
        break;
      case R.id.charge:
        // The charge button hands the top-up flow to RechargeActivity; the new balance is picked
        // up again in onResume.
        RechargeActivity.start(activity);
        break;
    }
  }

  @Override public void onResume() {
    super.onResume();

    // The null check skips the refresh when the views are not bound. post delays setting the text
    // until the view's queue runs, reading the balance from Config at that moment.
    if (balanceText != null) {
      balanceText.post(new Runnable() {
        @Override public void run() {
          String price =
              activity.getString(R.string.price_text, Util.goldPriceFormat(Config.getInstance().getBalance().intValue()));
          balanceText.setText(price);
        }
      });
    }

    MobclickAgent.onPageStart(TAG);
  }

  @Override public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
  }
}
