/*
 * Holds two private static helpers: one reads a colour through the application context's
 * resources, and the other returns null for any size.
 */
package com.solbevik.mooc.support.widget.tree;

import com.solbevik.mooc.NeolionApplication;

public class ConfigConstants {
    private static int getColor(int rid){
        return NeolionApplication.getAppContext().getResources().getColor(rid );
    }

    private static ImageConfig getConfigff(int size){
        return null;
    }
}
