/*
 * Callback a view holder fires when its last item becomes visible.
 */
package com.solbevik.mooc.ui.event;

public interface ViewHolderListener {
    void onLastItemVisible();
}
