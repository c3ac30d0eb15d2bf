/*
 * Wraps one DestJobData so it can be passed around as a single event object.
 */
package com.solbevik.mooc.ui.main.dest.event;

import com.solbevik.mooc.ui.main.dest.data.DestJobData;

public class DestActiveEvent {
    private DestJobData data;

    public DestJobData getData() {
        return data;
    }

    public DestActiveEvent(DestJobData data) {
        this.data = data;
    }
}
