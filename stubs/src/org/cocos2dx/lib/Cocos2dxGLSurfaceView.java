/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (org.cocos2dx.lib). The engine and its
 * renderer are not part of this build, so this is a plain black View that keeps the EGL config
 * the game screen asks for.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    /**
     * red, green, blue, alpha, depth and stencil sizes, in bits
     */
    private int[] eglConfig;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize,
                                    int alphaSize, int depthSize, int stencilSize) {
        eglConfig = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
    }
}
