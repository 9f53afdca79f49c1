/*
 * Static helpers that write to Android's Log under a fixed or caller-given tag. Every method does
 * nothing while DEBUG is false, and null or empty messages are never logged because
 * TextUtils.isEmpty treats both as empty.
 */
package app.proxycache;

import android.text.TextUtils;
import android.util.Log;

public abstract class ProxyLog {
    private static final String TAG = "HttpProxyCacheDebuger";
    /**
     * Public and mutable, so callers can silence all output at runtime.
     */
    public static boolean DEBUG = true;

    public static void logError(String msg) {
        boolean isDebug = DEBUG;
        if (isDebug) {
            boolean isEmpty = TextUtils.isEmpty(msg);
            if (isEmpty) {
            } else {
                Log.e(TAG, msg);
            }
        }
    }

    public static void logException(String msg, Exception e) {
        boolean isDebug = DEBUG;
        if (isDebug) {
            boolean isEmpty = TextUtils.isEmpty(msg);
            if (!isEmpty) {
                Log.e(TAG, msg);
            }
            // The stack trace is printed even when the message is empty; a null exception throws
            // NullPointerException here while DEBUG is true.
            e.printStackTrace();
        }
    }

    public static void logErrorTag(String tag, String msg) {
        boolean isDebug = DEBUG;
        if (isDebug) {
            boolean isEmpty = TextUtils.isEmpty(msg);
            if (isEmpty) {
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public static void logInfo(String msg) {
        logInfoTag(TAG, msg);
    }

    public static void logInfoTag(String tag, String msg) {
        boolean isDebug = DEBUG;
        if (isDebug) {
            if (msg != null) {
                boolean isEmpty = TextUtils.isEmpty(msg);
                if (!isEmpty) {
                    Log.i(tag, msg);
                }
            }
        }
    }

    public static void logWarning(String msg) {
        logWarningTag(TAG, msg);
    }

    public static void logWarningTag(String tag, String msg) {
        boolean isDebug = DEBUG;
        if (isDebug) {
            if (msg != null) {
                boolean isEmpty = TextUtils.isEmpty(msg);
                if (!isEmpty) {
                    Log.w(tag, msg);
                }
            }
        }
    }
}
