/*
 * Binds SetPasswordFragment's button and password field and routes the button's clicks to
 * finishReg. reset clears both fields.
 */
package com.solbevik.mooc.ui.main.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class SetPasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SetPasswordFragment target, Object source) {
    View view;
    // The button is both a field, which the fragment enables and disables, and the click source
    // for finishReg.
    view = finder.findRequiredView(source, R.id.reg_button, "field 'finishButton' and method 'finishReg'");
    target.finishButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.finishReg(p0);
        }
      }
    );
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) view;
  }

  /**
   * Clears only the two field references; the click listener stays on the view.
   */
  public static void reset(SetPasswordFragment target) {
    target.finishButton = null;
    target.password = null;
  }
}
