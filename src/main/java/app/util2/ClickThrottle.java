/*
 * Rejects a second click within one second of the last accepted click, using one window shared by
 * all callers.
 */
package app.util2;

import android.os.SystemClock;

public abstract class ClickThrottle {
    public static long lastClickTime;

    public static boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks leave lastClickTime unchanged, so clicks at 0, 600 and 1100 ms are
        // accepted, rejected and accepted.
        if (now - lastClickTime < 1000L) return true;
        lastClickTime = now;
        return false;
    }
}
