@file:JvmName("CallConversationNames")

package app.calllog2

import app.friend2.FriendNames
import app.util2.MtcUserUtils

/**
 * Display name of a call conversation, by the rules of Conversation.getDisplayName: the group's
 * name for a group id, else the friend's display name; then the stored name, then "".
 */
fun CallConversation.getDisplayName(): String {
    val name = if (MtcUserUtils.isReservedDashId(uid)) {
        serverGroup?.name
    } else {
        serverFriend?.let { FriendNames.resolveDisplayName(it) }
    }
    return name ?: this.name ?: ""
}

fun conversationName(conversation: CallConversation): String = conversation.getDisplayName()
