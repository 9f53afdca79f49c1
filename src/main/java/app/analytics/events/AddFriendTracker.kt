/*
 * Resolves the page pair for add-friend analytics events and reports them through EventTracker.
 * Both tracking methods accept explicit fromPage and previousPage values. Only when both are null
 * or empty do they look the pair up from fromPath in addFriendPaths with
 * CountryCodes.findPathOwner, passing each field through CountryCodes.asNonNull. trackAddFriend
 * sends the action event, and trackAddFriendResult sends the same fields plus a result, so both
 * resolve pages the same way.
 */
package app.analytics.events

import app.util2.CountryCodes
import app.util2.PathNodeResult
import app.util2.PrePageKey

/**
 * Rules in addFriendPaths often come in twins that map to the same PagePath, the second with every
 * index one higher, for example (1 friends, 0 contactList) and (2 friends, 1 contactList).
 */
object AddFriendTracker {
    // Maps the page history to the page pair reported for add-friend events.
    val addFriendPaths: ArrayList<PathNodeResult<PagePath?>> = arrayListOf(
        PathNodeResult(
            PagePath("contacts", "friends"),
            arrayListOf(PrePageKey(1, "friends"), PrePageKey(0, "contactList"))
        ),
        PathNodeResult(
            PagePath("contacts", "friends"),
            arrayListOf(PrePageKey(2, "friends"), PrePageKey(1, "contactList"))
        ),
        PathNodeResult(
            PagePath("addFriends", "friends"),
            arrayListOf(PrePageKey(2, "friends"), PrePageKey(1, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "friends"),
            arrayListOf(PrePageKey(3, "friends"), PrePageKey(2, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "calls"),
            arrayListOf(PrePageKey(2, "calls"), PrePageKey(1, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "calls"),
            arrayListOf(PrePageKey(3, "calls"), PrePageKey(2, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "chats"),
            arrayListOf(PrePageKey(2, "chats"), PrePageKey(1, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "chats"),
            arrayListOf(PrePageKey(3, "chats"), PrePageKey(2, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "cute"),
            arrayListOf(PrePageKey(2, "cute"), PrePageKey(1, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "cute"),
            arrayListOf(PrePageKey(3, "cute"), PrePageKey(2, "addFriends"))
        ),
        PathNodeResult(
            PagePath("addFriends", "friends.newFriends"),
            arrayListOf(
                PrePageKey(3, "friends"),
                PrePageKey(2, "newFriendsListActivity"),
                PrePageKey(1, "addFriends")
            )
        ),
        PathNodeResult(
            PagePath("addFriends", "friends.newFriends"),
            arrayListOf(
                PrePageKey(4, "friends"),
                PrePageKey(3, "newFriendsListActivity"),
                PrePageKey(2, "addFriends")
            )
        ),
        PathNodeResult(
            PagePath("groupMembers", "chats"),
            arrayListOf(PrePageKey(2, "im"))
        ),
        PathNodeResult(
            PagePath("groupMembers", "chats"),
            arrayListOf(PrePageKey(1, "im"))
        ),
        PathNodeResult(
            PagePath("groupMembers", "chats"),
            arrayListOf(PrePageKey(0, "groupMemberList"))
        ),
        PathNodeResult(
            PagePath("groupMembers", "chats"),
            arrayListOf(PrePageKey(1, "groupMemberList"))
        ),
        PathNodeResult(
            PagePath("friends", "friends"),
            arrayListOf(PrePageKey(0, "friends"))
        ),
        PathNodeResult(
            PagePath("calls", "calls"),
            arrayListOf(PrePageKey(1, "calls"))
        ),
        PathNodeResult(
            PagePath("chats", "chats"),
            arrayListOf(PrePageKey(1, "chats"))
        ),
        PathNodeResult(
            PagePath("cute", "cute"),
            arrayListOf(PrePageKey(1, "cute"))
        ),
        PathNodeResult(
            PagePath("friends.newFriends", "friends"),
            arrayListOf(PrePageKey(1, "friends"), PrePageKey(0, "newFriendsListActivity"))
        ),
    )

    /**
     * The page pair is filled from fromPath only when both supplied values are null or empty;
     * otherwise the supplied values are kept. Example: (fromPage "chats", previousPage "") is
     * reported as given, while (null, null) with a fromPath that matches a rule reports that
     * rule's PagePath.
     */
    fun trackAddFriend(from: String, fromPath: String, fromPage: String?, previousPage: String?) {
        var fromPage = fromPage
        var previousPage = previousPage
        if ((fromPage.isNullOrEmpty() && previousPage.isNullOrEmpty())) {
            // When findPathOwner returns null, both safe calls yield null, and asNonNull decides
            // what is reported.
            val path: PagePath? = CountryCodes.findPathOwner(fromPath, addFriendPaths)
            fromPage = CountryCodes.asNonNull(path?.fromPage)
            previousPage = CountryCodes.asNonNull(path?.previousPage)
        } else {
            // This branch runs when either value is non-empty, so both must be non-null here, or
            // the !! throws NullPointerException before anything is tracked.
            fromPage = fromPage!!
            previousPage = previousPage!!
        }
        // Keys and values alternate after the event name, giving action=add, from, fromPage and
        // previousPage.
        EventTracker.trackWithPairs(
            "newAddFriend_action",
            "action", "add",
            "from", from,
            "fromPage", fromPage,
            "previousPage", previousPage
        )
    }

    /**
     * Resolves fromPage and previousPage exactly as trackAddFriend does, then sends the result
     * event.
     */
    fun trackAddFriendResult(from: String, fromPath: String, result: String, fromPage: String?, previousPage: String?) {
        var fromPage = fromPage
        var previousPage = previousPage
        if ((fromPage.isNullOrEmpty() && previousPage.isNullOrEmpty())) {
            val path: PagePath? = CountryCodes.findPathOwner(fromPath, addFriendPaths)
            fromPage = CountryCodes.asNonNull(path?.fromPage)
            previousPage = CountryCodes.asNonNull(path?.previousPage)
        } else {
            fromPage = fromPage!!
            previousPage = previousPage!!
        }
        // Same pairs as the action event, with result appended as the last key/value pair.
        EventTracker.trackWithPairs(
            "newAddFriend_result",
            "action", "add",
            "from", from,
            "fromPage", fromPage,
            "previousPage", previousPage,
            "result", result
        )
    }
}
