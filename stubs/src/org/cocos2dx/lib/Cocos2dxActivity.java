/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib), in the app's modified
 * form: it extends the app's LearningBaseActivity, asks the subclass for the game path
 * (onSetPath) and its GL view (onCreateView), and holds them in wholeFrame. The engine's native
 * side is the small JNI library built from stubs/jni/cocos_stub.c, loaded here as the real engine
 * loads its own; it calls back onNativeSetPath and onNativeFinish below.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solbevik.mooc.ui.main.level.LearningBaseActivity;

public class Cocos2dxActivity extends LearningBaseActivity {

    private static final String TAG = "Cocos2dxActivity";

    /**
     * Name of the engine's native library (libcocos2djs.so).
     */
    public static final String LIB_NAME = "cocos2djs";

    private static Cocos2dxActivity sContext = null;

    /**
     * What the game was last started with, as the native side received it.
     */
    private static String sGamePath;
    private static String sGameProgress;
    /**
     * The callback id of the last in-game video that ended, as the native side received it.
     */
    private static String sFinishedVideo;

    protected FrameLayout wholeFrame;

    public static Context getContext() {
        return sContext;
    }

    public static String getGamePath() {
        return sGamePath;
    }

    public static String getGameProgress() {
        return sGameProgress;
    }

    public static String getFinishedVideo() {
        return sFinishedVideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary(LIB_NAME);
        sContext = this;
        onSetPath();

        wholeFrame = new FrameLayout(this);
        wholeFrame.addView(onCreateView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(wholeFrame);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sContext == this)
            sContext = null;
    }

    /**
     * Called before the engine starts; subclasses hand the game path to the native side here.
     */
    public void onSetPath() {
        Log.d(TAG, "onSetPath");
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Ends this screen through Activity.finish(), which a subclass's own finish() may not do.
     */
    protected void finishGame() {
        super.finish();
    }

    /**
     * Called by the native side when setPath reaches it.
     */
    public static void onNativeSetPath(String path, String progress) {
        Log.d(TAG, "native path " + path + " progress " + progress);
        sGamePath = path;
        sGameProgress = progress;
    }

    /**
     * Called by the native side when an in-game video has ended (the game goes on from callbackId).
     */
    public static void onNativeVideoFinished(String callbackId) {
        Log.d(TAG, "native video finished " + callbackId);
        sFinishedVideo = callbackId;
    }

    /**
     * Called by the native side when the game ends.
     */
    public static void onNativeFinish() {
        Log.d(TAG, "native finish");
        if (sContext != null)
            sContext.finishGame();
    }
}
