/*
 * Gives a friend request's message, or a localized default string when the message is null, empty
 * or blank.
 */
@file:JvmName("FriendRequestInfoUtilsKt")

package app.group2

import android.content.Context
import app.res.StringIds
import com.zenrimex.cyvabex.db.ROFriendRequestInfo

public fun ROFriendRequestInfo.getDisplayMessage(context: Context): String {
    return if (message.isNullOrBlank()) context.getString(StringIds.friend_request_default_message) else message!!
}
