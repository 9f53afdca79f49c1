package app.secondphone

import app.calllog2.SmsConversation
import app.friend2.getDisplayName as resolveDisplayName
import com.zenrimex.cyvabex.friend.ServerFriend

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

/** The conversation's friend, the names it starts from: its remark, else its nickname. */
private val SmsConversation.serverFriend: ServerFriend get() = friend

private fun ServerFriend.preferredName(): String? = remark

private fun ServerFriend.defaultName(): String? = nickName

/** The display name in the static form that the screens and the avatar view call. */
object ServerFriendNames {
    @JvmStatic
    fun getFriendDisplayName(conversation: SmsConversation): String = conversation.getFriendDisplayName()

    @JvmStatic
    fun getDisplayName(conversation: SmsConversation): String = conversation.getFriendDisplayName()
}
