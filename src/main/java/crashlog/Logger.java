/*
 * Consent-gated front for CrashReporter: init starts crash reporting and sets enabled, and every
 * other method forwards only while enabled is true, so calls made before init are dropped, not
 * queued.
 */
package crashlog;

import android.content.Context;

import app.consent.PrivacyDialogHelper;

public abstract class Logger {

    public static boolean enabled;

    public static void initIfNeeded(Context context) {
        // Without recorded privacy agreement nothing starts and enabled stays false.
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            init(context);
        }
    }

    public static void initDirect(Context context) {
        // Starts reporting without the consent check.
        init(context);
    }

    public static void init(Context context) {
        CrashReporter.initCrashReport(context);
        enabled = true;
    }

    public static void setUserId(String uid) {
        if (enabled) {
            CrashReporter.setUserId(uid);
        }
    }

    public static void reportThrowable(Throwable throwable) {
        if (enabled) {
            CrashReporter.reportThrowable(throwable);
        }
    }

    public static void reportException(String message) {
        if (enabled) {
            CrashReporter.reportException(message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            CrashReporter.debug(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            CrashReporter.error(tag, message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            CrashReporter.errorWithThrowable(tag, message, throwable);
        }
    }
}
