/*
 * Thin wrappers over android.util.Log at the debug, info, verbose and error levels. Each one
 * passes msg through String.valueOf, so a null msg is logged as the text "null".
 */
package com.solbevik.mooc.support.util;

import android.util.Log;

/**
 * 日志工具类，msg 可以为 null
 */
public class SMLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
