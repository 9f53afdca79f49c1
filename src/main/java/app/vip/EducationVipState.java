/*
 * Reads and stores the education VIP state held by the profile manager.
 */
package app.vip;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import jd.TimestampSync;

public abstract class EducationVipState {
    public static boolean isActive() {
        // Active only when the flag is set and the due time is strictly after the synced server
        // time. For example, due 1000 with server time 1000 counts as expired.
        return JTProfileManager.getInstance().isEducationActive()
                && JTProfileManager.getInstance().getEducationDue()
                > TimestampSync.INSTANCE.getServerTime2();
    }

    public static void updateState(long timestamp, boolean active) {
        if (timestamp != JTProfileManager.getInstance().getEducationDue()
                || active != JTProfileManager.getInstance().isEducationActive()) {
            JTProfileManager.getInstance().setEducationActive(active);
            JTProfileManager.getInstance().setEducationDue(timestamp);
        }
    }
}
