/*
 * Wraps one DestJobData, the selected one, so it can be sent as a single event object.
 */
package com.solbevik.mooc.ui.main.dest.event;

import com.solbevik.mooc.ui.main.dest.data.DestJobData;

public class DestJobSelectEvent {
    private DestJobData selected;

    public DestJobData getSelected() {
        return selected;
    }

    public DestJobSelectEvent(DestJobData selected) {
        this.selected = selected;
    }
}
