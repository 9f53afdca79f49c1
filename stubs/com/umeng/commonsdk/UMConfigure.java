/*
 * Stand-in for the Umeng SDK (com.umeng.commonsdk), an analytics service that is not rebuilt here.
 * Keeps the settings it is given; nothing is sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean logEnabled;
    private static boolean initialized;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isDebugLog() {
        return logEnabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static boolean getInitStatus() {
        return initialized;
    }

    public static void setProcessEvent(boolean enable) {
    }
}
