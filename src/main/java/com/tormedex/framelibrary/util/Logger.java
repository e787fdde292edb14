/*
 * Wraps android.util.Log at the error, warning, info and debug levels, passing each message
 * through String.valueOf so that a null message is logged as the text null.
 */
package com.tormedex.framelibrary.util;

import android.util.Log;

/**
 * 日志工具，写入 android.util.Log
 */
public class Logger {

    private static final String TAG = "ezuotang";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Only the error level has a form without a tag; it uses the fixed TAG.
     */
    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
