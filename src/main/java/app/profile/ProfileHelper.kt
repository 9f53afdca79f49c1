package app.profile

import com.zenrimex.cyvabex.profile.JTProfileManager

import app.group.GroupTasks

import jd.TimestampSync

object ProfileHelper {

    /**
     * Active only when the flag is set and the stored due time is later than the server time.
     */
    fun isVipActive(): Boolean {
        val hasFamilyGroup = JTProfileManager.getInstance().isMyFamilyActive()
        return hasFamilyGroup && JTProfileManager.getInstance().getMyFamilyDue() > TimestampSync.instance.getServerTime2()
    }

    fun isFreeTrialActive(): Boolean {
        return JTProfileManager.getInstance().getFamilyMemberDue() > TimestampSync.instance.getServerTime2()
    }

    /** [isVipActive] as the property that the benefit factory reads. */
    val isVipActive: Boolean
        @JvmName("getVipActive") get() = isVipActive()

    fun isAnyActive(): Boolean {
        return isVipActive() || isFreeTrialActive()
    }

    /** Family VIP of one's own, under the name that the benefits screen reads. */
    fun hasFamilyVip(): Boolean = isVipActive()

    /** The family features are open: own family VIP or a family member's free trial. */
    fun isFamilyAvailable(): Boolean = isAnyActive()

    /**
     * Only moves the due time forward; an equal or earlier value is ignored.
     */
    fun extendFreeTrial(dueTimestamp: Long) {
        if (dueTimestamp > JTProfileManager.getInstance().getFamilyMemberDue()) {
            JTProfileManager.getInstance().setFamilyMemberDue(dueTimestamp)
        }
    }

    /**
     * A non-positive lastDue always resets; otherwise the reset happens only if the stored due
     * still equals lastDue, so a later extension is kept.
     */
    fun clearFreeTrial(lastDue: Long) {
        val shouldReset = lastDue <= 0
                || lastDue == JTProfileManager.getInstance().getFamilyMemberDue()
        if (shouldReset) {
            JTProfileManager.getInstance().setFamilyMemberDue(0)
            GroupTasks.refreshAllFamilyGroups().subscribe()
        }
    }

    /**
     * Writes and the refresh happen only when a stored value differs, so repeating a call with the
     * same arguments does nothing.
     */
    fun setVip(groupId: Long, isVip: Boolean) {
        val groupChanged = groupId != JTProfileManager.getInstance().getMyFamilyDue()
        if (groupChanged || isVip != JTProfileManager.getInstance().isMyFamilyActive()) {
            JTProfileManager.getInstance().setMyFamilyActive(isVip)
            JTProfileManager.getInstance().setMyFamilyDue(groupId)
            GroupTasks.refreshGroupFlow(groupId).subscribe()
        }
    }
}
