/*
 * Reads and updates friend requests and their request-info records in Realm. Queries filter by uid
 * or read flag and sort newest first by timestamp. Each mutating method first calls
 * CallLogInitializer.ensureInitialized, then runs a transaction on the main Realm and posts the
 * invite notice for the uids it touched. markAllRequestsRead and markRequestRead notify only when
 * unread info existed. syncFriendRequest notifies up front, marks every info read and turns each
 * into a call log. currentUid is only stored and returned by its accessors; no method here reads
 * it.
 */
package app.group2

import app.calllog.CallLogInitializer
import app.friend2.FriendNames
import app.message.MainRealmHolder
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFriendRequest
import com.zenrimex.cyvabex.db.ROFriendRequestInfo
import com.zenrimex.cyvabex.im.ImCallLogDbUtils
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import kotlin.jvm.internal.Ref
import notification.NotificationHelper3

/**
 * Friend-request queries, read state, notification and call-log sync.
 */
public object FriendRequestManager {
    private var currentUid: String? = null

    public fun getCurrentUid(): String? = currentUid
    public fun setCurrentUid(uid: String?) { currentUid = uid }

    // Looks up the request by server-friend UID.
    @JvmStatic
    public fun findFriendRequest(realm: Realm, uid: String): ROFriendRequest? =
        realm.where(ROFriendRequest::class.java)
            .equalTo("serverFriend.uid", uid)
            .findFirst()

    /**
     * Same as queryRequestInfosFiltered with a synchronous findAll.
     */
    @JvmStatic
    public fun queryRequestInfos(realm: Realm, uid: String, unreadOnly: Boolean): RealmResults<ROFriendRequestInfo> =
        queryRequestInfosFiltered(realm, uid, unreadOnly)

    @JvmStatic
    public fun queryRequestInfosFiltered(
        realm: Realm,
        uid: String,
        unreadOnly: Boolean = false,
        async: Boolean = false,
    ): RealmResults<ROFriendRequestInfo> {
        // Infos are matched on their own uid field; with unreadOnly the read=false filter narrows
        // them further.
        var query = realm.where(ROFriendRequestInfo::class.java)
            .equalTo("uid", uid)
        if (unreadOnly) {
            query = query.equalTo("read", false)
        }
        val sorted = query.sort("timestamp", Sort.DESCENDING)
        // findAllAsync returns results that load later, so async callers must wait for them to be
        // loaded; findAll blocks until the query is done.
        return if (async) sorted.findAllAsync() else sorted.findAll()
    }

    @JvmStatic
    public fun queryFriendRequests(
        realm: Realm,
        unreadOnly: Boolean = false,
        async: Boolean = false,
    ): RealmResults<ROFriendRequest> {
        // Read state and order come through the linked requestInfo object, not from the separate
        // info rows queried by uid.
        var query = realm.where(ROFriendRequest::class.java)
        if (unreadOnly) {
            query = query.equalTo("requestInfo.read", false)
        }
        val sorted = query.sort("requestInfo.timestamp", Sort.DESCENDING)
        return if (async) sorted.findAllAsync() else sorted.findAll()
    }

    /** Newest first: every request, or only those already read when unreadIncluded is false. */
    @JvmStatic
    public fun queryFriendRequestsDefault(realm: Realm, unreadIncluded: Boolean = true): RealmResults<ROFriendRequest> {
        // With unreadIncluded true this is an unfiltered queryFriendRequests; otherwise only read
        // requests come back, the opposite of the unreadOnly filter.
        if (unreadIncluded) {
            return queryFriendRequests(realm)
        }
        return realm.where(ROFriendRequest::class.java).equalTo("requestInfo.read", true)
            .sort("requestInfo.timestamp", Sort.DESCENDING).findAll()
    }

    public fun markAllRequestsRead() {
        CallLogInitializer.ensureInitialized()
        // Filled inside the async transaction and read in OnSuccess, which runs only after the
        // transaction commits, so it holds the uids whose infos were marked read.
        val uids = arrayListOf<String>()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            Realm.Transaction {
                val friendRequests = queryFriendRequests(it, true, false)
                // Returning early leaves uids empty, so OnSuccess posts no notice.
                if (friendRequests.isEmpty()) return@Transaction
                for (friendRequest in friendRequests) {
                    // The !! throws if a request has no uid.
                    val f = friendRequest.uid!!
                    uids.add(f)
                    // Marks every unread info with that uid, not only the one linked from the
                    // request.
                    queryRequestInfosFiltered(it, f, true).setBoolean("read", true)
                }
            },
            Realm.Transaction.OnSuccess {
                for (f in uids) {
                    NotificationHelper3.instance.postInviteNotice(f)
                }
            }
        )
    }

    public fun markRequestRead(uid: String) {
        CallLogInitializer.ensureInitialized()
        // BooleanRef carries the result out of the transaction lambda into OnSuccess.
        val changed = Ref.BooleanRef()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            Realm.Transaction {
                val requestInfos = queryRequestInfosFiltered(it, uid, true)
                if (!requestInfos.isEmpty()) {
                    requestInfos.setBoolean("read", true)
                    changed.element = true
                }
            },
            Realm.Transaction.OnSuccess {
                if (changed.element) {
                    NotificationHelper3.instance.postInviteNotice(uid)
                }
            }
        )
    }

    @JvmStatic
    public fun syncFriendRequest(uid: String) {
        CallLogInitializer.ensureInitialized()
        // Posted before the transaction, whether or not a request exists for uid.
        NotificationHelper3.instance.postInviteNotice(uid)

        // executeTransaction runs synchronously on the calling thread, unlike the other mutating
        // methods here.
        MainRealmHolder.obtainMainRealm().executeTransaction { realm ->
            val friendRequest = findFriendRequest(realm, uid) ?: return@executeTransaction
            // Takes all infos for uid, read or not, so each one becomes a call log on every run.
            val requestInfos = queryRequestInfosFiltered(realm, uid)

            requestInfos.forEach { info ->
                if (!info.isRead) {
                    info.isRead = true
                }
                // The sender name comes from the request's serverFriend, which must be non-null,
                // and the text falls back to the default message through getDisplayMessage.
                val callLog = CallLog.create(
                    realm,
                    -1,
                    info.uid,
                    null,
                    FriendNames.resolveDisplayName(friendRequest.serverFriend!!),
                    "Text",
                    info.getDisplayMessage(JTApp.context),
                    null,
                    info.timestamp,
                    info.uid,
                    FriendNames.resolveDisplayName(friendRequest.serverFriend!!),
                    info.imdnId,
                    false,
                )
                callLog.setReadState(2)

                ImCallLogDbUtils.addMessage(realm, callLog)
            }
        }
    }

    public fun deleteRequest(uid: String) {
        CallLogInitializer.ensureInitialized()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            Realm.Transaction {
                // Deletes the request and then all infos for uid; a missing request is skipped,
                // but its infos are still deleted.
                findFriendRequest(it, uid)?.deleteFromRealm()
                queryRequestInfosFiltered(it, uid).deleteAllFromRealm()
            },
            Realm.Transaction.OnSuccess { NotificationHelper3.instance.postInviteNotice(uid) }
        )
    }
}
