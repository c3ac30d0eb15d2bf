/*
 * Binds the nine views that AccountInfoFragment reads from its inflated layout onto that
 * fragment's fields, and clears them again. inject looks up each id through the ButterKnife
 * finder, which requires the view to exist, then casts it to the field's declared type. reset sets
 * every one of those fields to null, so the fragment keeps no view references after it runs.
 */
package com.solbevik.mooc.ui.main.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class AccountInfoFragment$$ViewInjector {
  /**
   * Each lookup passes a description naming the target field, so a missing view is reported by
   * field name. A view of the wrong class fails at the cast that follows.
   */
  public static void inject(ButterKnife.Finder finder, final AccountInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_qq, "field 'iconQQ'");
    target.iconQQ = (TextView) view;
    view = finder.findRequiredView(source, R.id.nickname_qq, "field 'nicknameQQ'");
    target.nicknameQQ = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_weixin, "field 'iconWeixin'");
    target.iconWeixin = (TextView) view;
    view = finder.findRequiredView(source, R.id.nickname_weixin, "field 'nicknameWeixin'");
    target.nicknameWeixin = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_weibo, "field 'iconWeibo'");
    target.iconWeibo = (TextView) view;
    view = finder.findRequiredView(source, R.id.nickname_weibo, "field 'nicknameWeibo'");
    target.nicknameWeibo = (TextView) view;
    view = finder.findRequiredView(source, R.id.mobile, "field 'mobile'");
    target.mobile = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_password_bar, "field 'newPasswordBar'");
    target.newPasswordBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mobile_bar, "field 'mobileBar'");
    target.mobileBar = (LinearLayout) view;
  }

  /**
   * Clears exactly the fields that inject set, in the same order.
   */
  public static void reset(AccountInfoFragment target) {
    target.iconQQ = null;
    target.nicknameQQ = null;
    target.iconWeixin = null;
    target.nicknameWeixin = null;
    target.iconWeibo = null;
    target.nicknameWeibo = null;
    target.mobile = null;
    target.newPasswordBar = null;
    target.mobileBar = null;
  }
}
