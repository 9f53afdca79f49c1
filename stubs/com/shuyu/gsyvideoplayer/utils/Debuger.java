/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve.  Debug log.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static boolean debug = false;

    public static void enable() {
        debug = true;
    }

    public static void disable() {
        debug = false;
    }

    public static void printfLog(String log) {
        if (debug && log != null) {
            Log.i(TAG, log);
        }
    }

    public static void printfError(String log) {
        if (log != null) {
            Log.e(TAG, log);
        }
    }
}
