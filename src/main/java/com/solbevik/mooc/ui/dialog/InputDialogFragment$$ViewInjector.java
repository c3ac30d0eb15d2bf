/*
 * Binds an InputDialogFragment's views and click handlers. inject looks up the edit text and both
 * buttons in the given source by id and stores them in the target's fields. It sends clicks on
 * either button to the same onButtonClick, and reset clears the three fields again. Each lookup is
 * required, so a layout lacking any of the three ids fails inside findRequiredView instead of
 * leaving a field null.
 */
package com.solbevik.mooc.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class InputDialogFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.solbevik.mooc.ui.dialog.InputDialogFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edit_text, "field 'editText'");
        target.editText = (android.widget.EditText) view;
        view = finder.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onButtonClick'");
        target.cancel = (android.widget.Button) view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onButtonClick'");
        target.submit = (android.widget.Button) view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onButtonClick(p0);
            }
        });
    }

    public static void reset(com.solbevik.mooc.ui.dialog.InputDialogFragment target) {
        target.editText = null;
        target.cancel = null;
        target.submit = null;
    }
}
