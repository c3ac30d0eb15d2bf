/* Stand-in for umeng update's config: only the debug switch (more logging). */
package com.umeng.update;

public class UpdateConfig {

    private static boolean debug;

    private UpdateConfig() {
    }

    public static void setDebug(boolean debug) {
        UpdateConfig.debug = debug;
    }

    static boolean isDebug() {
        return debug;
    }
}
