/*
 * Builds live-location sharing entries that each pair a from-user record with a to-user record.
 * The three companion factories read the signed-in profile from JTProfileManager on every call, so
 * they reflect its state at that moment.
 */
package com.zenrimex.cyvabex.http.model.livelocation

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zenrimex.cyvabex.location.LiveLocationMonitor
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager

data class JTLiveLocationSharing(val fromUser: JTLiveLocationFromUser, val toUser: JTLiveLocationToUser) : MultiItemEntity {
    /** Every sharing is a plain row (1); the live-location list shows it compact (2) in grid mode. */
    override fun getItemType(): Int = 1

    companion object {

        /**
         * 创建我的位置共享信息
         */
        fun createMySharing(): JTLiveLocationSharing {
            val uid = JTProfileManager.getInstance().ueUid
            val fromUser = JTLiveLocationFromUser(true, "start", uid)
            val location = LiveLocationMonitor.lastLiveLocation
            // The target is the signed-in user, placed at the monitor's last live location.
            val toUser = JTLiveLocationToUser(location, JTProfileManager.getInstance().nickName, "start", JTProfileManager.getInstance().ueUid)
            toUser.zIndex = 8.5070587E37f
            toUser.serverFriend = JTProfileManager.getInstance().toServerFriend()
            return JTLiveLocationSharing(fromUser, toUser)
        }

        /**
         * 创建临时地址copy的位置共享信息
         */
        fun createTempCopySharing(sharing: JTLiveLocationSharing, status: String): JTLiveLocationSharing {
            val uid = JTProfileManager.getInstance().ueUid
            val fromUser = JTLiveLocationFromUser(true, status, uid)
            // The same toUser instance is shared with the source sharing, so changing one changes
            // the other.
            val toUser = sharing.toUser
            return JTLiveLocationSharing(fromUser, toUser)
        }

        /**
         * 创建临时开始共享的位置共享信息
         */
        fun createTempStartSharing(person: Person): JTLiveLocationSharing {
            val uid = JTProfileManager.getInstance().ueUid
            val fromUser = JTLiveLocationFromUser(true, "start", uid)
            // No location is known yet, so the target starts as "stop" while the sender side is
            // "start".
            val toUser = JTLiveLocationToUser(null, person.displayName, "stop", person.uid)
            return JTLiveLocationSharing(fromUser, toUser)
        }
    }

    /**
     * Prints both parts in the same form a data class generates.
     */
    override fun toString(): String {
        return "JTLiveLocationSharing(fromUser=$fromUser, toUser=$toUser)"
    }
}
