/*
 * Shows a dialog with one text field plus cancel and submit buttons, and reports what was typed to
 * a listener. newInstance packs title, hint, type and default value into the arguments bundle.
 * onCreate reads the title and onCreateDialog applies it, while onViewCreated binds the views and
 * applies type, hint and default text. setInputFinishEvent must be called before submit is
 * pressed, or the input reaches no one. Either button dismisses the dialog.
 */
package com.solbevik.mooc.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;

public class InputDialogFragment extends DialogFragment {

    /**
     * TYPE_INTEGER switches the field to numeric input and adds an int callback on submit.
     * TYPE_STRING keeps the layout's own input type.
     */
    public enum InputDialogType {
        TYPE_INTEGER, TYPE_STRING
    }

    private static final String TITLE = "title";
    private static final String HINT = "hint";
    private static final String TYPE = "type";
    private static final String DEFAULT_VALUE = "default_value";

    private InputDialogType inputType;
    private InputFinishEvent inputFinishEvent;
    private String title;
    @InjectView(R.id.edit_text)
    protected EditText editText;
    @InjectView(R.id.cancel)
    protected Button cancel;
    @InjectView(R.id.submit)
    protected Button submit;

    /**
     * The type is stored by its enum name so valueOf can restore it in onViewCreated. editTextType
     * must not be null, since toString is called on it.
     */
    public static InputDialogFragment newInstance(String dialogTitle, String editTextHint, InputDialogType editTextType, String defaultValue) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, dialogTitle);
        args.putString(HINT, editTextHint);
        args.putString(TYPE, editTextType.toString());
        args.putString(DEFAULT_VALUE, defaultValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent; the dialog built in onCreateDialog hosts it.
        return inflater.inflate(R.layout.fragment_input_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first, because every step below writes to editText.
        ButterKnife.inject(this, view);

        // newInstance puts all four keys, so these checks only matter for a fragment built some
        // other way.
        if (getArguments().containsKey(TYPE)) {
            inputType = InputDialogType.valueOf(getArguments().getString(TYPE));
            switch (inputType) {
                case TYPE_INTEGER:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                default:
                    break;
            }
        }
        if (getArguments().containsKey(HINT)) {
            editText.setHint(getArguments().getString(HINT));
        }

        if (getArguments().containsKey(DEFAULT_VALUE)) {
            editText.setText(getArguments().getString(DEFAULT_VALUE));
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A null or empty title leaves the dialog's default title in place.
        if (!TextUtils.isEmpty(title))
            dialog.setTitle(title);
        return dialog;
    }

    @OnClick({R.id.submit, R.id.cancel})
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                break;
            case R.id.submit:
                // Without a listener, submit just closes the dialog. For TYPE_INTEGER the int
                // callback follows the String one, so an integer dialog fires two callbacks. Text
                // that fails to parse, such as an empty field or "12a", is logged and sent as 0.
                if (inputFinishEvent != null) {
                    // Always call String.class method
                    inputFinishEvent.onFinish(editText.getText().toString());
                    // case Integer.class method
                    if (inputType != null && inputType == InputDialogType.TYPE_INTEGER) {
                        int value = 0;
                        try {
                            value = Integer.valueOf(editText.getText().toString());
                        } catch (NumberFormatException e) {
                            SMLogger.e("ConvertToInt", "error", e);
                        }
                        inputFinishEvent.onFinish(value);
                    }
                }
                break;
        }
        // Reached by both buttons, so cancel only closes the dialog.
        dismiss();
    }

    public void setInputFinishEvent(InputFinishEvent inputFinishEvent) {
        this.inputFinishEvent = inputFinishEvent;
    }
}
