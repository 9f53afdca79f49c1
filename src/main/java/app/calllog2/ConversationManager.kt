/*
 * Builds and keeps Realm Conversation records from call logs. saveCallLog finds a conversation by
 * uid, or by uri when it has no uid, creates one when none exists, then updateConversation binds
 * the newest log, adjusts the unread counters and links friend, group and call-conversation
 * records. Most writers assume the caller already has a Realm transaction open. saveCallLog,
 * syncFriendNames and updateUnread open their own. The query helpers return RealmResults filtered
 * by uid pattern, hidden flag, mute state or unread count, some loaded asynchronously.
 */
package app.calllog2

import app.friend2.FriendNames
import app.friend2.FriendOps
import app.group2.ServerGroupQueries
import app.message.MainRealmHolder
import app.message.PrimaryKeyCache
import app.calllog.CallLogInitializer
import app.util2.LogUtil
import app.util2.MtcUserUtils
import app.util2.StoreChannel
import app.util2.isAlwaysEnabled
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.model.Person
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

object ConversationManager {

    fun getIndex(realm: Realm) : Int {
        // Takes the next value of the "index" field from PrimaryKeyCache and narrows the Long to
        // Int.
        return PrimaryKeyCache.loadPrimaryKey(realm, Conversation::class.java, "index").toInt()
    }

    /**
     * 查询会话数据
     * - 如果 sort 为真且已启用，查询单聊和群组会话
     * - 否则，只查询单聊好友会话
     */
    fun queryConversations(realm: Realm, sort: Boolean = false): RealmResults<Conversation> {
        // The mixed list needs both sort and isAlwaysEnabled. It keeps rows with a non-zero
        // timestamp whose uid matches "9999_*", or matches "9999-*" and has a linked serverGroup,
        // sticky rows first and then newest first.
        val r = if (sort && isAlwaysEnabled) {
            realm.where(Conversation::class.java)
                .notEqualTo("timestamp", 0L)
                .beginGroup()
                .like("uid", "9999_*")
                .or()
                .beginGroup()
                .like("uid", "9999-*")
                .isNotNull("serverGroup")
                .endGroup()
                .endGroup()
                .sort(arrayOf("sticky", "timestamp"),
                    arrayOf(Sort.DESCENDING, Sort.DESCENDING))
                .findAll()
        } else {
            queryFriendConversations(realm)
        }
        return r
    }

    /**
     * 查询好友的所有会话
     */
    fun queryFriendConversations(realm: Realm) : RealmResults<Conversation> {
        // Only uids matching "9999_*" whose linked friend has relationType 13 and whose timestamp
        // is not zero. Newest first, with equal timestamps ordered by the friend's sortKey
        // ascending.
        val r = realm.where(Conversation::class.java)
            .like("uid", "9999_*")
            .equalTo("serverFriend.relationType", 13)
            .notEqualTo("timestamp", 0L)
            .sort(
                arrayOf("timestamp", "serverFriend.sortKey"),
                arrayOf(Sort.DESCENDING, Sort.ASCENDING)
            )
            .findAll()
        return r
    }

    /**
     * 构建会话
     */
    fun getOrCreateConversation(realm: Realm, log: CallLog) : Conversation {
        // Returns a managed object either way. The create branch calls copyToRealm, so the caller
        // must be inside a transaction.
        var conversation = findConversationByUidOrUri(realm, log.uid, log.uri)

        if (conversation == null) {
            conversation = Conversation().also {
                it.uid = log.uid
                it.uri = log.uri
                it.index = getIndex(realm)
            }

            conversation = realm.copyToRealm(conversation)
        }

        return conversation
    }

    /**
     * 更新会话
     */
    fun updateConversation(realm: Realm, conversation: Conversation, log: CallLog) {
        // Rebinds when the log is not older than the bound one, so an equal timestamp also
        // rebinds, and a missing bound log counts as 0. Example: bound log at 1000 and new log at
        // 900 means no rebind, but the counters below still change.
        if (log.timestamp >= (conversation.callLog?.timestamp ?: 0L)) {
            conversation.bindCallLog(log)
        }

        // Unconfirmed logs in state 112 lower the counters, and other unconfirmed incoming logs
        // raise them. sendStatus follows "AtSelf" logs and missedCount follows "AtAll" logs.
        // Example: an unconfirmed incoming "AtSelf" log in state 5 adds 1 to unreadCount and 1 to
        // sendStatus.
        if (!log.isReadConfirmed && log.state == 112) {
            conversation.unreadCount--
            if ("AtSelf" == log.type) {
                conversation.sendStatus--
            } else if ("AtAll" == log.type) {
                conversation.missedCount--
            }

        } else if (!log.isReadConfirmed && log.state != 112
            && !log.isOutgoing) {
            conversation.unreadCount++
            if ("AtSelf" == log.type) {
                conversation.sendStatus++
            } else if ("AtAll" == log.type) {
                conversation.missedCount++
            }
        }

        val uid = conversation.uid

        if (MtcUserUtils.isReservedUnderscoreId(uid)) {
            // 好友会话：补全好友信息
            if (conversation.serverFriend == null) {
                // The Person is built from the conversation, with the sender name from the log as
                // its display name. readState and notifyState are copied only when a friend comes
                // back.
                val person = Person.create(conversation)
                person.displayName = log.senderName
                val friend = FriendOps.findOrCreateFriend(realm, person)
                conversation.serverFriend = friend
                if (friend != null) {
                    conversation.readState = friend.status
                    conversation.notifyState = friend.visibility
                }
            }
        } else if (MtcUserUtils.isReservedDashId(uid)) {
            // 群组会话：补全群组信息
            if (conversation.serverGroup == null) {
                // Links only when no group is attached yet. readState takes memberCount,
                // notifyState takes role and category takes remark.
                val group = ServerGroupQueries.findServerGroup(realm, conversation.uid)
                conversation.serverGroup = group
                if (group != null) {
                    conversation.readState = group.memberCount
                    conversation.notifyState = group.role
                    conversation.category = group.remark
                }
            }
        }

        // Linked once, only when StoreChannel is not in normal mode.
        if (conversation.callConversation == null && !StoreChannel.isNormalMode()) {
            conversation.callConversation = CallConversationDao.findByUid(realm, conversation.uid)
        }

        // Every update clears the pin, whatever the log contains.
        if (conversation.isPinned) {
            conversation.isPinned = false
        }
    }

    /**
     * 查询会话
     */
    fun findConversation(realm: Realm, callLog: CallLog): Conversation? {
        return findConversationByUidOrUri(realm, callLog.uid, callLog.uri)
    }

    fun findConversation(realm: Realm, uid: String?, uri: String?): Conversation? = findConversationByUidOrUri(realm, uid, uri)

    /**
     * 查询会话
     */
    fun getConversation(realm: Realm, uid: String?) : Conversation? {
        return findConversationByUidOrUri(realm, uid = uid)
    }

    /**
     * 查询会话
     */
    fun findConversationByUidOrUri(realm: Realm, uid: String?, uri: String? = null) : Conversation? {
        // The uid lookup runs first. The uri fallback matches only rows whose uid is empty, so a
        // conversation that already has a uid is never found by uri. Example: uid null and uri "x"
        // finds a row with uri "x" and an empty uid.
        var r: Conversation? = null
        if (!uid.isNullOrEmpty()) {
            r = realm.where(Conversation::class.java)
                .equalTo("uid", uid)
                .findFirst()
        }
        if (r == null && uri != null && uri.isNotEmpty()) {
            r = realm.where(Conversation::class.java)
                .equalTo("uri", uri)
                .isEmpty("uid").findFirst()
        }
        return r
    }

    /**
     * 显示名称
     */
    fun getDisplayName(realm: Realm, callLog: CallLog) : String {
        val conversation = findConversation(realm, callLog)
        var r = conversation?.getDisplayName()
        // The extension getDisplayName never returns null, so callLog.name is used only when no
        // conversation is found.
        if (r == null) {
            r = callLog.name
        }
        return r
    }

    /**
     * 为尚无会话的好友创建会话
     */
    fun syncFriendNames(realm: Realm) {
        // Collects the uids of existing conversations, leaving out "0_1" and uids matching
        // "9999-*". Friends whose uid is not in that list each get a conversation.
        val conversations = realm.where(Conversation::class.java)
            .notEqualTo("uid", "0_1")
            .beginGroup()
            .not().like("uid", "9999-*")
            .endGroup().findAll()

        val ids = mutableListOf<String>()
        for (conv in conversations) {
            ids.add(conv.uid)
        }

        val friends = FriendOps.buildFriendQuery(realm)
            .findAll()
            .where()
            .beginGroup()
            .not().`in`("uid", ids.toTypedArray())
            .endGroup()
            .sort(
                arrayOf("sticky", "sortKey"),
                arrayOf(Sort.DESCENDING, Sort.ASCENDING)
            )
            .findAll()

        // Returns before opening a transaction when there is nothing to add.
        if (friends.isEmpty()) {
            return
        }

        // Opens its own transaction, so it must not be called while this Realm is already in one.
        // Any throwable cancels the whole batch.
        realm.beginTransaction()
        try {
            for (friend in friends) {
                upsertConversation(realm, friend.uid, FriendNames.resolveDisplayName(friend), friend.visibility)
            }
            realm.commitTransaction()
        } catch (t: Throwable) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        }
    }

    /**
     * 更新会话
     */
    fun upsertConversation(realm: Realm, uid: String, name: String, notifyState: Int) {
        // An existing conversation only gets the new notifyState, and its name stays as it is.
        val conversation = getConversation(realm, uid)
        if (conversation != null) {
            conversation.notifyState = notifyState
        } else {
            createConversation(realm, uid, name, "None", notifyState)
        }
    }

    /**
     * 创建会话
     * @param uid 对方id
     * @param name 名称
     * @param type 类型
     * @param notifyState 消息状态
     */
    fun createConversation(realm: Realm, uid: String, name: String, type: String, notifyState: Int): Conversation {
        // index is set before copyToRealm, which needs an open transaction.
        val conversation = Conversation().apply {
            this.type = type
            this.uid = uid
            this.name = name
            index = getIndex(realm)
            this.notifyState = notifyState
        }

        // Uids matching isReservedDashId link a group only if one is found. Every other uid links
        // a friend, which may be found or newly created.
        if (MtcUserUtils.isReservedDashId(uid)) {
            val group = ServerGroupQueries.findServerGroup(realm, uid)
            if (group != null) {
                conversation.serverGroup = group
                conversation.readState = group.memberCount
                conversation.category = group.remark
            }
        } else {
            val friend = FriendOps.findOrCreateFriend(realm, Person.create(conversation))
            if (friend != null) {
                conversation.serverFriend = friend
                conversation.readState = friend.status
            }
        }

        return realm.copyToRealm(conversation)
    }

    /**
     * 查询通话记录
     */
    fun queryCallLogs(realm: Realm, person: Person, async: Boolean) : RealmResults<CallLog> {
        // "JtSms" and "React" logs are always left out, and family mode also leaves out three
        // control types. States 113 and 114 are dropped. Newest first, with logId breaking ties.
        val types = mutableListOf("JtSms", "React")
        if (StoreChannel.isFamilyMode()) {
            types.addAll(listOf("SensitivityControl", "kidsFriendControl", "kidsParentControl"))
        }

        val r = realm.where(CallLog::class.java).equalTo("uid", person.uid)
            .not().`in`("state", arrayOf<Int>(113, 114))
            .not().`in`("type", types.toTypedArray())
            .sort(arrayOf("timestamp", "logId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
        // With async, the results are filled in later and are empty until Realm finishes loading
        // them.
        return if (async) r.findAllAsync() else r.findAll()
    }

    /**
     * 查询uid以9999~开头的会话
     */
    fun queryGroupConversations(realm: Realm, async: Boolean = false): RealmResults<Conversation> {
        val conversations = realm.where(Conversation::class.java).like("uid", "9999~*")
        return if (async) conversations.findAllAsync() else conversations.findAll()
    }

    /**
     * 查询隐藏会话
     */
    fun queryHiddenConversations(realm: Realm, async: Boolean): RealmResults<Conversation> {
        // Hidden rows whose type is not "None", or that are sticky even with type "None".
        val r = realm.where(Conversation::class.java)
            .equalTo("hidden", true)
            .beginGroup().notEqualTo("type", "None")
            .or().equalTo("sticky", 1)
            .endGroup().sort(arrayOf("sticky", "timestamp", "serverFriend.sortKey"),
                arrayOf(Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING))
        return if (async) r.findAllAsync() else r.findAll()
    }

    /**
     * 查询有未读消息的未静音隐藏会话，包括通话会话的未读
     */
    fun queryUnreadHidden(realm: Realm): RealmResults<Conversation> {
        // Unmuted hidden rows that have their own unread count or a linked call conversation with
        // unread entries. Always loaded asynchronously.
        return realm.where(Conversation::class.java)
            .equalTo("hidden", true).equalTo("mute", 0)
            .beginGroup()
            .greaterThan("unreadCount", 0)
            .or()
            .beginGroup()
            .isNotNull("callConversation")
            .greaterThan("callConversation.unreadCount", 0)
            .endGroup()
            .endGroup().findAllAsync()
    }

    /**
     * 查询隐藏会话并排序
     */
    fun queryHiddenSorted(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java)
            .equalTo("hidden", true)
            .sort(arrayOf("sticky", "timestamp", "serverFriend.sortKey"),
                arrayOf(Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING))
            .findAllAsync()
    }

    /**
     * 查询有未读消息的未静音隐藏会话
     */
    fun queryMutedHidden(realm: Realm): RealmResults<Conversation> {
        return realm.where(Conversation::class.java).equalTo("hidden", true).equalTo("mute", 0).greaterThan("unreadCount", 0)
            .findAllAsync()
    }

    /**
     * 刷新会话
     */
    fun refreshConversation(realm: Realm, conversation: Conversation) {
        val person = Person.create(conversation)
        // Uses the same filtered, newest-first query as queryCallLogs. When it finds no log, the
        // conversation is reset with keepName true, which keeps subtitle, readState and
        // notifyState.
        val log = queryCallLogs(realm, person, false)
            .first(null)
        if (log != null) {
            conversation.bindCallLog(log)
        } else {
            conversation.resetConversation(true)
        }
    }

    fun updateGroupName(realm: Realm, serverGroup: ServerGroup) {
        // Matches only when the name or the category differs. The checks below then write only the
        // field that changed, and the caller must hold a transaction.
        val conversation = realm.where(Conversation::class.java)
            .equalTo("uid", serverGroup.groupId)
            .beginGroup()
            .notEqualTo("name", serverGroup.name)
            .or().notEqualTo("category", serverGroup.remark)
            .endGroup()
            .findFirst()

        conversation?.run {
            if (name != serverGroup.name) {
                name = serverGroup.name
            }
            if (category != serverGroup.remark) {
                category = serverGroup.remark
            }
        }
    }

    fun updateUnread(uid: String, state: Int) {
        // Initializes the call log setup before the main Realm is obtained. executeTransaction
        // commits, or cancels when the block throws. An unknown uid changes nothing.
        CallLogInitializer.initialize()
        MainRealmHolder.obtainMainRealm()
            .executeTransaction { setReadStateInRealm(uid, state, realm = it) }
    }

    private fun setReadStateInRealm(targetId: String, state: Int, realm: Realm) {
        val conversation = getConversation(realm, targetId)
        if (conversation != null) {
            conversation.readState = state
        }
    }

    /**
     * 更新会话
     */
    fun saveCallLog(realm: Realm, callLog: CallLog) {
        // Joins a transaction the caller already has open. Otherwise it opens its own, and a
        // failure is logged and rolled back, not rethrown.
        if (realm.isInTransaction) {
            saveCallLogInternal(realm, callLog)
            return
        }
        realm.beginTransaction()
        try {
            saveCallLogInternal(realm, callLog)
            realm.commitTransaction()
        } catch (t: Throwable) {
            LogUtil.errorWithThrowable("JTConversationManager", "updateToConversation $callLog", t)
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        }
    }

    /**
     * Needs an open transaction, because the conversation may be created with copyToRealm.
     */
    fun saveCallLogInternal(realm: Realm, callLog: CallLog) : Conversation {
        val conversation = getOrCreateConversation(realm, callLog)
        updateConversation(realm, conversation, callLog)
        return conversation
    }

}
