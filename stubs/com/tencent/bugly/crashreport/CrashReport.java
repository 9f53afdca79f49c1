/*
 * Stand-in for Bugly (com.tencent.bugly.crashreport), a crash-report service that is not rebuilt here.
 * Nothing is uploaded. initCrashReport does the local part: an uncaught exception is handed to the
 * strategy's CrashHandleCallback (type, message and stack) before the earlier handler gets it.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String userId;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        final CrashHandleCallback callback = strategy == null ? null : strategy.crashHandleCallback;
        // Without a crash callback nothing is set up at all, whereas Bugly itself captures and
        // reports crashes whatever the strategy holds.
        if (callback == null) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                StringWriter stack = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stack));
                // The map this returns is dropped, and onCrashHandleStart2GetExtraDatas is never
                // called, whereas Bugly adds both to the crash report it uploads.
                callback.onCrashHandleStart(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, throwable.getClass().getName(),
                        String.valueOf(throwable.getMessage()), stack.toString());
            } catch (Throwable ignored) {
                // the crash goes on to the earlier handler regardless
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void postCatchedException(Throwable throwable) {
        // This is only written to the local log as a warning, whereas Bugly reports a caught
        // exception to its service.
        Log.w(TAG, "caught exception", throwable);
    }

    public static class UserStrategy {
        private CrashHandleCallback crashHandleCallback;
        private String deviceID;
        private String appPackageName;
        private String appVersion;
        private String appChannel;

        public UserStrategy(Context context) {
        }

        public UserStrategy setDeviceID(String deviceID) {
            this.deviceID = deviceID;
            return this;
        }

        public UserStrategy setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
            return this;
        }

        public CrashHandleCallback getCrashHandleCallback() {
            return crashHandleCallback;
        }
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;
        public static final int CRASHTYPE_JAVA_CATCH = 1;
        public static final int CRASHTYPE_NATIVE = 2;

        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
