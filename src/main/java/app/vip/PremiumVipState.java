/*
 * Premium VIP state over the profile manager. isActive needs the flag set and a due time later
 * than server time, and updateState writes only when the due time or the flag changed.
 */
package app.vip;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import jd.TimestampSync;

public abstract class PremiumVipState {
    public static boolean isActive() {
        return JTProfileManager.getInstance().isPremiumActive()
                && JTProfileManager.getInstance().getPremiumDue()
                > TimestampSync.INSTANCE.getServerTime2();
    }

    public static void updateState(long timestamp, boolean active) {
        if (timestamp != JTProfileManager.getInstance().getPremiumDue()
                || active != JTProfileManager.getInstance().isPremiumActive()) {
            JTProfileManager.getInstance().setPremiumActive(active);
            JTProfileManager.getInstance().setPremiumDue(timestamp);
        }
    }
}
