/* Stand-in for umeng analytics configuration: reports a fixed stand-in version. */
package com.umeng.analytics;

public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
