/*
 * Reports friend, contact and group-member analytics through EventTracker.trackWithPairs. There
 * are three route tables, addFriendsPaths, contactsPaths and newFriendsPaths, and each entry in
 * them pairs a source label with two page keys numbered 1 and 0. The page and action methods find
 * their from value by matching the caller's path against the table for their screen and passing
 * the result through CountryCodes.normalize. The add-friends action and page share one table, and
 * so do the new-friends action and page. trackFriendRequestResult sends its from value without
 * matching it, and trackGroupMembersPage sends an event with no parameters.
 */
package app.analytics.events

import app.util2.CountryCodes
import app.util2.PathNodeResult
import app.util2.PrePageKey

/**
 * 好友添加、联系人、群成员等事件追踪
 */
object FriendEvents {

    // --- 添加好友页面来源映射 ---
    val addFriendsPaths = arrayListOf(
        PathNodeResult(
            "chats",
            arrayListOf(
                PrePageKey(1, "chats"),
                PrePageKey(0, "addFriends")
            )
        ),
        PathNodeResult(
            "cute",
            arrayListOf(
                PrePageKey(1, "cute"),
                PrePageKey(0, "addFriends")
            )
        ),
        PathNodeResult(
            "calls",
            arrayListOf(
                PrePageKey(1, "calls"),
                PrePageKey(0, "addFriends")
            )
        ),
        PathNodeResult(
            "friends",
            arrayListOf(
                PrePageKey(1, "friends"),
                PrePageKey(0, "addFriends")
            )
        ),
        PathNodeResult(
            "newFriends",
            arrayListOf(
                PrePageKey(1, "newFriendsListActivity"),
                PrePageKey(0, "addFriends")
            )
        ),
        PathNodeResult(
            "newChats",
            arrayListOf(
                PrePageKey(1, "newChat"),
                PrePageKey(0, "addFriends")
            )
        ),
        PathNodeResult(
            "addMembers",
            arrayListOf(
                PrePageKey(1, "pickUser"),
                PrePageKey(0, "addFriends")
            )
        )
    )

    /**
     * Both entries end at the contactList key. Here the newFriends label goes with the addFriends
     * key at 1, not with newFriendsListActivity as it does in addFriendsPaths.
     */
    val contactsPaths = arrayListOf(
        PathNodeResult(
            "friends",
            arrayListOf(
                PrePageKey(1, "friends"),
                PrePageKey(0, "contactList")
            )
        ),
        PathNodeResult(
            "newFriends",
            arrayListOf(
                PrePageKey(1, "addFriends"),
                PrePageKey(0, "contactList")
            )
        )
    )

    /**
     * Holds a single route, friends at 1 and newFriendsListActivity at 0, which both new-friends
     * methods use.
     */
    val newFriendsPaths = arrayListOf(
        PathNodeResult(
            "friends",
            arrayListOf(
                PrePageKey(1, "friends"),
                PrePageKey(0, "newFriendsListActivity")
            )
        )
    )

    /** 添加好友动作 */
    fun trackAddFriendsAction(fromPath: String, action: String) {
        // The key order here is action before from, the reverse of trackNewFriendsAction. The
        // pairs are passed by position, so each key must stay directly before its value.
        EventTracker.trackWithPairs(
            "newAddFriends_action",
            "action", action,
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, addFriendsPaths) as String?
            )
        )
    }

    /** 添加好友页面曝光 */
    fun trackAddFriendsPage(fromPath: String) {
        EventTracker.trackWithPairs(
            "newAddFriends_page",
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, addFriendsPaths) as String?
            )
        )
    }

    /** 联系人页面曝光 */
    fun trackContactsPage(fromPath: String) {
        EventTracker.trackWithPairs(
            "newContacts_page",
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, contactsPaths) as String?
            )
        )
    }

    /** 好友请求结果 */
    fun trackFriendRequestResult(from: String, action: String, result: String) {
        // Unlike the other methods here, from is sent as given with no route matching, so the
        // caller must supply the final label.
        EventTracker.trackWithPairs(
            "newFriendRequest_result",
            "from", from,
            "action", action,
            "result", result
        )
    }

    /** 群成员页面曝光 */
    fun trackGroupMembersPage() {
        // Sends the event name alone, with no key-value pairs.
        EventTracker.trackWithPairs("newGroupMembers_page")
    }

    /** 新好友动作 */
    fun trackNewFriendsAction(fromPath: String, action: String) {
        EventTracker.trackWithPairs(
            "newNewFriends_action",
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, newFriendsPaths) as String?
            ),
            "action", action
        )
    }

    /** 新好友页面曝光 */
    fun trackNewFriendsPage(fromPath: String) {
        EventTracker.trackWithPairs(
            "newNewFriends_page",
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, newFriendsPaths) as String?
            )
        )
    }
}
