/*
 * Progress dialog with a setMessage overload that takes a string resource id and resolves it
 * through the dialog's context.
 */
package com.solbevik.mooc.ui.custom;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的进度对话框
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }
}
