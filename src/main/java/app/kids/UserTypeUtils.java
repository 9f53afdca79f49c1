package app.kids;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.util2.StoreChannel;
import jd.TimestampSync;

/**
 * The kids build's premium state, kept in the profile like the other VIP states: active only with
 * the flag set and a due time later than the server time.
 */
public abstract class UserTypeUtils {

    public static boolean isKidsPremium() {
        return StoreChannel.isKidsMode()
                && JTProfileManager.getInstance().isKidsVipActive()
                && JTProfileManager.getInstance().getKidsVipDue() > TimestampSync.INSTANCE.getServerTime2();
    }

    public static boolean isKidsVip() {
        return isKidsPremium();
    }

    /** An account that has held kids premium before (a due time was ever saved), active or not. */
    public static boolean isOldUser() {
        return JTProfileManager.getInstance().getKidsVipDue() > 0;
    }

    /** A kids account without premium has the restricted feature set. */
    public static boolean isRestricted() {
        return StoreChannel.isKidsMode() && !isKidsPremium();
    }

    /** Writes only what changed. */
    public static void saveKidsPremiumState(long dueTime, boolean active) {
        JTProfileManager manager = JTProfileManager.getInstance();
        if (dueTime != manager.getKidsVipDue()) {
            manager.setKidsVipDue(dueTime);
        }
        if (active != manager.isKidsVipActive()) {
            manager.setKidsVipActive(active);
        }
    }

    public static void updateKidsPremium(long dueTime, boolean active) {
        saveKidsPremiumState(dueTime, active);
    }
}
