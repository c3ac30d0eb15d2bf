/*
 * Callback that a list host implements to load its next page.
 */
package com.solbevik.mooc.ui.event;

public interface LoadNextPageEvent {
    void loadNextPage();
}
