@file:JvmName("FriendActionKt")

package app.util2

import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.profile.JTProfileManager

fun ServerFriend.isFriendActionAllowed(ignoreOpaqueFlow: Boolean, ignoreStrangersBlocking: Boolean): Boolean {
    return relationType.isFriendActionAllowedForType(ignoreOpaqueFlow, ignoreStrangersBlocking)
}

fun Int.isFriendActionAllowedForType(ignoreOpaqueFlow: Boolean, ignoreStrangersBlocking: Boolean): Boolean {
    // Order matters. Type 13 is refused even in kids mode. Kids mode then allows every other type.
    // Otherwise type 16 is allowed when ignoreOpaqueFlow is set, and any other type is allowed
    // only when ignoreStrangersBlocking is set and the profile blocks strangers.
    return when {
        this == 13 -> false
        StoreChannel.isKidsMode() -> true
        ignoreOpaqueFlow && this == 16 -> true
        else -> ignoreStrangersBlocking && JTProfileManager.getInstance().isBlockStrangers
    }
}
