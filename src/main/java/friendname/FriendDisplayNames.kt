package friendname

import app.friend2.FriendNames
import com.zenrimex.cyvabex.friend.ServerFriend

/**
 * The friend's shown name, by the rules of FriendNames, in the extension form the new-chat list
 * calls.
 */
fun ServerFriend.resolveDisplayName(): String = FriendNames.resolveDisplayName(this)
