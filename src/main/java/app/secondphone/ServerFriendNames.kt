@file:JvmName("ServerFriendNames")

package app.secondphone

import app.calllog2.SmsConversation
import friends.resolveDisplayName

/**
 * Display name of the server friend, starting from its preferred name when that is not blank
 * and from its default name otherwise.
 */
fun SmsConversation.getFriendDisplayName(): String {
    // A null, empty or whitespace-only preferred name falls back to the default name before
    // resolving.
    val initialName = if (serverFriend.preferredName().isNullOrBlank()) serverFriend.defaultName() else serverFriend.preferredName()
    return serverFriend.resolveDisplayName(initialName)
}
