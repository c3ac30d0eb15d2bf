/*
 * Wraps an AlertDialog for buying a course with the balance held in Config. Callers set the amount
 * and course id, then call show, which compares the amount with the balance. With enough balance
 * the button buys through the order service; with too little it opens PurchasePayActivity for the
 * shortfall. On success the local balance is reduced and a PurchaseCourseCallback event is posted
 * on the default EventBus; success and failure both close the dialog and the loading indicator.
 */
package com.solbevik.mooc.ui.main.charge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.custom.LoadingProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * <P/>
 * 课程购买弹窗
 * 注意，该Dialog 在购买成功或失败后会变为不可见，若要再次显示请调用{@link #show()}
 */
public class PurchaseCourseDialog {
  public static final String TAG = "PurchaseFragment";

  @InjectView(R.id.content) protected TextView content;
  private AlertDialog.Builder builder;
  private LoadingProgressDialog loadingProgressDialog;
  private Activity activity;
  private AlertDialog alertDialog;
  /**
   * amount and courseId should be set before show; if they are not set they stay 0.
   */
  private int amount;
  private long courseId;
  private View view;

  public PurchaseCourseDialog(Activity activity) {
    this.activity = activity;

    // The content view is inflated once and reused by every dialog that show creates.
    view = activity.getLayoutInflater().inflate(R.layout.fragment_purchase, null);
    ButterKnife.inject(this, view);

    builder = new AlertDialog.Builder(activity);
    builder.setView(view);

    // The cancel button is added once here and stays on the reused builder for every show.
    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
  }

  /**
   * 购买的金额
   */
  public void setAmount(int amount) {
    this.amount = amount;
  }

  /**
   * 购买的 ID
   */
  public void setCourseId(long courseId) {
    this.courseId = courseId;
  }

  private void purchase() {
    // A new loading dialog is made for each purchase, and the field keeps only the latest one for
    // dismiss.
    loadingProgressDialog = new LoadingProgressDialog(activity);
    loadingProgressDialog.show();

    NeolionServiceSupport.getInstance()
        .getOrderAction()
        .purchase(courseId, new WrapperCallback<String>() {
          @Override
          public void onSuccess(String responseString, Response response) {
            // 购买后，重新设置本地的余额
            int balance = Config.getInstance().getBalance();
            balance -= amount;
            Config.getInstance().setBalance(balance);

            // 通知购买成功
            EventBus.getDefault().post(new PurchaseCourseCallback() {
              // getCourseId reads the dialog's courseId field at the moment it is called, not a
              // value copied when the event was posted.
              @Override public long getCourseId() {
                return courseId;
              }

              @Override public boolean onSuccess() {
                return true;
              }
            });

            dismiss();
          }

          @Override public void onFailed(RetrofitError error, String msg) {
            // A toast appears only when the failure carries a non-empty message.
            if (!TextUtils.isEmpty(msg)) {
              Util.startToast(msg);
            }

            dismiss();

            SMLogger.e(TAG, "error", error);
          }
        });
  }

  public void show() {
    int balance = Config.getInstance().getBalance();

    // A balance equal to the amount counts as enough; with amount 300 and balance 300, the
    // purchase path is taken.
    if (balance >= amount) {
      // 显示购买
      builder.setTitle(R.string.balance_purchase);
      String text =
          activity.getString(R.string.purchase_content, Util.goldPriceFormat(amount), Util.goldPriceFormat(balance));
      content.setText(text);

      // The builder is reused, so setting the positive button replaces the one from an earlier
      // show and the button always matches the current balance.
      builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          purchase();
        }
      });
    } else {
      // 余额不足
      builder.setTitle(R.string.balance_less);
      // The last argument is the shortfall; an amount of 500 with a balance of 200 shows 300.
      String text = activity.getString(R.string.purchase_more_content, Util.goldPriceFormat(amount),
          Util.goldPriceFormat(balance), Util.goldPriceFormat(amount - balance));
      content.setText(text);

      builder.setPositiveButton(R.string.pay, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          // The balance is read again when the button is tapped, so the shortfall passed on uses
          // the latest value in Config.
          int balance = Config.getInstance().getBalance();
          PurchasePayActivity.start(activity, courseId, amount - balance);
        }
      });
    }

    // builder.show() creates a new AlertDialog on every call; the field keeps only the latest for
    // dismiss. The content view still sits in the previous one, so it is taken out first.
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    this.alertDialog = builder.show();
    this.alertDialog.show();
  }

  public void dismiss() {
    // Both checks make dismiss a no-op for a dialog that was never shown or a purchase that was
    // never started.
    if (alertDialog != null) {
      alertDialog.dismiss();
    }

    if (loadingProgressDialog != null) {
      loadingProgressDialog.dismiss();
    }
  }

  /**
   * This is the event posted on the default EventBus after a purchase. Subscribers read the course
   * id and the result, and the only instance posted here reports success.
   */
  public interface PurchaseCourseCallback extends Serializable {
    /**
     * 购买课程的 ID
     */
    long getCourseId();

    /**
     * 购买成功
     */
    boolean onSuccess();
  }
}
