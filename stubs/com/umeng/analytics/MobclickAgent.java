/*
 * Stand-in for the Umeng SDK (com.umeng.analytics), an analytics service that is not rebuilt here.
 * Events are written to the debug log only; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "event " + eventId + " " + map);
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
