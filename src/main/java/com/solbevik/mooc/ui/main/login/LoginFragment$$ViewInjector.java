/*
 * Binds LoginFragment's widgets from a view hierarchy. inject looks up each required view by id
 * through the Finder, casts it into the matching field, and attaches debouncing click listeners
 * that forward to the fragment's handlers. reset later clears those fields. inject must run before
 * any of these fields is read.
 */
package com.solbevik.mooc.ui.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class LoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginFragment target, Object source) {
    View view;
    // The description string goes into findRequiredView's exception when the id is absent, so a
    // missing view fails fast instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.mobile, "field 'mobile'");
    target.mobile = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_button, "field 'submit' and method 'login'");
    target.submit = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.login(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.icon_weixin, "field 'iconWeixin' and method 'otherLogin'");
    target.iconWeixin = (TextView) view;
    // All three platform icons share the otherLogin handler, which tells them apart by the clicked
    // view's id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.otherLogin(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.icon_qq, "field 'iconQQ' and method 'otherLogin'");
    target.iconQQ = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.otherLogin(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.icon_weibo, "field 'iconWeibo' and method 'otherLogin'");
    target.iconWeibo = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.otherLogin(p0);
        }
      });
    // The forgot-password view is only given a listener and is kept in no field, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.forgot_password, "method 'findPasswrod'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.findPasswrod(p0);
        }
      });
  }

  /**
   * Clears the field references only; the listeners set in inject stay attached to the views.
   */
  public static void reset(LoginFragment target) {
    target.mobile = null;
    target.password = null;
    target.submit = null;
    target.iconWeixin = null;
    target.iconQQ = null;
    target.iconWeibo = null;
  }
}
