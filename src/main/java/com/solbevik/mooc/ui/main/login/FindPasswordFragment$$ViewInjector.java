/*
 * Looks up the mobile and code inputs and the two buttons in the given source by id, stores them
 * in the fragment's fields, and routes taps on the two buttons to the fragment's code-request and
 * password-reset methods. inject must run before the fragment touches those fields, and reset
 * drops the fragment's references to the views afterwards.
 */
package com.solbevik.mooc.ui.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solbevik.mooc.R;

public class FindPasswordFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final FindPasswordFragment target, Object source) {
        View view;
        // findRequiredView fails with this description text if the id is missing from the source,
        // so a layout lacking any of these ids stops injection.
        view = finder.findRequiredView(source, R.id.mobile, "field 'mobileText'");
        target.mobileText = (EditText) view;
        view = finder.findRequiredView(source, R.id.validate_code, "field 'validateCodeText'");
        target.validateCodeText = (EditText) view;
        view = finder.findRequiredView(source, R.id.get_validate_code, "field 'getValidateCodeButton' and method 'requestValidateCode'");
        target.getValidateCodeButton = (Button) view;
        // DebouncingOnClickListener ignores taps that arrive before the previous one has been
        // handled, so a quick double tap fires one request.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.requestValidateCode(p0);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.next, "field 'nextButton' and method 'resetPassword'");
        target.nextButton = (Button) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0) {
                        target.resetPassword(p0);
                    }
                });
    }

    /**
     * Only the fragment's references are cleared; the click listeners stay set on the views.
     */
    public static void reset(FindPasswordFragment target) {
        target.mobileText = null;
        target.validateCodeText = null;
        target.getValidateCodeButton = null;
        target.nextButton = null;
    }
}
