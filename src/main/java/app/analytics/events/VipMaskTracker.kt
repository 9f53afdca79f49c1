/*
 * Encodes the user's active subscriptions and out-call packages as one integer bit mask and
 * publishes it as the vipType user property. buildVipMask reads each flag from JTProfileManager,
 * filters the out-call list with SecondPhoneVipUtils.isActiveOutCall, and ORs in one bit for each
 * recognized vipType. trackVipType rebuilds the mask on every call.
 */
package app.analytics.events

import app.secondphone.SecondPhoneVipUtils
import app.util2.LogUtil
import com.zenrimex.cyvabex.http.model.OutCallBean
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.VipType

object VipMaskTracker {
    // Builds a bit mask with one bit per active subscription and active out-call package.
    @JvmStatic
    fun buildVipMask(): String {
        val vipMask: JTProfileManager = JTProfileManager.getInstance()
        var myVipMask = 0
        // Plain assignment works here because the mask is still 0; every later flag is ORed in.
        if (vipMask.isPremiumActive()) {
            myVipMask = 1
        }
        if (vipMask.isPlusActive()) {
            myVipMask = myVipMask or 0x2
        }
        if (vipMask.isKidsVipActive()) {
            myVipMask = myVipMask or 0x4
        }
        if (vipMask.isMyFamilyActive()) {
            myVipMask = myVipMask or 0x8
        }
        if (vipMask.isEducationActive()) {
            myVipMask = myVipMask or 0x10
        }
        if (vipMask.isParentOutCallActive()) {
            myVipMask = myVipMask or 0x80
        }
        val list = vipMask.getOutCallList()
        val outCallList: ArrayList<OutCallBean> = ArrayList()
        for (outCall in list) {
            if (SecondPhoneVipUtils.isActiveOutCall(outCall)) {
                outCallList.add(outCall)
            }
        }
        // Each recognized vipType maps to its own bit. An unrecognized or null vipType leaves bit
        // at 0 and changes nothing, two active packages of one type set the same bit, and the
        // highest bit, 0x200000, still fits in a positive Int.
        for (outCall in outCallList) {
            val vipType: String? = outCall.vipType
            var bit = 0
            if (vipType == VipType.OutCall500.value) {
                bit = 0x20
            } else if (vipType == VipType.OutCall1000.value) {
                bit = 0x40
            } else if (vipType == VipType.OutCall500us.value) {
                bit = 0x100
            } else if (vipType == VipType.OutCall400in.value) {
                bit = 0x200
            } else if (vipType == VipType.OutCall30ye.value) {
                bit = 0x400
            } else if (vipType == VipType.OutCall30eg.value) {
                bit = 0x800
            } else if (vipType == VipType.OutCall100sa.value) {
                bit = 0x1000
            } else if (vipType == VipType.OutCall30ss.value) {
                bit = 0x2000
            } else if (vipType == VipType.OutCall200gb.value) {
                bit = 0x4000
            } else if (vipType == VipType.OutCall60ma.value) {
                bit = 0x8000
            } else if (vipType == VipType.OutCall60np.value) {
                bit = 0x10000
            } else if (vipType == VipType.OutCall60ph.value) {
                bit = 0x20000
            } else if (vipType == VipType.OutCall60sy.value) {
                bit = 0x40000
            } else if (vipType == VipType.OutCall60ae.value) {
                bit = 0x80000
            } else if (vipType == VipType.OutCall60ru.value) {
                bit = 0x100000
            } else if (vipType == VipType.OutCall30es.value) {
                bit = 0x200000
            }
            // Example: premium, plus and one active OutCall500 give 1 or 0x2 or 0x20 = 35.
            myVipMask = myVipMask or bit
        }
        LogUtil.debug("JTVip", "VipMask=$myVipMask")
        // Logged and returned as a decimal string, such as "35", not as hex.
        return myVipMask.toString()
    }

    @JvmStatic
    fun trackVipType() {
        // Sets a user property rather than sending an event.
        EventTracker.setUserProperty("vipType", buildVipMask())
    }
}
