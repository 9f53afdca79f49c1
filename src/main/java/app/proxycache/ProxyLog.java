/*
 * Static logging helpers that write to Android's Log under a fixed default tag or a tag the caller
 * gives, all gated by the mutable DEBUG flag.
 */
package app.proxycache;

import android.text.TextUtils;
import android.util.Log;

public abstract class ProxyLog {
    private static final String TAG = "HttpProxyCacheDebuger";
    public static boolean DEBUG = true;

    /**
     * Error messages that are null or empty are dropped rather than logged.
     */
    public static void logError(String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(TAG, msg);
            }
        }
    }

    /**
     * The stack trace is printed even when msg is null or empty, as long as DEBUG is on.
     */
    public static void logException(String msg, Exception e) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(TAG, msg);
            }
            e.printStackTrace();
        }
    }

    public static void logErrorTag(String tag, String msg) {
        if (DEBUG) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }
        }
    }

    public static void logInfo(String msg) {
        logInfoTag(TAG, msg);
    }

    public static void logInfoTag(String tag, String msg) {
        if (DEBUG) {
            // Null and empty messages are both skipped, so nothing reaches Log.i for them.
            if (msg != null) {
                if (!TextUtils.isEmpty(msg)) {
                    Log.i(tag, msg);
                }
            }
        }
    }

    public static void logWarning(String msg) {
        logWarningTag(TAG, msg);
    }

    public static void logWarningTag(String tag, String msg) {
        if (DEBUG) {
            if (msg != null) {
                if (!TextUtils.isEmpty(msg)) {
                    Log.w(tag, msg);
                }
            }
        }
    }
}
