/*
 * Connects BindingMobileFragment to its inflated layout. inject looks up five views by id, stores
 * each one in the matching field and gives the two buttons click listeners that forward to the
 * fragment's handlers. reset clears the same fields so the fragment drops its view references.
 */
package com.solbevik.mooc.ui.main.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class BindingMobileFragment$$ViewInjector {
  /**
   * source is the view tree to search, and target is final so the anonymous listeners can call
   * back into it; each lookup fails, quoting the given description, if its id is absent.
   */
  public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.main.user.BindingMobileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.get_validate_code, "field 'getValidateCodeButton' and method 'requestValidateCode'");
    target.getValidateCodeButton = (Button) view;
    // The debouncing listener filters out rapid repeat clicks before calling the fragment's
    // handler.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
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
          android.view.View p0
        ) {
          target.showNext(p0);
        }
      });
  }

  /**
   * Must clear every field that inject sets; a view added there needs a matching null here.
   */
  public static void reset(com.solbevik.mooc.ui.main.user.BindingMobileFragment target) {
    target.title = null;
    target.getValidateCodeButton = null;
    target.mobile = null;
    target.validateCode = null;
    target.nextButton = null;
  }
}
