@file:JvmName("MemberExtensionsKt")

package app.group2

import android.text.TextUtils
import app.friend2.FriendNames
import com.zenrimex.cyvabex.getDeviceInfo
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.profile.JTProfileManager

/**
 * Get display name for group member.
 * Priority:
 * 1. For current user: use member name or profile nickname
 * 2. For other users: use resolved friend name
 * 3. Fallback: member name or empty string
 */
val ServerMember.memberDisplayName: String
    get() {
        // Self is detected by uid equal to the profile userId; memberAvatarUrl and memberNote use
        // the same test.
        return if (JTProfileManager.getInstance().userId == uid) {
            // Current user: prefer member name, fallback to profile nickname
            if (!TextUtils.isEmpty(name)) {
                name
            } else {
                JTProfileManager.getInstance().nickName
            }
        } else {
            // Check if member has a friend relationship
            val friend = serverFriend
            // With no serverFriend the member name is returned unchanged; with one, the member
            // name is passed to FriendNames along with the friend.
            friend?.let { FriendNames.resolveDisplayName(it, name) } ?: name.ifEmpty { "" }
        }
    }

/**
 * Get avatar URL for group member.
 * Priority:
 * 1. For current user: use profile avatar URL
 * 2. For other users: use friend's avatarUrl, fallback to note
 * 3. Fallback: empty string
 */
val ServerMember.memberAvatarUrl: String
    get() {
        // Self always takes the profile avatar, even when a serverFriend exists; other users with
        // no serverFriend get an empty string.
        return if (uid == JTProfileManager.getInstance().userId) {
            // Current user: use local profile
            JTProfileManager.getInstance().avatarUrl
        } else {
            // Other users: use friend info
            serverFriend?.avatarUrl?.let {
                // Fallback to note if avatarUrl is empty
                if (it.isEmpty()) note else it
            } ?: ""
        }
    }

/**
 * Owner only when relationType equals 257 exactly; any other value reads as not owner.
 */
val ServerMember.isOwner: Boolean
    get() = relationType == 257

/**
 * Get note for group member.
 * - For current user: returns getDeviceInfo()
 * - For other users: returns friend's packageName
 * - Fallback: null
 */
val ServerMember.memberNote: String?
    get() {
        return if (JTProfileManager.getInstance().userId == uid) {
            getDeviceInfo()
        } else {
            // Other users: use friend info
            serverFriend?.packageName
        }
    }
