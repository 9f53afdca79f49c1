/*
 * Reads and stores the Plus VIP flag and due time held by the profile manager.
 */
package app.vip;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import jd.TimestampSync;

public abstract class PlusVipState {
    public static boolean isActive() {
        return JTProfileManager.getInstance().isPlusActive()
                && JTProfileManager.getInstance().getPlusDue()
                > TimestampSync.INSTANCE.getServerTime2();
    }

    public static void updateState(long timestamp, boolean active) {
        // Writes both values when either differs from the stored one, and skips all writes when
        // both already match.
        if (timestamp != JTProfileManager.getInstance().getPlusDue()
                || active != JTProfileManager.getInstance().isPlusActive()) {
            JTProfileManager.getInstance().setPlusDue(timestamp);
            JTProfileManager.getInstance().setPlusActive(active);
        }
    }
}
