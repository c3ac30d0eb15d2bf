/*
 * Binds ChangePasswordFragment to its layout. inject finds the two password fields and the submit
 * button by id and stores them in the fragment, failing with the field's description if any one is
 * missing. reset sets the same three fields back to null.
 */
package com.solbevik.mooc.ui.main.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class ChangePasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, com.solbevik.mooc.ui.main.user.ChangePasswordFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_password, "field 'oldPassword'");
    target.oldPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.new_password, "field 'newPassword'");
    target.newPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.ok, "field 'submit'");
    target.submit = (Button) view;
  }

  public static void reset(com.solbevik.mooc.ui.main.user.ChangePasswordFragment target) {
    target.oldPassword = null;
    target.newPassword = null;
    target.submit = null;
  }
}
