/*
 * Stand-in for Vitamio's LibsChecker (io.vov.vitamio). The Vitamio decoder libraries are not part
 * of this build, so the check always answers false and SupportMediaPlayer falls back to the
 * platform player. The real SDK is only used on Android 3.0 (API 11) and older.
 */
package io.vov.vitamio;

import android.app.Activity;
import android.util.Log;

public class LibsChecker {

    private static final String TAG = "LibsChecker";

    private LibsChecker() {
    }

    /**
     * @return false: the decoder libraries are absent
     */
    public static boolean checkVitamioLibs(Activity ctx) {
        Log.d(TAG, "Vitamio decoder libraries are not available");
        return false;
    }
}
