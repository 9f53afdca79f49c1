/*
 * Handles taps on call log entries that carry a parentalControl status, and moves those entries
 * between statuses. intercept chooses by status and direction: it shows a warning dialog, asks the
 * user to enable parental control, or sends the entry to the first parent friend found while the
 * VIP gate is open. A send builds a JSON user-data payload from the log and passes it to
 * MessageSender. On success it stores status 4 through updateCallLogStatus, which runs its own
 * Realm transaction. ChatHistorySync.urlKeys holds the keys of sends in progress, so one entry is
 * never sent twice at once; each send path adds its key first and removes it on every exit.
 */
package app.group

import account.Schedulers
import android.content.Context
import android.util.Base64
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException
import app.friend2.FriendOps
import json.JsonParser
import app.message.MainRealmHolder
import app.message.RealmHelper
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.util2.LogUtil
import app.util2.ThemeUtil
import app.vip.VipGate
import com.zenrimex.cyvabex.base.BaseTrackFragment
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.ChatHistoryFragment
import com.zenrimex.cyvabex.im.sensitivity.JTIMParentalControlUserDataBean
import com.zenrimex.cyvabex.model.Person
import io.realm.Realm
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.exceptions.Exceptions

object CallLogParentalControl {

    /**
     * Returns true when the tap is handled here and the caller must not open the entry normally,
     * and false for any status other than 1, 3, 4 and 6. Non-null overrides replace the log's own
     * logId and imdnId in the send and status-update steps.
     */
    @JvmOverloads
    fun intercept(
        callLog: CallLog,
        fragment: BaseTrackFragment,
        logIdOverride: Int? = null,
        imdnIdOverride: String? = null,
        fileUrlKey: String? = null,
    ): Boolean {
        val logId = logIdOverride ?: callLog.logId
        val imdnId = imdnIdOverride ?: callLog.imdnId

        // Status 1 is consumed only for incoming logs and shows nothing. Statuses 6 and 4 only
        // show a dialog. Status 3 either sends the entry or asks for permission.
        when (callLog.parentalControl) {
            1 -> return callLog.isIncoming
            6 -> {
                showSensitiveWarning(
                    fragment,
                    callLog,
                    if (callLog.isIncoming) StringIds.qc else app.res.StringIds.r9,
                )
                return true
            }
            3 -> {
                // The parent lookup runs only for VIP users. Otherwise parent stays null and the
                // user is asked to turn on parental control instead of sending.
                val parent = if (VipGate.isVip()) {
                    val realm = MainRealmHolder.obtainMainRealm()
                    FriendOps.queryParentFriends(realm, false)
                        .firstOrNull()?.let(Person::fromServerFriend)
                } else {
                    null
                }
                if (parent == null) {
                    // Incoming entries take the file flow, which passes fileUrlKey on so a chat
                    // history changes only its matching media items. Outgoing entries change the
                    // whole log and resend it.
                    if (callLog.isIncoming) {
                        requestFileParentalControl(fragment, imdnId!!, fileUrlKey)
                    } else {
                        showCallLogParentalControl(fragment, callLog)
                    }
                    return true
                }
                // With a parent, incoming entries send sender data and outgoing entries send
                // receiver data. The dialog opens at once, before the asynchronous send finishes.
                if (callLog.isIncoming) {
                    showSensitiveWarning(fragment, callLog, app.res.StringIds.rc)
                    sendSensitiveCallLog(parent, callLog, logId, imdnId!!, fileUrlKey)
                } else {
                    showParentalControlNotice(fragment)
                    sendCallLogAsParent(parent, callLog)
                }
                return true
            }
            4 -> {
                if (callLog.isIncoming) {
                    showSensitiveWarning(fragment, callLog, app.res.StringIds.rc)
                } else {
                    showParentalControlNotice(fragment)
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * The label is lowercased with the default locale so it can sit inside a sentence. Any type
     * other than ChatHistory or Movie gets the third label.
     */
    private fun getCallLogTypeLabel(log: CallLog, context: Context): String {
        val stringRes = when (log.type) {
            "ChatHistory" -> StringIds.B1
            "Movie" -> StringIds.Kf
            else -> app.res.StringIds.ha
        }
        return context.getString(stringRes).lowercase(Locale.getDefault())
    }

    /**
     * Removes parentalControl from every IM_MSG_INFO item. It recurses into ChatHistory items,
     * whose content is a JSON string holding its own chatList. Returns true if anything was
     * removed at any depth. Items of other message types are untouched, and an empty array returns
     * false.
     */
    @JvmStatic
    fun clearParentalControlFlags(chatListJSONArray: JSONArray): Boolean {
        var wasUpdated = false
        for (i in 0 until chatListJSONArray.length()) {
            val item = chatListJSONArray.optJSONObject(i)
            if (item.optString("MtcImMsgTypeKey") == "IM_MSG_INFO") {
                val imInfoContent = item.optString("MtcImInfoTypeKey")
                if (imInfoContent == "ChatHistory") {
                    val childContentJSON = JSONObject(item.optString("MtcImInfoContentKey"))
                    val childJSONArray = childContentJSON.optJSONArray("chatList")
                    // The child array is changed in place, but the parent holds it only as
                    // serialized text. So it must be put back and serialized again, or the change
                    // is lost.
                    if (childJSONArray != null && clearParentalControlFlags(childJSONArray)) {
                        childContentJSON.put("chatList", childJSONArray)
                        item.put("MtcImInfoContentKey", childContentJSON.toString())
                        wasUpdated = true
                    }
                } else {
                    // JSONObject.remove returns null when the key was absent, so only real
                    // removals count.
                    if (item.remove("parentalControl") != null) {
                        wasUpdated = true
                    }
                }
            }
        }
        return wasUpdated
    }

    /**
     * Subscribing shows the dialog. The result is ignored.
     */
    private fun showParentalControlNotice(fragment: BaseTrackFragment) {
        ConfirmDialog.Builder(fragment)
            .setMessage(fragment.getString(StringIds.y9))
            .setConfirmText(fragment.getString(StringIds.W8))
            .setTopIconRes(ThemeUtil.getResId(fragment, ResourceIdsPrimary.y))
            .build()
            .request()
            .subscribe()
    }

    private fun showSensitiveWarning(
        fragment: BaseTrackFragment,
        callLog: CallLog,
        messageResId: Int,
    ) {
        // The lowercased type label is passed as the single format argument of messageResId's
        // string.
        ConfirmDialog.Builder(fragment)
            .setMessage(fragment.getString(messageResId, getCallLogTypeLabel(callLog, fragment.requireContext())))
            .setConfirmText(fragment.getString(StringIds.W8))
            .setTopIconRes(ThemeUtil.getResId(fragment, ResourceIdsPrimary.y))
            .build()
            .request()
            .subscribe()
    }

    /**
     * Asks for confirmation, and only a confirm goes on to the parental control request. If that
     * request emits true, the log is moved to status 5 on a background thread and resent.
     */
    private fun showCallLogParentalControl(
        fragment: BaseTrackFragment,
        callLog: CallLog,
    ) {
        // Read here, on the calling thread. If callLog is a managed Realm object, reading it
        // inside the background step would throw.
        val imdnId = callLog.imdnId
        buildConfirmDialog(fragment, app.res.StringIds.w9)
            .filter { checked -> checked }
            .flatMap { requestChatParentalControl(fragment, it) }
            .observeOn(Schedulers.backgroundThread())
            .doOnNext { confirmed ->
                sendCallLogOnConfirm(imdnId!!, confirmed)
            }
            .subscribe()
    }

    private fun sendCallLogOnConfirm(imdnId: String, confirmed: Boolean) {
        if (!confirmed) return
        // updateCallLogStatus returns null when no log matches or the stored status is already
        // above 5, so nothing is sent then.
        val updatedCallLog = updateCallLogStatus(imdnId, 5) ?: return
        MessageSender.sendByType(updatedCallLog)
    }

    /**
     * Same flow as showCallLogParentalControl, but it only stores status 5 and sends nothing.
     * fileUrlKey is passed so a chat history log changes just the matching Photo or Movie items.
     */
    private fun requestFileParentalControl(
        fragment: BaseTrackFragment,
        imdnId: String,
        fileUrlKey: String?,
    ) {
        buildConfirmDialog(fragment, app.res.StringIds.p9)
            .filter { checked -> checked }
            .flatMap { requestChatParentalControl(fragment, it) }
            .observeOn(Schedulers.backgroundThread())
            .doOnNext { completed ->
                markCallLogBlocked(imdnId, fileUrlKey, completed)
            }
            .subscribe()
    }

    private fun markCallLogBlocked(imdnId: String, fileUrlKey: String?, completed: Boolean) {
        if (!completed) return
        updateCallLogStatus(imdnId, 5, fileUrlKey)
    }

    /**
     * The Booleans emitted here are what both confirmation flows treat as approval.
     */
    private fun requestChatParentalControl(
        fragment: BaseTrackFragment,
        checked: Boolean,
    ): ObservableSource<Boolean> {
        return ProHelper.getInstance().requestParentalControl(fragment, JTKidsParentControlManager.JTKidsParentControlFrom.Unknown)
    }

    /**
     * Two-button dialog. Callers filter its Boolean so that a false ends the chain.
     */
    private fun buildConfirmDialog(fragment: BaseTrackFragment, messageRes: Int): Observable<Boolean> {
        return ConfirmDialog.Builder(fragment)
            .setMessage(fragment.getString(messageRes))
            .setConfirmText(fragment.getString(StringIds.t3))
            .setCancelText(fragment.getString(StringIds.i1))
            .setTopIconRes(ThemeUtil.getResId(fragment, ResourceIdsPrimary.y))
            .build()
            .request()
    }

    /**
     * Opens its own Realm and runs updateCallLogInRealm inside one transaction. It commits only
     * when a log changed; otherwise it cancels, so nothing is written. Any throwable also cancels
     * and yields null, so callers see the same null for a missing, refused or failed update.
     * realm.use closes the Realm on every return path.
     */
    @JvmStatic
    fun updateCallLogStatus(
        imdnId: String,
        parentalControl: Int,
        fileUrlKey: String? = null,
    ): CallLog? {
        val realm = RealmHelper.openRealm()
        realm.use {
            realm.beginTransaction()
            try {
                val updatedLog = updateCallLogInRealm(realm, imdnId, parentalControl, fileUrlKey)
                if (updatedLog != null) {
                    realm.commitTransaction()
                } else {
                    realm.cancelTransaction()
                }
                // Detached copy, still usable after the realm is closed
                return updatedLog?.let { realm.copyFromRealm(it) }
            } catch (e: Throwable) {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                return null
            }
        }
    }

    /** The log with [imdnId], raised to [parentalControl] in the caller's transaction (null when none or refused). */
    fun findCallLog(realm: Realm, imdnId: String, parentalControl: Int): CallLog? = updateCallLogInRealm(realm, imdnId, parentalControl)

    /**
     * The caller must already be in a write transaction, because this mutates the managed object.
     * A ChatHistory log with a non-empty fileUrlKey changes only nested items whose content
     * contains the key and keeps its own status. Any other call sets the log's status, but never
     * lowers it. For example, stored 4 and asked 5 sets 5; stored 4 and asked 4 also sets 4;
     * stored 6 and asked 4 returns null unchanged.
     */
    fun updateCallLogInRealm(
        realm: Realm,
        imdnId: String,
        parentalControl: Int,
        fileUrlKey: String? = null,
    ): CallLog? {
        val callLog = realm.where(CallLog::class.java)
            .equalTo("imdnId", imdnId)
            .findFirst() ?: return null

        val updatedContent = if ("ChatHistory" == callLog.type && !fileUrlKey.isNullOrEmpty()) {
            val contentJson = JSONObject(callLog.content)
            val chatListArray = contentJson.getJSONArray("chatList")
            val updated = markMatchingSensitiveItems(
                chatListJSONArray = chatListArray,
                parentalControl = parentalControl,
                urlKey = fileUrlKey,
            )
            // No item matched, or all were already at or above the level, so null tells the caller
            // to cancel.
            if (!updated) return null

            contentJson.put("chatList", chatListArray)
            // Runs before the caller commits, with the same level and key.
            ChatHistoryFragment.updateFileParentalControl(parentalControl, fileUrlKey)
            contentJson.toString()
        } else {
            // This branch always yields null. Its only job is the downgrade check, where a null
            // return means refused.
            if (callLog.parentalControl > parentalControl) return null
            null
        }

        // Exactly one field changes: content in chat-history mode, the status otherwise.
        if (updatedContent == null) {
            callLog.parentalControl = parentalControl
        } else {
            callLog.content = updatedContent
        }
        return callLog
    }

    /**
     * Raises parentalControl on Photo and Movie items and never lowers it; an item at 6 stays at 6
     * when asked for 4. A missing value reads as 0 through optInt. Nested ChatHistory items are
     * handled as in clearParentalControlFlags. Returns true if any item at any depth changed.
     */
    fun markMatchingSensitiveItems(
        chatListJSONArray: JSONArray,
        parentalControl: Int,
        urlKey: String,
    ): Boolean {
        var updated = false
        for (i in 0 until chatListJSONArray.length()) {
            val chatItem = chatListJSONArray.optJSONObject(i)
            if (chatItem.optString("MtcImMsgTypeKey") != "IM_MSG_INFO") continue

            val imInfoContent = chatItem.optString("MtcImInfoTypeKey")
            if (imInfoContent == "ChatHistory") {
                val childContentJSON = JSONObject(chatItem.optString("MtcImInfoContentKey"))
                val childJSONArray = childContentJSON.optJSONArray("chatList")
                if (childJSONArray != null && markMatchingSensitiveItems(childJSONArray, parentalControl, urlKey)) {
                    childContentJSON.put("chatList", childJSONArray)
                    chatItem.put("MtcImInfoContentKey", childContentJSON.toString())
                    updated = true
                }
                continue
            }

            when (imInfoContent) {
                "Photo", "Movie" -> {
                    val imdnContent = chatItem.optString("MtcImInfoContentKey")
                    // A plain substring test on the raw content JSON, not a comparison with a
                    // parsed field.
                    if (imdnContent.contains(urlKey)) {
                        val oldParentalControl = chatItem.optInt("parentalControl")
                        if (oldParentalControl < parentalControl) {
                            chatItem.put("parentalControl", parentalControl)
                            updated = true
                        }
                    }
                }
            }
        }
        return updated
    }

    /**
     * Sends the log's sender details to the parent and returns at once, because the send is
     * asynchronous. The key used to stop duplicate sends is the logId when it is positive,
     * otherwise fileUrlKey. With neither, nothing is sent.
     */
    fun sendSensitiveCallLog(
        parent: Person,
        callLog: CallLog,
        logId: Int,
        imdnId: String,
        fileUrlKey: String?,
    ) {
        val urlKey = if (callLog.logId > 0) {
            callLog.logId.toString()
        } else {
            fileUrlKey ?: return
        }
        // Set.add returns false when the key is already present, meaning a send of this entry is
        // running, so this call is dropped.
        if (!ChatHistorySync.urlKeys.add(urlKey)) {
            return
        }

        // A ChatHistory log sends the bean plus the raw chatList array. Other types parse content
        // as ROFileUrl and send its media fields, using the movie URL for movies and the original
        // URL otherwise.
        val senderUserData = try {
            if (callLog.type == "ChatHistory") {
                val bean = JTIMParentalControlUserDataBean.createSenderChatHistory(
                    callLog.senderUid,
                    callLog.senderName,
                    callLog.imdnId,
                    callLog.logId,
                )
                val userDataJson = JsonParser.toJson(bean)
                val json = JSONObject(userDataJson)
                val chatList = JSONObject(callLog.content).getJSONArray("chatList")
                json.put("chatList", chatList).toString()
            } else {
                val rawFileUrl = JsonParser.fromJson(callLog.content, ROFileUrl::class.java)!!
                val bean = JTIMParentalControlUserDataBean.createSenderMedia(
                    callLog.senderUid,
                    callLog.senderName,
                    callLog.type,
                    rawFileUrl.encryptedUrl,
                    if (callLog.isMovie) rawFileUrl.movieUrl else rawFileUrl.originalUrl,
                    rawFileUrl.movieTime,
                    rawFileUrl.duration,
                    imdnId,
                    logId,
                )
                JsonParser.toJson(bean)
            }
        } catch (e: Throwable) {
            LogUtil.errorWithThrowable(
                "JTParentalControlManager",
                "handleSensitiveCallLogClick fail, user data fail",
                e,
            )
            // Releasing the key on a payload failure lets a later tap try again.
            ChatHistorySync.urlKeys.remove(urlKey)
            return
        }

        // A false result becomes an error, which skips the status update and goes to logging.
        // onErrorResumeWith then ends the stream quietly, so the error never reaches subscribe(),
        // which has no error consumer.
        MessageSender.sendParentalControl(parent, senderUserData)
            .doOnNext { success ->
                if (!success) {
                    throw Exceptions.propagate(ErrorCodeException("send message fail"))
                }
            }
            .observeOn(Schedulers.backgroundThread())
            .doOnNext {
                // After a send the log is stored with status 4, and intercept answers
                // that status with a warning only, so the log is not sent again.
                updateCallLogStatus(imdnId, 4, fileUrlKey)
            }
            .observeOn(Schedulers.mainThread())
            .doOnError { throwable ->
                LogUtil.errorWithThrowable(
                    "JTParentalControlManager",
                    "handleSensitiveCallLogClick fail",
                    throwable,
                )
            }
            .onErrorResumeWith(Observable.empty())
            .doFinally {
                // Runs after success, error or dispose, so the key is always released.
                ChatHistorySync.urlKeys.remove(urlKey)
            }.subscribe()
    }

    /**
     * Does nothing unless the user is VIP and a parent friend exists. The Realm is opened only for
     * the lookup and closed by use.
     */
    fun sendCallLogToParent(callLog: CallLog) {
        if (!VipGate.isVip()) return

        val parent = RealmHelper.openRealm().use { realm ->
            FriendOps.queryParentFriends(realm, false)
                .firstOrNull()?.let(Person::fromServerFriend)
        } ?: return
        sendCallLogAsParent(parent, callLog)
    }

    /**
     * The receiver-side counterpart of sendSensitiveCallLog. It sends uid and name instead of
     * sender fields, and keys only on logId, so all logs with the same logId share one in-progress
     * slot.
     */
    fun sendCallLogAsParent(parent: Person, callLog: CallLog) {
        val urlKey = callLog.logId.toString()
        if (!ChatHistorySync.urlKeys.add(urlKey)) {
            return
        }
        val imdnId = callLog.imdnId

        val receiverUserData = try {
            if (callLog.type == "ChatHistory") {
                val bean = JTIMParentalControlUserDataBean.createReceiverChatHistory(
                    callLog.uid,
                    callLog.name,
                    callLog.imdnId,
                    callLog.logId,
                )
                val userDataJson = JsonParser.toJson(bean)
                val json = JSONObject(userDataJson)
                val chatList = JSONObject(callLog.content).getJSONArray("chatList")
                json.put("chatList", chatList).toString()
            } else {
                val rawFileUrl = JsonParser.fromJson(callLog.content, ROFileUrl::class.java)!!
                val bean = JTIMParentalControlUserDataBean.createReceiverMedia(
                    callLog.uid,
                    callLog.name,
                    callLog.type,
                    rawFileUrl.encryptedUrl,
                    if (callLog.isMovie) rawFileUrl.movieUrl else rawFileUrl.originalUrl,
                    rawFileUrl.movieTime,
                    rawFileUrl.duration,
                    imdnId!!,
                    callLog.logId,
                )
                JsonParser.toJson(bean)
            }
        } catch (e: Throwable) {
            LogUtil.errorWithThrowable(
                "JTParentalControlManager",
                "handleSendSensitiveCallLog fail, user data fail",
                e,
            )
            ChatHistorySync.urlKeys.remove(urlKey)
            return
        }

        MessageSender.sendParentalControl(parent, receiverUserData)
            .doOnNext { success ->
                if (!success) {
                    throw Exceptions.propagate(ErrorCodeException("send message fail"))
                }
            }
            .observeOn(Schedulers.backgroundThread())
            .doOnNext {
                // Stores status 4 on the whole log, since no fileUrlKey is passed.
                updateCallLogStatus(imdnId!!, 4)
            }
            .observeOn(Schedulers.mainThread())
            .doOnError { throwable ->
                LogUtil.errorWithThrowable(
                    "JTParentalControlManager",
                    "handleSendSensitiveCallLog fail",
                    throwable,
                )
            }
            .onErrorResumeWith(Observable.empty())
            .doFinally {
                ChatHistorySync.urlKeys.remove(urlKey)
            }.subscribe()
    }

    /**
     * Returns one identifier for each distinct Photo or Movie file anywhere in the tree, nested
     * chat histories included. Duplicates collapse, and an empty array gives an empty set.
     */
    fun parseSensitiveItems(array: JSONArray): Set<String> {
        return collectSensitiveItems(array)
    }

    private fun collectSensitiveItems(array: JSONArray): Set<String> {
        val sensitiveFiles = mutableSetOf<String>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i)
            if (item.optString("MtcImMsgTypeKey") == "IM_MSG_INFO") {
                when (item.optString("MtcImInfoTypeKey")) {
                    "ChatHistory" -> {
                        val chatHistoryJson = JSONObject(item.optString("MtcImInfoContentKey"))
                        val chatListArray = chatHistoryJson.optJSONArray("chatList")
                        if (chatListArray != null) {
                            sensitiveFiles.addAll(collectSensitiveItems(chatListArray))
                        }
                    }
                    "Photo", "Movie" -> {
                        // The identifier is the encrypted URL when present, else the Base64 of the
                        // plain URL.
                        sensitiveFiles.add(
                            getEncryptedMediaUrl(
                                item.optString("MtcImInfoContentKey"),
                                item.optString("MtcImInfoTypeKey"),
                            ),
                        )
                    }
                }
            }
        }
        return sensitiveFiles
    }

    /**
     * Prefers encryptedUrl. When it is empty, it Base64-encodes, with NO_WRAP so there are no line
     * breaks, the original URL for Photo or the movie URL for any other type. This gives the same
     * form as getEncodedUrl, so the two can be compared. With no encrypted URL and a null plain
     * URL, empty bytes are encoded.
     */
    fun getEncryptedMediaUrl(content: String, type: String): String {
        val fileUrlJson = JsonParser.fromJson(content, ROFileUrl::class.java)!!
        val encodedUrl = fileUrlJson.encryptedUrl.orEmpty()
        return if (encodedUrl.isNotEmpty()) {
            return encodedUrl
        } else {
            val originalUrl = if (type == "Photo") {
                fileUrlJson.originalUrl
            } else {
                fileUrlJson.movieUrl
            }
            Base64.encodeToString(originalUrl.orEmpty().toByteArray(), Base64.NO_WRAP)
        }
    }

    /**
     * Applies the same rule to a user-data bean: encryptedUrl if it is non-empty, else the Base64
     * of fileUrl, else an empty string.
     */
    @JvmStatic
    fun getEncodedUrl(userDataBean: JTIMParentalControlUserDataBean): String {
        val encryptedUrl = userDataBean.encryptedUrl
        val encodedUrl = if (!encryptedUrl.isNullOrEmpty()) {
            encryptedUrl
        } else {
            val fileUrl = userDataBean.fileUrl
            if (!fileUrl.isNullOrEmpty()) {
                Base64.encodeToString(fileUrl.toByteArray(), Base64.NO_WRAP)
            } else {
                ""
            }
        }
        return encodedUrl
    }
}
