/*
 * Stand-in for Bugly (com.tencent.bugly.crashreport), a crash-report service that is not rebuilt here.
 * Writes to the platform log.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
