package app.profile;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.group.GroupTasks;

import jd.TimestampSync;

public final class ProfileHelper {
    public static final ProfileHelper INSTANCE = new ProfileHelper();

    /**
     * Active only when the flag is set and the stored due time is later than the server time.
     */
    public final boolean isVipActive() {
        boolean hasFamilyGroup = JTProfileManager.getInstance().isMyFamilyActive();
        return hasFamilyGroup && JTProfileManager.getInstance().getMyFamilyDue() > TimestampSync.instance.getServerTime2();
    }

    public final boolean isFreeTrialActive() {
        return JTProfileManager.getInstance().getFamilyMemberDue() > TimestampSync.instance.getServerTime2();
    }

    public final boolean isAnyActive() {
        return isVipActive() || isFreeTrialActive();
    }

    /**
     * Only moves the due time forward; an equal or earlier value is ignored.
     */
    public final void extendFreeTrial(long dueTimestamp) {
        if (dueTimestamp > JTProfileManager.getInstance().getFamilyMemberDue()) {
            JTProfileManager.getInstance().setFamilyMemberDue(dueTimestamp);
        }
    }

    /**
     * A non-positive lastDue always resets; otherwise the reset happens only if the stored due
     * still equals lastDue, so a later extension is kept.
     */
    public final void clearFreeTrial(long lastDue) {
        boolean shouldReset = lastDue <= 0
                || lastDue == JTProfileManager.getInstance().getFamilyMemberDue();
        if (shouldReset) {
            JTProfileManager.getInstance().setFamilyMemberDue(0);
            GroupTasks.refreshAllFamilyGroups().subscribe();
        }
    }

    /**
     * Writes and the refresh happen only when a stored value differs, so repeating a call with the
     * same arguments does nothing.
     */
    public final void setVip(long groupId, boolean isVip) {
        boolean groupChanged = groupId != JTProfileManager.getInstance().getMyFamilyDue();
        if (groupChanged || isVip != JTProfileManager.getInstance().isMyFamilyActive()) {
            JTProfileManager.getInstance().setMyFamilyActive(isVip);
            JTProfileManager.getInstance().setMyFamilyDue(groupId);
            GroupTasks.refreshGroupFlow(groupId).subscribe();
        }
    }
}
