/* Stand-in for LeanCloud analytics: logs each event, sends nothing. */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {

    private static final String TAG = "AVAnalytics";

    private AVAnalytics() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.d(TAG, "onEvent " + eventId + " label " + label + " count " + count);
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
        Log.d(TAG, "onEventDuration " + eventId + " duration " + duration);
    }
}
