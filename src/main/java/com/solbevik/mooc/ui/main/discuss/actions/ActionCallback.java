/*
 * Callback reporting only whether an asynchronous action succeeded or failed.
 */
package com.solbevik.mooc.ui.main.discuss.actions;

public interface ActionCallback {
    void onSuccess();

    void onFailure();
}
