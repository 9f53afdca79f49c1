/*
 * Extension functions on Conversation that pick a display name, copy fields from a call log, and
 * clear a conversation's per-message state.
 */
package app.calllog2

import app.friend2.FriendNames
import app.res.StringIds
import app.util2.MtcUserUtils
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.calllog.CallLog

/**
 * 显示名称
 */
fun Conversation.getDisplayName() : String {
    // The uid chooses the source: reserved dash ids use the server group name, three fixed uids
    // use string resources, and any other uid resolves through the server friend, if there is one.
    val name = when {
        MtcUserUtils.isReservedDashId(uid) -> serverGroup?.name

        "0_1" == uid -> {
            JTApp.context.getString(StringIds.systemConversationName)
        }

        "9999~1000" == uid -> {
            JTApp.context.getString(StringIds.account1000Name)
        }

        "9999~1001" == uid -> {
            JTApp.context.getString(StringIds.account1001Name)
        }

        else -> {
            serverFriend?.let { FriendNames.resolveDisplayName(it) }
        }
    }

    // A null result falls back to the stored name, then to an empty string.
    return name ?: this.name ?: ""
}

fun Conversation.bindCallLog(callLog: CallLog) {
    this.callLog = callLog
    timestamp = callLog.timestamp
    type = callLog.type
    // A null or empty uid or name in the call log leaves the existing value in place.
    if (!callLog.uid.isNullOrEmpty()) {
        uid = callLog.uid
    }
    if (!callLog.name.isNullOrEmpty()) {
        name = callLog.name
    }
}

fun Conversation.resetConversation(keepName: Boolean) {
    callLog = null
    unreadCount = 0
    type = ""
    content = ""
    sendStatus = 0
    missedCount = 0
    if (!keepName) {
        // This replaces the empty type set above.
        type = "None"
        subtitle = ""
        readState = 0
        notifyState = 0
    }
}
