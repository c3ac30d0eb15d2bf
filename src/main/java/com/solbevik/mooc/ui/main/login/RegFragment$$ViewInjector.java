/*
 * Binds RegFragment's views from its inflated layout and wires its two buttons to fragment
 * methods. inject looks up each view by id with findRequiredView, which fails with the given
 * description if the view is absent. It casts each view into the fragment's field and sets a
 * debouncing click listener on the get-code and next buttons. reset sets every bound field back to
 * null.
 */
package com.solbevik.mooc.ui.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class RegFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.get_validate_code, "field 'getValidateCodeButton' and method 'requestValidateCode'");
    target.getValidateCodeButton = (Button) view;
    // Each tap reaches requestValidateCode with the tapped view, forwarded from the debouncing
    // listener's doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.requestValidateCode(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mobile, "field 'mobile'");
    target.mobile = (EditText) view;
    view = finder.findRequiredView(source, R.id.validate_code, "field 'validateCode'");
    target.validateCode = (EditText) view;
    view = finder.findRequiredView(source, R.id.next, "field 'nextButton' and method 'showNext'");
    target.nextButton = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showNext(p0);
        }
      });
  }

  public static void reset(RegFragment target) {
    target.title = null;
    target.getValidateCodeButton = null;
    target.mobile = null;
    target.validateCode = null;
    target.nextButton = null;
  }
}
