/*
 * Turns incoming buddy-apply and apply-completed messages into stored friend requests and friend
 * relation changes, and drives accepting a request. Each incoming handler calls
 * CallLogInitializer.ensureInitialized and checks its guards. It then runs an async transaction on
 * the main Realm. The transaction's success callback does the user-facing work: a notification for
 * a new request, or greeting messages once the relation becomes type 13. Accepting is an Rx chain
 * that makes the server call, then marks the stored request read (and expired on code 2026) in
 * another transaction, then shows an error dialog for failed codes. saveInviteMessage separately
 * stores system call-log messages for a conversation.
 */
package app.calllog.playback

import account.BuddyRelationRx
import account.ImMessageSender
import android.content.Context
import androidx.fragment.app.Fragment
import app.analytics.events.FriendEvents
import app.calllog2.ConversationManager
import app.calllog2.SystemMessageSpans
import app.errors.ErrorCodeException
import app.friend2.FriendNames
import app.friend2.FriendOps
import app.group.GroupTasks
import app.group.MessageSender
import app.group2.FriendRequestManager
import app.group2.ServerGroupQueries
import json.JsonParser
import app.message.IncomingMessageHandler
import app.message.MainRealmHolder
import app.res.StringIds
import app.calllog.CallLogInitializer
import app.util2.MessageUtils
import app.util2.StringUtil
import app.util2.isNotRestricted
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.bean.ImBuddyApplyCompletedInfo
import com.zenrimex.cyvabex.bean.ImBuddyApplyInfo
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFriendRequest
import com.zenrimex.cyvabex.db.ROFriendRequestInfo
import com.zenrimex.cyvabex.im.ImCallLogDbUtils
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.utils.DialogUtils
import com.cyvabex.cloud.lemon.MtcConstants
import io.realm.Realm
import notification.NotificationHelper3
import org.json.JSONException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

object FriendRequestHandler {

    fun handleBuddyApply(info: ImBuddyApplyInfo) {
        CallLogInitializer.ensureInitialized()
        // When from is 0, the pending notification for the box's chat id is ended on the main
        // thread; this runs before the restriction check, so it happens even when the rest is
        // skipped.
        if (info.from == 0) {
            val uid = ImMessageSender.stripChatPrefix(info.box)
            ImMessageSender.endNotifyOnMain(uid, info.msgId.toLong())
        }

        if (!isNotRestricted) {
            return
        }

        // Requests with no requester id, or sent by the current user, are dropped.
        if (info.rid.isNullOrEmpty() || info.rid == JTProfileManager.getInstance().userId) {
            return
        }

        // The invite details travel as JSON in description; if they do not parse into
        // ServerBuddyInviteInfo, nothing is stored.
        val inviteInfo = JsonParser.parse(info.description, ServerBuddyInviteInfo::class.java)
        if (inviteInfo == null) {
            return
        }
        inviteInfo.applyId = inviteInfo.applyId

        // Assigned inside the background transaction and read in its success callback; it stays
        // null when saveFriendRequest finds the stored request is not older, so no notification is
        // posted then.
        var friendRequest: ROFriendRequest? = null
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { saved -> friendRequest = saveFriendRequest(inviteInfo, info, saved) },
            { friendRequest?.let { NotificationHelper3.postFriendRequest(it) } },
            { }
        )
    }

    fun handleApplyCompleted(info: ImBuddyApplyCompletedInfo) {
        CallLogInitializer.ensureInitialized()

        // relation type 13 is a contact friend
        if (info.mtcBuddyUpdatedRelationKey?.relationType != 13) {
            return
        }

        if (info.rid.isNullOrEmpty() || info.inviteeUid.isNullOrEmpty()) {
            return
        }

        // The other party is the invitee when the current user sent the request, otherwise the
        // requester; either way the name comes from the updated relation key.
        val applyPerson = if (info.rid == JTProfileManager.getInstance().userId) {
            Person.create(null, info.inviteeUid, info.mtcBuddyUpdatedRelationKey.displayName)
        } else {
            Person.create(null, info.rid, info.mtcBuddyUpdatedRelationKey.displayName)
        }

        // The greeting runs only after the relation update commits; the error callback does
        // nothing.
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { saved -> updateContactRelation(applyPerson, info, saved) },
            { showApplyCompletedGreeting(info, applyPerson) },
            { }
        )
    }

    private fun updateContactRelation(applyPerson: Person, buddyApplyCompletedMsg: ImBuddyApplyCompletedInfo, saved: Realm) {
        val serverFriend = FriendOps.findOrCreateFriend(saved, applyPerson)

        // Throwing here fails the async transaction, so the success callback and its greetings are
        // skipped for someone who is already type 13.
        if (serverFriend.relationType == 13) {
            throw ErrorCodeException("already be contact friend, ignore it")
        }

        // The previous type is captured before the update so onRelationTypeChanged can compare old
        // and new relation types.
        val oldType = serverFriend.relationType
        serverFriend.withRelationType(buddyApplyCompletedMsg.mtcBuddyUpdatedRelationKey.relationType)
        serverFriend.withName(buddyApplyCompletedMsg.mtcBuddyUpdatedRelationKey.displayName)
        // The display name is derived from the name just set by withName, as toneless pinyin.
        serverFriend.setDisplayName(StringUtil.toPinyinNoTone(serverFriend.name))
        serverFriend.refreshLastSeen()
        serverFriend.syncFromRelation()
        FriendOps.onRelationTypeChanged(saved, serverFriend.uid, serverFriend.relationType, oldType)
    }

    private fun showApplyCompletedGreeting(buddyApplyCompletedMsg: ImBuddyApplyCompletedInfo, applyPerson: Person) {
        // When the current user sent the request, a greeting text goes to the new friend;
        // otherwise the local request is re-synced, two stranger notices are sent and an accepted
        // message is shown.
        if (buddyApplyCompletedMsg.rid == JTProfileManager.getInstance().userId) {
            MessageSender.sendText(CallLog.createFromPerson(applyPerson, "Text", JTApp.instance.getString(StringIds.calllog_ui_greeting_accept_friend)))
        } else {
            FriendRequestManager.syncFriendRequest(applyPerson.uid)
            MessageSender.sendStrangerNotice(applyPerson, "FriendGreeting")
            MessageSender.sendStrangerNotice(applyPerson, "FriendStartChatting")
            MessageUtils.showInfoMessage(StringIds.friend_request_accepted)
        }
    }

    /**
     * Emits true when the accept succeeds or ends with code 2025, and false after showing an error
     * dialog for any other code.
     */
    fun acceptFriendRequest(fragment: Fragment, friendRequest: ROFriendRequest, trackFrom: String): Observable<Boolean> {
        CallLogInitializer.ensureInitialized()
        val msgIdx = friendRequest.requestInfo.msgIdx
        // A successful server reply becomes ZOK, and a failure becomes its ErrorCodeException
        // reason through onAcceptError; in both paths markAccepted runs with the code before
        // checkAcceptResult decides the emitted value.
        return BuddyRelationRx.buddyAcceptRelation(msgIdx, FriendNames.resolveDisplayName(friendRequest.serverFriend), FriendOps.buildExtraJson(friendRequest.serverFriend))
            .map(::toResultCode)
            .doOnNext { markAccepted(friendRequest, it) }
            .onErrorResumeNext { onAcceptError(friendRequest, it) }
            .flatMap { resultCode -> checkAcceptResult(fragment, friendRequest, resultCode) }
    }

    private fun onAcceptError(friendRequest: ROFriendRequest, throwable: Throwable): Observable<Int> {
        // The error's reason is treated as the result code, so it flows on like a normal reply.
        val code = (throwable as ErrorCodeException).getReason()
        return Observable.just(code)
            .doOnNext { markAccepted(friendRequest, it) }
    }

    private fun markAccepted(friendRequest: ROFriendRequest, resultCode: Int?) {
        val requestUid = friendRequest.uid
        // Code 2026 marks the latest stored request for the uid expired; for every code, that
        // uid's filtered request infos are marked read. After commit, the invite notice for the
        // uid is reposted.
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { saved ->
                if (resultCode == 2026) {
                    val latestFriendRequest = FriendRequestManager.findFriendRequest(saved, requestUid)
                    latestFriendRequest?.expired = true
                }
                FriendRequestManager.queryRequestInfosFiltered(saved, requestUid, true).setBoolean("read", true)
            },
            Realm.Transaction.OnSuccess { NotificationHelper3.postInviteNotice(requestUid) }
        )
    }

    private fun checkAcceptResult(fragment: Fragment, friendRequest: ROFriendRequest, resultCode: Int): ObservableSource<Boolean> {
        // ZOK and 2025 both count as accepted. For other codes, the failure is tracked and the
        // dialog is shown in doOnSubscribe, so neither happens until the chain is subscribed.
        return if (resultCode != MtcConstants.ZOK && resultCode != 2025) {
            Observable.just(false)
                .doOnSubscribe {
                    FriendEvents.trackFriendRequestResult("newFriends", "accept", "fail")
                    DialogUtils.showErrorDialog(
                        fragment.requireActivity(),
                        resultCode,
                        false,
                        FriendNames.resolveDisplayName(friendRequest.serverFriend)
                    )
                }
        } else {
            Observable.just(true)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun toResultCode(s: String) = MtcConstants.ZOK

    /**
     * Runs inside the caller's transaction. It returns an unmanaged copy, usable after the
     * transaction closes, only when this invite is newer than the stored one; otherwise it returns
     * null.
     */
    private fun saveFriendRequest(inviteInfo: ServerBuddyInviteInfo, buddyApplyMsg: ImBuddyApplyInfo, realm: Realm): ROFriendRequest? {
        val requestInfo = ROFriendRequestInfo().apply {
            imdnId = inviteInfo.imdnId
            uid = buddyApplyMsg.rid
            msgIdx = buddyApplyMsg.applyId.toLong()
            message = inviteInfo.message
            from = inviteInfo.from
            timestamp = buddyApplyMsg.time
            groupName = inviteInfo.groupName
            // The invite is pre-marked read when its sender is the uid FriendRequestManager
            // reports as current.
            read = FriendRequestManager.getCurrentUid() == buddyApplyMsg.rid
        }
        // The info row is inserted even when the timestamp check below leaves it unattached.
        val savedInfo = realm.copyToRealm(requestInfo)

        var friendRequest: ROFriendRequest? = realm.where(ROFriendRequest::class.java).equalTo("uid", savedInfo.uid).findFirst()
        if (friendRequest == null) {
            val newRequest = ROFriendRequest()
            newRequest.uid = savedInfo.uid
            friendRequest = realm.copyToRealm(newRequest)
            // A newly created request is linked to an existing or newly created friend record for
            // the sender.
            friendRequest.serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(null, savedInfo.uid, buddyApplyMsg.displayName))
        }

        // With no previous info, the baseline -1 lets any timestamp win; with a stored 1000, an
        // incoming 1000 or 900 keeps the old info and returns null.
        val oldMaxTimestamp = friendRequest.requestInfo?.timestamp ?: -1L
        if (oldMaxTimestamp < savedInfo.timestamp) {
            friendRequest.requestInfo = savedInfo
            // A newer invite revives a request that had been marked expired.
            friendRequest.expired = false
            return realm.copyFromRealm(friendRequest)
        }
        return null
    }

    @Throws(JSONException::class)
    fun saveInviteMessage(
        context: Context,
        realm: Realm,
        uid: String,
        name: String,
        senderUid: String,
        senderName: String,
        serverTime: Long,
        msgId: Int,
        imdnId: String,
        infoType: String,
        userData: String
    ) {
        // The message write is asynchronous, and the group-name refresh starts right away without
        // waiting for it; the refresh's results and errors are ignored.
        realm.executeTransactionAsync { transactionRealm -> saveMessageLog(infoType, uid, userData, context, senderUid, senderName, msgId, name, serverTime, imdnId, transactionRealm) }
        if ("GroupInvitationApproval" == infoType || "GroupNameChanged" == infoType) {
            GroupTasks.refreshGroupNameChain(uid).subscribe({ }, { })
        }
    }

    private fun saveMessageLog(
        type: String,
        uid: String,
        userData: String,
        context: Context,
        csid: String,
        csName: String,
        msgId: Int,
        body: String,
        serverTime: Long,
        imdnId: String,
        realm: Realm
    ) {
        // displayText feeds both the group notification text and the stored display text of the
        // log.
        val displayText = IncomingMessageHandler.refreshDisplayNames(realm, type, uid, userData)

        val callLog = CallLog.create(realm, msgId, uid, null, body, type,
            IncomingMessageHandler.getGroupNotificationText(context, type, csid, csName, displayText), displayText,
            serverTime, csid, csName, imdnId, false)

        // The read state is set before insertion; if addMessage returns null, the conversation and
        // member count are left untouched.
        val newCallLog = ImCallLogDbUtils.addMessage(realm, callLog.setReadState(2)) ?: return

        ConversationManager.saveCallLog(realm, newCallLog)

        if ("GroupInvitationApproval" == type) {
            val enable = SystemMessageSpans.isInvitationApprovalEnabled(displayText)
            // For approval messages, the stored value depends on whether the message text reports
            // approval as enabled.
            ServerGroupQueries.updateMemberCount(realm, uid, if (enable) 0 else 2)
        }
    }
}
