/*
 * Updates chat records stored in Realm in response to user actions and IM engine callbacks: it
 * attaches downloaded files to messages, marks voice messages played, resets, hides, clears or
 * deletes conversations, and resets read state with optional read receipts. Many public entry
 * points call CallLogInitializer.ensureInitialized and then run a transaction on the main Realm,
 * synchronously or asynchronously. The transaction body is a @JvmStatic helper that takes the
 * Realm, and the success and error callbacks are further helpers. Refreshes of the IM engine are
 * guarded by MtcDelegate's mode and retried after an exponential delay, with the profile's cached
 * version counting failures. The shared mutable state is notifyDisabled and the in-memory
 * playedVoiceIds list.
 */
package app.calllog.playback

import android.net.Uri
import app.calllog2.CallConversation
import app.calllog2.CallLogManager2
import app.calllog2.Conversation
import app.calllog2.ConversationManager
import app.calllog2.ConversationUtils
import app.conf2.DiscoverConfLog
import app.errors.ErrorCodeException
import app.group.MessageSender as FriendTasks
import app.group.GroupTasks
import app.group2.ServerGroupQueries
import app.group2.toJsonFiltered
import app.calllog.CallLogInitializer
import json.JsonParser
import app.message.MainRealmHolder
import app.message.RealmHelper
import app.oss.OssResponse
import app.system.AppUtils
import app.system.MtcDelegate
import app.analytics.events.ImTracker
import jd.TimestampSync
import app.util2.LogUtil
import app.util2.MtcUserUtils
import app.util2.StoreChannel
import account.Schedulers as AppSchedulers
import account.CallLogMarker
import account.ImMessageSender
import account.NetworkTransformers
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.bean.ImMarkDeliveredReadInfo
import com.zenrimex.cyvabex.bean.ImRefreshInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.CallLogUtils
import com.zenrimex.cyvabex.calllog.OutCallConversation
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.helpers.JusHelper
import com.zenrimex.cyvabex.im.ImCallLogDbUtils
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.cloud.lemon.MtcCli
import com.cyvabex.cloud.lemon.MtcConstants
import com.cyvabex.cloud.lemon.MtcIm
import io.realm.Realm
import io.realm.Sort
import notification.NotificationHelper3
import io.reactivex.rxjava3.exceptions.Exceptions
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.pow
import io.reactivex.rxjava3.core.Observable

object ImChatManager {
    /**
     * Runs synchronously on the calling thread with its own Realm from RealmHelper, which use
     * closes. It finds the first log with this imdnId whose state is not 110 to 114, sets its
     * state to 116, and rewrites its JSON content so the ROFileUrl's local URI is response.path()
     * as a file URI. A missing log, or any failure inside the transaction, is thrown through
     * Exceptions.propagate, so an Rx chain that calls this method emits onError.
     */
    @JvmStatic
    fun attachLocalFile(imdnId: String, response: OssResponse, b: Boolean?) {
        val realm = RealmHelper.getRealm()
        realm.use { r ->
            val callLog = r.where(CallLog::class.java)
                .equalTo("imdnId", imdnId)
                .not()
                .`in`("state", arrayOf<Int>(110, 111, 112, 113, 114))
                .findFirst() as CallLog?
            if (callLog == null) {
                throw Exceptions.propagate(ErrorCodeException("call log not found:" + imdnId))
            }
            r.beginTransaction()
            try {
                callLog.setState(116)

                // The !! turns a null parse of the content into an exception here, and the catch
                // reports it as the commit failure.
                val fileUrl = JsonParser.fromJson(
                    callLog.getContent(),
                    ROFileUrl::class.java
                )!!
                fileUrl.setLocalUriString(Uri.fromFile(File(response.path())).toString())
                callLog.setContent(fileUrl.toJsonFiltered())
                r.commitTransaction()
            } catch (e: Throwable) {
                // Cancelling is valid only while a transaction is open, so it is guarded before
                // the original error is replaced by the commit failure error.
                if (r.isInTransaction()) {
                    r.cancelTransaction()
                }
                throw Exceptions.propagate(ErrorCodeException("commit call log fail"))
            }
        }
    }

    /**
     * Must run inside a write transaction on the given Realm, as markVoicePlayed provides. It
     * picks the first incoming "Voice" log with this imdnId whose state is not already 102, 112 or
     * 113 and sets it to 102. When no log matches, nothing changes.
     */
    @JvmStatic
    fun markCallLogPlayed(imdnId: String, realm: Realm) {
        val logData = realm.where(CallLog::class.java)
            .equalTo("type", "Voice")
            .equalTo("imdnId", imdnId)
            .equalTo("incoming", true)
            .not()
            .`in`("state", arrayOf<Int>(102, 112, 113))
            .findFirst() as CallLog?
        logData?.setState(102)
    }

    fun setNotifyDisabled(notifyDisabled: Boolean) {
        this.notifyDisabled = notifyDisabled
    }

    /**
     * Emits false once, runs attachLocalFile, composes with applyIoSchedulers, and then maps the
     * item back to the same OssResponse. Subscribers therefore get the response only after the
     * local file has been recorded, and attachLocalFile's exceptions reach them as onError.
     */
    fun observeAttach(imdnId: String, response: OssResponse): Observable<OssResponse> {
        return Observable.just(false)
            .doOnNext { attachLocalFile(imdnId, response, it) }
            .compose(NetworkTransformers.applyIoSchedulers())
            .map { passThrough(response, it) }
    }

    /**
     * Writes asynchronously on the main Realm. Errors are only logged through logDownloadFailure,
     * and there is no success callback, so callers are not told when the state has been stored.
     */
    fun updateDownloadState(imdnId: String, state: Int) {
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { realm: Realm -> applyDownloadState(imdnId, state, realm) },
            { e: Throwable -> logDownloadFailure(e) }
        )
    }

    /**
     * The state being set is itself in the excluded list, so a log that already has that state is
     * not matched, and logs in states 110 to 114 are never overwritten. Example: setting state 116
     * updates a log in state 115 but skips a log at 116 or at 112.
     */
    @JvmStatic
    fun applyDownloadState(imdnId: String, state: Int, realm: Realm) {
        val callLog = realm.where(CallLog::class.java)
            .equalTo("imdnId", imdnId)
            .not()
            .`in`("state", arrayOf(110, 111, 112, 113, 114, state))
            .findFirst() as CallLog?
        callLog?.setState(state)
    }

    /**
     * The Conversation row itself is kept: applyUserState clears its call logs' content, deletes
     * the matching OutCallConversation rows and resets the conversation, passing keepName through.
     * On success, clearChatCache posts a group notice for the uid, and failures have no handler.
     */
    fun deleteConversation(uid: String, keepName: Boolean) {
        CallLogInitializer.ensureInitialized()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { realm: Realm -> applyUserState(uid, keepName, realm) },
            Realm.Transaction.OnSuccess { clearChatCache(uid) }
        )
    }
    /**
     * Does nothing when no Conversation has this uid. Otherwise it gets the call logs from
     * ConversationManager.queryCallLogs for a Person built from the conversation, passing false,
     * and clears each log's content through CallLogUtils.clearLogContent.
     */
    @JvmStatic
    fun applyUserState(uid: String, keepName: Boolean, realm: Realm) {
        val conversation = realm.where(Conversation::class.java)
            .equalTo("uid", uid)
            .findFirst() as Conversation?

        if (conversation != null) {
            val logs = ConversationManager.queryCallLogs(realm, Person.create(conversation), false)
            logs.forEach { callLog -> CallLogUtils.clearLogContent(callLog) }

            realm.where(OutCallConversation::class.java)
                .equalTo("uid", conversation.uid)
                .findAll()
                .deleteAllFromRealm()

            ConversationUtils.resetConversation(conversation, keepName)
        }
    }

    /** Clears the chat's messages and keeps the conversation. */
    fun clearMessages(uid: String) = deleteConversation(uid, true)

    /**
     * Only posts a group notice for the uid through NotificationHelper3.
     */
    @JvmStatic
    fun clearChatCache(uid: String) {
        NotificationHelper3.postGroupNotice(uid)
    }

    /**
     * Runs synchronously on the calling thread and blocks until resetCallLogStates commits.
     */
    fun resetAllCallLogs() {
        CallLogInitializer.ensureInitialized()
        MainRealmHolder.obtainMainRealm().executeTransaction { realm: Realm -> resetCallLogStates(realm) }
    }

    /**
     * Rewrites states in bulk with one setInt per query, so it must run inside a write
     * transaction. For CallLog, state 100 becomes 109 and 110 becomes 111; for uids starting
     * "9999_" or "9999-", 0 becomes 3 if incoming or 2 if outgoing, and 4 becomes 200; 115 becomes
     * 117. CallConversation gets the same 0 and 4 mappings for every uid, and every scheduled
     * conference log loses its inConf flag.
     */
    @JvmStatic
    fun resetCallLogStates(realm: Realm) {
        // The not-in clause leaves logs whose parentalControl is 3 or 4 at state 100.
        realm.where(CallLog::class.java)
            .equalTo("state", 100)
            .not()
            .`in`("parentalControl", arrayOf<Int?>(3, 4))
            .findAll()
            .setInt("state", 109)

        // No target state here (109, 111, 3, 2, 200, 117) is the source of a later step, so each
        // row changes at most once whatever the order of the steps.
        realm.where(CallLog::class.java)
            .equalTo("state", 110)
            .findAll()
            .setInt("state", 111)

        // In Realm's like syntax, * matches any run of characters, so these two patterns match
        // uids that begin with "9999_" or "9999-".
        realm.where(CallLog::class.java)
            .equalTo("incoming", true)
            .equalTo("state", 0)
            .beginGroup()
            .like("uid", "9999_*")
            .or()
            .like("uid", "9999-*")
            .endGroup()
            .findAll()
            .setInt("state", 3)

        realm.where(CallLog::class.java)
            .equalTo("incoming", false)
            .equalTo("state", 0)
            .beginGroup()
            .like("uid", "9999_*")
            .or()
            .like("uid", "9999-*")
            .endGroup()
            .findAll()
            .setInt("state", 2)

        realm.where(CallLog::class.java)
            .equalTo("state", 4)
            .beginGroup()
            .like("uid", "9999_*")
            .or()
            .like("uid", "9999-*")
            .endGroup()
            .findAll()
            .setInt("state", 200)

        realm.where(CallLog::class.java)
            .equalTo("state", 115)
            .findAll()
            .setInt("state", 117)

        // Unlike the CallLog steps, these CallConversation updates are not limited by uid.
        realm.where(CallConversation::class.java)
            .equalTo("incoming", true)
            .equalTo("state", 0)
            .findAll()
            .setInt("state", 3)

        realm.where(CallConversation::class.java)
            .equalTo("incoming", false)
            .equalTo("state", 0)
            .findAll()
            .setInt("state", 2)

        realm.where(CallConversation::class.java)
            .equalTo("state", 4)
            .findAll()
            .setInt("state", 200)

        realm.where(ConfScheduledLog::class.java)
            .equalTo("inConf", true)
            .findAll()
            .setBoolean("inConf", false)
    }

    /**
     * Asynchronously deletes the uid's CallConversation rows and their linked conference logs. On
     * success, clearChatHistory posts a join notice through NotificationHelper3.postJoinNotice.
     */
    fun deleteMediaLogs(uid: String) {
        CallLogInitializer.ensureInitialized()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { realm: Realm -> deleteMediaCallLogs(uid, realm) },
            Realm.Transaction.OnSuccess { clearChatHistory(uid) }
        )
    }

    /**
     * Linked objects are deleted inside the loop, before conversations.deleteAllFromRealm, because
     * getConfLog and getScheduledLog can no longer be read from a conversation once it has been
     * deleted. When no conversation has this uid, the loop never runs and no call logs are
     * removed.
     */
    @JvmStatic
    fun deleteMediaCallLogs(uid: String, realm: Realm) {
        val conversations = realm.where(CallConversation::class.java)
            .equalTo("uid", uid)
            .findAll()

        for (conversation in conversations) {
            val confLog = conversation.getConfLog()
            if (confLog != null) {
                confLog.deleteFromRealm()
            }
            val schedLog = conversation.getScheduledLog()
            // A scheduled log with status 0 is kept; one with any other status is deleted.
            if (schedLog != null && schedLog.getStatus() != 0) {
                schedLog.deleteFromRealm()
            }
            // The condition depends only on uid. For a conference uid, the VideoCall and AudioCall
            // logs are deleted on the first pass, and later passes find none.
            if (DiscoverConfLog.isConfUid(uid)) {
                realm.where(CallLog::class.java)
                    .equalTo("uid", uid)
                    .`in`("type", arrayOf("VideoCall", "AudioCall"))
                    .findAll()
                    .deleteAllFromRealm()
            }
        }

        conversations.deleteAllFromRealm()
    }

    @JvmStatic
    fun clearChatHistory(uid: String) {
        NotificationHelper3.postJoinNotice(uid)
    }

    /**
     * Unlike deleteConversation, this removes the Conversation row itself. groupRoleReset is a
     * Ref.BooleanRef so the transaction body, which Realm runs on a background thread, can tell
     * onChatDeleted whether a group role was cleared. Both success and failure are logged.
     */
    fun deleteChats(uid: String) {
        CallLogInitializer.ensureInitialized()
        LogUtil.info("JTMessager", "deleteChats:$uid")
        val groupRoleReset = Ref.BooleanRef()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { realm: Realm -> removeChatRecords(uid, groupRoleReset, realm) },
            { onChatDeleted(uid, groupRoleReset) },
            { e: Throwable -> logDeleteFailure(uid, e) }
        )
    }

    /**
     * Has two independent parts. The conversation cleanup runs only when a Conversation exists.
     * The group role check runs for any uid that isReservedDashId accepts, even when there is no
     * conversation. The flag is set only when a non-zero role was changed to 0.
     */
    @JvmStatic
    fun removeChatRecords(uid: String, groupRoleReset: Ref.BooleanRef, realm: Realm) {
        val conversation = realm.where(Conversation::class.java)
            .equalTo("uid", uid)
            .findFirst() as Conversation?

        if (conversation != null) {
            val logs = ConversationManager.queryCallLogs(realm, Person.create(conversation), false)
            logs.forEach { callLog -> CallLogUtils.clearLogContent(callLog) }

            realm.where(OutCallConversation::class.java)
                .equalTo("uid", conversation.uid)
                .findAll()
                .deleteAllFromRealm()

            conversation.deleteFromRealm()
        }

        if (MtcUserUtils.isReservedDashId(uid)) {
            val group = ServerGroupQueries.findServerGroup(realm, uid)
            if (group != null) {
                val role = group.getRole()
                if (role != 0) {
                    group.setRole(0)
                    groupRoleReset.element = true
                }
            }
        }
    }

    /**
     * Calls the callback without passing the error on, so updatePersonState's callback runs once
     * whether the transaction succeeded or failed and cannot tell which.
     */
    @JvmStatic
    fun invokeOnError(callback: (() -> Unit)?, e: Throwable?) {
        callback?.invoke()
    }

    @JvmStatic
    fun invokeOrSkip(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    @JvmStatic
    fun isValidMsgId(s: String?, num: Int?): Boolean {
        // Throws when num is null. Passes only for num 0 or more on an underscore-form id, so
        // resetReadStates saves receipts for those ids only.
        return num!! > -1 && MtcUserUtils.isReservedUnderscoreId(s)
    }

    /**
     * Runs as the success callback of deleteChats. If a group role was reset, the group is copied
     * out of Realm and passed to GroupTasks.fetchGroupRecord. Otherwise, for an underscore-form
     * uid whose ServerFriend has relation type 1, an unmanaged copy with visibility 0 is passed to
     * checkFriendAndFetch. Both results are subscribed with no handlers.
     */
    @JvmStatic
    fun onChatDeleted(uid: String, groupRoleReset: Ref.BooleanRef) {
        LogUtil.info("JTMessager", "deleteChats:$uid ok")
        NotificationHelper3.postGroupNotice(uid)

        if (groupRoleReset.element) {
            val group = ServerGroupQueries.findServerGroup(MainRealmHolder.obtainMainRealm(), uid)
            if (group != null) {
                val groupCopy = MainRealmHolder.obtainMainRealm()
                    .copyFromRealm(group) as ServerGroup
                GroupTasks.fetchGroupRecord(groupCopy).subscribe()
            }
        } else if (MtcUserUtils.isReservedUnderscoreId(uid)) {
            val friend = MainRealmHolder.obtainMainRealm()
                .where(ServerFriend::class.java)
                .equalTo("uid", uid)
                .findFirst() as ServerFriend?
            if (friend != null && friend.getRelationType() == 1) {
                val friend2 = MainRealmHolder.obtainMainRealm()
                    .copyFromRealm(friend) as ServerFriend
                FriendTasks.checkFriendAndFetch(friend2.withVisibility(0)).subscribe()
            }
        }
    }

    /**
     * Lets observeAttach turn its Boolean item back into the response; the Boolean is discarded.
     */
    @JvmStatic
    fun passThrough(response: OssResponse, it: Boolean?): OssResponse {
        return response
    }

    @JvmStatic
    fun logDeleteFailure(uid: String, e: Throwable) {
        LogUtil.error("JTMessager", "deleteChats:$uid fail", e)
    }

    fun isNotifyDisabled(): Boolean {
        return notifyDisabled
    }

    @JvmStatic
    fun logDownloadFailure(e: Throwable) {
        LogUtil.info("JTMessager", "updateVoiceMessageDownloadState fail:$e")
    }

    /**
     * On success this only posts a group notice through hideUser. markUserHidden sets pinned to
     * true, which updatePersonChat sets back to false when the chat is prepared again.
     */
    fun hideConversation(uid: String) {
        CallLogInitializer.ensureInitialized()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { realm: Realm -> markUserHidden(uid, realm) },
            Realm.Transaction.OnSuccess { hideUser(uid) }
        )
    }

    @JvmStatic
    fun hideUser(uid: String) {
        NotificationHelper3.postGroupNotice(uid)
    }

    @JvmStatic
    fun markUserHidden(uid: String, realm: Realm) {
        val conversation = realm.where(Conversation::class.java)
            .equalTo("uid", uid)
            .findFirst() as Conversation?
        conversation?.setPinned(true)
    }

    /**
     * Mode 4 is set before calling Mtc_ImRefresh, so a second call while a refresh is pending
     * returns early. A non-ZOK result goes to onRefreshFailed while the mode is still 4, which
     * matters because onRefreshFailed returns at once in any other mode. The later setMode(5)
     * leaves the mode at 5 whatever onRefreshFailed did. After a successful call, the mode stays 4
     * until handleRefreshInfo or onRefreshFailed sets it to 5.
     */
    fun refreshIm() {
        // mode 4 marks a refresh in progress, 5 a finished one
        if (MtcDelegate.getMode() == 4) {
            LogUtil.info("JTMessager", "Mtc_ImRefresh is ongoing")
            return
        }
        MtcDelegate.setMode(4)

        if (MtcIm.Mtc_ImRefresh(0L, null, -1L) == MtcConstants.ZOK) {
            LogUtil.info("JTMessager", "Mtc_ImRefresh invoke ok")
        } else {
            LogUtil.warn("JTMessager", "Mtc_ImRefresh invoke fail")
            onRefreshFailed(ErrorCodeException(-102))
            MtcDelegate.setMode(5)
        }
    }

    /**
     * Checked when the backoff timer fires. It requires a positive cached version, which
     * onRefreshFailed provides and handleRefreshInfo resets to 0, so a completed refresh stops
     * pending retries. It also requires that the client is not reconnecting and that canRefresh
     * passes.
     */
    @JvmStatic
    fun isRefreshAllowed(it: Long?): Boolean {
        return JTProfileManager.getInstance().getCachedVersion() > 0 &&
            !MtcCli.Mtc_CliIsReconning() &&
            MtcUserUtils.canRefresh()
    }

    @JvmStatic
    fun retryRefresh(it: Long?) {
        refreshIm()
    }

    @JvmStatic
    fun clearChatState(uid: String) {
        NotificationHelper3.postGroupNotice(uid)
    }

    /**
     * Used in the map step of resetReadStates. When read receipts are off in the profile, it
     * throws, and that chain's onErrorResumeWith turns the error into a quiet completion, so no
     * receipt is saved. Otherwise the msgId passes through unchanged.
     */
    @JvmStatic
    fun checkReadReceiptsEnabled(num: Int?): Int {
        if (!JTProfileManager.getInstance().isReadReceipts()) {
            throw Exceptions.propagate(ErrorCodeException("Read receipts is disabled"))
        }
        return num!!
    }

    @JvmStatic
    fun saveReadReceipt(uid: String, num: Int?) {
        ImMessageSender.saveReceipt(uid, num!!)
    }

    /** Makes the person's conversation ready before its chat opens. */
    fun prepareChat(person: Person) = updatePersonState(person)

    /**
     * Runs asynchronously, and the callback, when given, runs after the transaction whether it
     * succeeded or failed. prepareChat calls this method with no callback.
     */
    fun updatePersonState(relation: Person, callback: (() -> Unit)? = null) {
        CallLogInitializer.ensureInitialized()
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { realm: Realm -> updatePersonChat(relation, realm) },
            { invokeOrSkip(callback) },
            { e: Throwable -> invokeOnError(callback, e) }
        )
    }

    /**
     * Reuses the conversation with the person's uid, unpinning it and changing type "None" to an
     * empty type, or creates one through ConversationManager.createConversation with the person's
     * display name. In both cases the timestamp is then set to the synced server time.
     */
    @JvmStatic
    fun updatePersonChat(person: Person, realm: Realm) {
        val conversation = realm.where(Conversation::class.java)
            .equalTo("uid", person.getUid())
            .findFirst() as Conversation?

        val targetConv = if (conversation != null) {
            conversation.setPinned(false)
            if (conversation.type == "None") {
                conversation.setType("")
            }
            conversation
        } else {
            ConversationManager.createConversation(realm, person.getUid(), person.getDisplayName(), "", 0)
        }
        targetConv.setTimestamp(TimestampSync.getServerTime2())
    }

    /**
     * Acts only while the mode is 4, so a failure reported after a refresh has already finished is
     * ignored. The cached version works as the count of consecutive failures: it is incremented
     * here and set to 0 by handleRefreshInfo.
     */
    fun onRefreshFailed(ex: ErrorCodeException) {
        if (MtcDelegate.getMode() != 4) {
            return
        }
        MtcDelegate.setMode(5)
        val errorCode = ImTracker.errorCode(ex)

        val currentVersion = JTProfileManager.getInstance().getCachedVersion() + 1
        JTProfileManager.getInstance().setCachedVersion(currentVersion)

        ImTracker.refreshFailed(errorCode, currentVersion)

        // A retry is scheduled only when the client is logged in, not reconnecting, and the app is
        // ready. The quiet log is written only for the first two failures.
        if (MtcDelegate.isLoggedIn() && !MtcCli.Mtc_CliIsReconning() && AppUtils.isJtAppReady()) {
            if (currentVersion <= 2) {
                val format = String.format(Locale.US, "imRefreshFail:%s %d", errorCode, currentVersion)
                LogUtil.logQuiet(format, "im")
            }
            // exponential backoff, capped at 2^6 seconds
            val seconds = min(currentVersion, 6)
            // Example: the first failure gives version 1 and a 2 second delay, the third gives 8
            // seconds, and the sixth and every later failure give 64 seconds.
            val delaySeconds = 2.0.pow(seconds.toDouble()).toLong()
            // When the timer fires, isRefreshAllowed is checked, and retryRefresh calls refreshIm,
            // which starts the cycle again.
            Observable.timer(delaySeconds, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.defaultScheduler())
                .filter { tick: Long? -> isRefreshAllowed(tick) }
                .doOnNext { tick: Long? -> retryRefresh(tick) }
                .compose(NetworkTransformers.applyMainSchedulers())
                .subscribe()
        }
    }

    /**
     * Uses its own Realm from RealmHelper, which use closes, on whatever thread the Rx chain runs.
     * It sets readState 2 on every log of the uid with readState below 2 whose type is not in ss.
     * Then it clears the conversation's send status and counters. Any failure cancels the
     * transaction and is rethrown, so the chain in resetReadStates sees it.
     */
    @JvmStatic
    fun resetReadState(uid: String, ss: Array<String>, integer: Int?) {
        RealmHelper.getRealm().use { realm ->
            realm.beginTransaction()
            try {
                realm.where(CallLog::class.java)
                    .equalTo("uid", uid)
                    .lessThan("readState", 2)
                    .not()
                    .`in`("type", ss)
                    .findAll()
                    .setInt("readState", 2)

                val conversation = ConversationManager.getConversation(realm, uid)
                // Counters are cleared only when the conversation has an unread or missed item.
                if (conversation != null && conversation.getUnreadCount() + conversation.getMissedCount() > 0) {
                    conversation.setSendStatus(0)
                    conversation.setMissedCount(0)
                    conversation.setUnreadCount(0)
                }

                realm.commitTransaction()
            } catch (th: Throwable) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction()
                }
                throw Exceptions.propagate(th)
            }
        }
    }

    /**
     * Parses the delivered or read JSON and, synchronously on the main Realm, passes its label and
     * message id to ImCallLogDbUtils.updateOutgoingState.
     */
    fun handleMarkDeliveredRead(json: String) {
        CallLogInitializer.ensureInitialized()

        val info = JsonParser.fromJson(json, ImMarkDeliveredReadInfo::class.java)

        MainRealmHolder.obtainMainRealm().executeTransaction { realm: Realm -> markDeliveredRead(info, realm) }
    }

    @JvmStatic
    fun markDeliveredRead(info: ImMarkDeliveredReadInfo, realm: Realm) {
        ImCallLogDbUtils.updateOutgoingState(realm, info.mtcImLabelKey, info.mtcImMsgIdKey)
    }

    /**
     * Handles a finished refresh. It sets mode 5 and cached version 0, which ends the failure
     * count and stops pending retries through isRefreshAllowed. When the app is not ready, it sets
     * notifyDisabled instead of clearing notifications. If parsing gives null info or an empty
     * status list, it returns before any database write.
     */
    fun handleRefreshInfo(info: String) {
        CallLogInitializer.ensureInitialized()

        if (AppUtils.isJtAppReady()) {
            JusHelper.getInstance().clearNotAppNotifications(JTApp.context)
        } else {
            notifyDisabled = true
        }

        MtcDelegate.setMode(5)
        JTProfileManager.getInstance().setCachedVersion(0)

        val refreshInfo = JsonParser.fromJson(info, ImRefreshInfo::class.java)

        if (refreshInfo?.mtcImStatusKey.isNullOrEmpty()) {
            return
        }
        MainRealmHolder.obtainMainRealm().executeTransaction { realm: Realm -> applyRefreshStatus(refreshInfo, realm) }
    }

    /**
     * Maps each status entry's label to a uid. Only underscore-form uids with a last read message
     * id other than -1 update the outgoing state.
     */
    @JvmStatic
    fun applyRefreshStatus(info: ImRefreshInfo?, realm: Realm) {
        info?.mtcImStatusKey?.forEach { statusInfo ->
            val uid = ImMessageSender.labelToUid(statusInfo.mtcImLabelKey)
            if (MtcUserUtils.isReservedUnderscoreId(uid)) {
                val lastReadId = statusInfo.mtcImLastReadMessageIdKey
                if (lastReadId != -1) {
                    ImCallLogDbUtils.updateOutgoingState(realm, uid, lastReadId)
                }
            }
        }
    }

    fun markCallLogsRead(vararg callLodIds: Int) {
        CallLogInitializer.ensureInitialized()
        MainRealmHolder.obtainMainRealm().executeTransaction { realm: Realm -> updateLatestCallLog(callLodIds, realm) }
    }

    /**
     * Selects the given logIds plus any "StateTips" log whose logId is one higher than a given id,
     * newest first. Example: ids 7 and 12 also match StateTips logs 8 and 13.
     */
    @JvmStatic
    fun updateLatestCallLog(ids: IntArray, realm: Realm) {
        val logIds = arrayListOf<Int>()
        ids.forEach { logIds.add(it + 1) }

        val callLogs = realm.where(CallLog::class.java)
            .`in`("logId", ids.toTypedArray())
            .or()
            .beginGroup()
            .`in`("logId", logIds.toTypedArray())
            .equalTo("type", "StateTips")
            .endGroup()
            .sort("timestamp", Sort.DESCENDING)
            .findAll()

        if (callLogs.isEmpty()) {
            return
        }

        // The newest matched log supplies the uid and display name for the lookups below. Logs of
        // other uids in the same call are cleared, but their conversations are not refreshed.
        val firstLog = callLogs[0]
        val uid = firstLog.uid
        val displayName = firstLog.getDisplayName()

        // Keeps the timestamp of the newest "MinCall" log, with 0 meaning none was found. The
        // OutCallConversation is refreshed only when its timestamp equals that value.
        var timestampToMatch = 0L
        for (log in callLogs) {
            if ("MinCall" == log.type) {
                timestampToMatch = log.timestamp
                break
            }
        }

        callLogs.forEach { log -> CallLogUtils.clearLogContent(log) }

        val conversation = ConversationManager.findConversationByUidOrUri(realm, uid, displayName)
        // The conversation is refreshed only when its last call log equals the newest cleared log.
        if (conversation != null && conversation.getLastCallLog() == firstLog) {
            ConversationManager.refreshConversation(realm, conversation)
        }

        if (timestampToMatch > 0) {
            val record = realm.where(OutCallConversation::class.java)
                .equalTo("uid", uid)
                .findFirst() as OutCallConversation?

            if (record != null && record.timestamp == timestampToMatch) {
                CallLogManager2.refreshConversationLastCall(realm, record)
            }
        }
    }

    /**
     * Finds the highest msgId among the uid's logs with readState below 2 whose type is not in
     * CALL_TYPES; on the kids channel, three control types are excluded as well. It then posts a
     * group notice and starts a fire-and-forget chain. In that chain resetReadState writes, and
     * for underscore-form uids saveReadReceipt sends the msgId after withDelay and the
     * read-receipt check. Errors end the chain quietly.
     */
    fun resetReadStates(realm: Realm, uid: String) {
        val ss: Array<String> = if (StoreChannel.isKids()) {
            CallLogMarker.CALL_TYPES + arrayOf("SensitivityControl", "kidsFriendControl", "kidsParentControl")
        } else {
            CallLogMarker.CALL_TYPES
        }
        val number = realm.where(CallLog::class.java)
            .equalTo("uid", uid)
            .lessThan("readState", 2)
            .not()
            .`in`("type", ss)
            .max("msgId")
        // -2 stands for "no unread message found"
        val intValue = number?.toInt() ?: -2
        if (intValue == -2) {
            return
        }
        NotificationHelper3.postGroupNotice(uid)
        Observable.just(intValue)
            .doOnNext { resetReadState(uid, ss, it) }
            .compose(NetworkTransformers.applyIoSchedulers())
            .filter { isValidMsgId(uid, it) }
            .compose(NetworkTransformers.withDelay())
            .map { checkReadReceiptsEnabled(it) }
            .doOnNext { saveReadReceipt(uid, it) }
            .onErrorResumeWith(Observable.empty())
            .subscribe()
    }

    /**
     * Within this object, it is written only by handleRefreshInfo and setNotifyDisabled, and
     * handleRefreshInfo only ever sets it to true.
     */
    @JvmField
    var notifyDisabled: Boolean = false

    /**
     * Holds imdnIds in memory so that markVoicePlayed writes to Realm once per voice message. It
     * is an ArrayList searched linearly, and nothing in this object clears it.
     */
    @JvmField
    val playedVoiceIds: MutableList<String?> = ArrayList()

    /**
     * The id is recorded before the transaction, so a later call with the same id returns without
     * touching Realm, even if the first write matched no log.
     */
    fun markVoicePlayed(imdnId: String) {
        val alreadyPlayed = this.playedVoiceIds.contains(imdnId)
        if (alreadyPlayed) return

        this.playedVoiceIds.add(imdnId)

        LogUtil.info("JTMessager", "voice message played:$imdnId")
        MainRealmHolder.obtainMainRealm().executeTransaction { realm: Realm -> markCallLogPlayed(imdnId, realm) }
    }
}
