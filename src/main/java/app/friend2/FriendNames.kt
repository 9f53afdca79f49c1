/*
 * Picks the text shown for a ServerFriend, a phone-based remark and two flags, all as extension
 * functions. FriendNames exposes the same rules as static methods for Java callers, and six of its
 * methods are aliases of getDisplayName.
 */
package app.friend2

import com.zenrimex.cyvabex.friend.ServerFriend
import app.util2.StoreChannel

/**
 * The fallback order is name when relationType is 13 or 16, then the first contact reference's
 * value, then defaultName, then nickNameValue. A step is skipped when its text is null or empty,
 * so relationType 13 with an empty name falls through to the contact.
 */
@JvmOverloads
fun ServerFriend.getDisplayName(defaultName: String? = null): String {
    // 关系类型为 13 或 16 时优先使用 name
    if (relationType == 13 || relationType == 16) {
        if (!name.isNullOrEmpty()) return name
    }
    // 如果有关联通讯联系人, 使用通讯联系人名字
    if (hasContactRef()) {
        // 系统联系人也有可能没有名字
        if (!contactRefValue?.firstOrNull()?.value.isNullOrEmpty()) {
            return contactRefValue.first()!!.value
        }
    }
    // 是否有传入默认值
    if (!defaultName.isNullOrEmpty()) {
        return defaultName.orEmpty()
    }

    // Ends in an empty string when nickNameValue is null.
    return nickNameValue.orEmpty()
}

fun ServerFriend.getRemarkOrName(): String {
    if (StoreChannel.isKidsMode()) {
        return ""
    }
    // Prefers phone, then the first contact reference's value, then an empty string. The result is
    // returned only when outPhone is empty or equals it, so phone A with outPhone B gives an empty
    // string.
    val niceName = if (!phone.isNullOrEmpty()) {
        phone
    } else {
        contactRefValue?.firstOrNull()?.value
    }.orEmpty()
    if (niceName == outPhone || outPhone.isNullOrEmpty()) {
        return niceName
    }
    return ""
}

fun ServerFriend.displayName(): String = getDisplayName(null)

fun friendDisplayName(friend: ServerFriend): String = friend.getDisplayName(null)

fun ServerFriend.isStarred(): Boolean = status == 1

fun ServerFriend.isPinned(): Boolean = visibility == 1

/** The name rules above for callers that write FriendNames.x(friend). */
object FriendNames {
    @JvmStatic
    @JvmOverloads
    fun getDisplayName(friend: ServerFriend, defaultName: String? = null): String = friend.getDisplayName(defaultName)

    @JvmStatic
    @JvmOverloads
    fun resolveDisplayName(friend: ServerFriend, defaultName: String? = null): String = friend.getDisplayName(defaultName)

    @JvmStatic
    fun resolveName(friend: ServerFriend): String = friend.getDisplayName(null)

    @JvmStatic
    fun displayName(friend: ServerFriend): String = friend.getDisplayName(null)

    @JvmStatic
    fun getName(friend: ServerFriend): String = friend.getDisplayName(null)

    @JvmStatic
    fun format(friend: ServerFriend): String = friend.getDisplayName(null)

    @JvmStatic
    fun getRemarkOrName(friend: ServerFriend): String = friend.getRemarkOrName()

    @JvmStatic
    fun isStarred(friend: ServerFriend): Boolean = friend.isStarred()

    @JvmStatic
    fun isPinned(friend: ServerFriend): Boolean = friend.isPinned()

    @JvmStatic
    fun isBlocked(friend: ServerFriend): Boolean = friend.isBlacklist

    /** A record stored from the server carries the relation it answered; 15 is the local default. */
    @JvmStatic
    fun isFromServer(friend: ServerFriend): Boolean = friend.relationType != 15
}
