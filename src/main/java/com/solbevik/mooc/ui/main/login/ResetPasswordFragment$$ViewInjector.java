/*
 * Binds ResetPasswordFragment's two password fields and submit button by id, failing through
 * findRequiredView when any is absent. It sets a debouncing listener that forwards submit taps to
 * the fragment's submit method; reset nulls all three fields.
 */
package com.solbevik.mooc.ui.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class ResetPasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ResetPasswordFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_password, "field 'newPassword'");
    target.newPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.new_password_repeat, "field 'newPasswordRepeat'");
    target.newPasswordRepeat = (EditText) view;
    // Field and click method share the name submit, which the description string covers.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submit'");
    target.submit = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
  }

  public static void reset(ResetPasswordFragment target) {
    target.newPassword = null;
    target.newPasswordRepeat = null;
    target.submit = null;
  }
}
