/*
 * Runs a process-wide talkie mode. startTalkie switches it on: it opens Realm queries over recent
 * conversations, muted friends and groups, and recent call logs, and it feeds qualifying incoming
 * call logs into a VoicePlaybackController. endTalkie tears all of that down again. The target
 * being talked to is resolved from three layers in order (currentTarget, then secondaryTarget,
 * then fallbackTarget), and each setter reports a change of the resolved activeTarget to
 * registered TalkieListener objects. As a RecorderListener, it turns recorder state changes into
 * VoiceRecording entries kept by uid in callStates, which hangUpCall later sends as voice messages
 * or discards.
 */
package com.zenrimex.cyvabex.talkie

import app.analytics.events.TalkieTracker
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import audio.AudioFocusHelper
import app.media2.AudioRecorder
import app.media2.RecordState
import app.media2.RecorderListener
import app.calllog.playback.ImChatManager
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.audio.JTAudioBecomingNoisyManager
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.isReactionStatusLog
import com.zenrimex.cyvabex.common.BaseActionBarActivity
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.ui.CallHelper
import app.calllog2.Conversation
import app.calllog2.SystemMessageSpans
import app.group.KeepWakeUpManager
import app.group.MessageSender
import app.group.SessionManager
import app.friend2.FriendNames
import app.friend2.FriendOps
import app.calllog.CallLogInitializer
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import notification.NotificationHelper2
import app.callback.ValueCallback2 as PlaybackCallback
import app.callback.PlaybackState
import app.callback.TalkiePlayTask
import app.callback.VoicePlaybackController
import app.callback.VoiceRecording
import app.group2.GroupRelation
import app.group2.ServerGroupQueries
import app.group2.memberDisplayName
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.message.MainRealmHolder
import jd.TimestampSync
import app.util2.DensityUtils
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.MtcUserUtils
import util.PermissionHelper
import app.util2.StoreChannel
import util.toSeconds

/**
 * Holds all talkie state in one object, so every caller shares the same targets, caches and query
 * results. It receives playback results through onResult and recorder changes through
 * onRecordStateChanged.
 */
object TalkieHelper : PlaybackCallback, RecorderListener {

    /** 是否已开启对讲模式 */
    var active = false
        /**
         * Only startTalkie and endTalkie change this flag. While it is false, the target setters
         * just store their argument and notify no listener.
         */
        private set

    /** 设置是否启用讲讲 */
    var enabled = true

    /** 当前处于活跃状态选中的联系人 */
    private var currentTarget: GroupRelation? = null

    /** 当前呼叫的人或语音聊天框对应的联系人 （语音聊天开始前为null用于判断是否是录制语音） */
    private var secondaryTarget: GroupRelation? = null

    /** 作为 currentTarget 为空时的行为补充 */
    private var fallbackTarget: GroupRelation? = null

    /** 结果集监听，用于更新 relationUids */
    private var relationResults: RealmResults<Conversation>? = null

    /** 当前视图的实例 */
    private var helper: TalkieFloatWindow? = null

    /**
     * Keyed by person uid, or by the ServerMember join key for group senders. Repeated lookups
     * therefore return the same GroupRelation instance, which the == checks in the target setters
     * depend on to detect no change. endTalkie clears it.
     */
    private val contactCache = mutableMapOf<String, GroupRelation>()

    /** TIP中的对话列表 */
    var relationUids = mutableListOf<String>()

    /** 所有联系人信息 */
    val contacts: List<TalkiePlayTask>
        get() {
            // Maps the live conversation results to their uids in query order and asks the
            // controller for the play tasks of those uids. With no results, or an empty result
            // set, it returns an empty list without calling getTasksByUids.
            return relationResults?.let {
                it.map { relation -> relation.uid }
                    .takeIf { uids -> uids.isNotEmpty() }
                    ?.let { uids -> callLogManager.getTasksByUids(uids) }
            } ?: listOf()
        }

    /**
     * 获取当前所有消息发送状态信息，用于侧边栏和小窗展示
     *
     * key 为 uid
     */
    private val callStates = mutableMapOf<String, VoiceRecording>()

    /**
     * Live results of friends whose mute field equals 1. updateCallQueries opens them, and isMuted
     * scans them.
     */
    private var mutedFriends: RealmResults<ServerFriend>? = null

    /**
     * Live results of groups whose mute field equals 1, opened and released together with
     * mutedFriends.
     */
    private var mutedGroups: RealmResults<ServerGroup>? = null

    /**
     * Queue of call logs for playback. updateCallQueries registers this object as its listener, so
     * play results come back through onResult.
     */
    private val callLogManager = VoicePlaybackController()

    /**
     * Generated once and used as the key for both audio focus and the becoming-noisy listener, so
     * the release calls in endTalkie match the registrations in startTalkie.
     */
    private val notificationId = SessionManager.generateId()

    /** 对讲状态变化的监听 */
    private val listeners = ArrayList<TalkieListener>()

    /**
     * Duplicate registrations are ignored, so each listener is called once per event.
     */
    fun addListener(listener: TalkieListener) {
        if (listener !in listeners) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: TalkieListener) {
        listeners.remove(listener)
    }

    /**
     * Listeners get a null state only when an entry actually existed, so repeated dismissals for
     * the same uid stay silent.
     */
    fun dismissCall(uid: String) {
        if (callStates.containsKey(uid)) {
            callStates.remove(uid)
            listeners.forEach { it.onCallStateUpdated(uid, null) }
        }
    }

    /**
     * A recording in progress is not removed here. The recorder is stopped with true, and the
     * entry is left for onRecordStateChanged to fill or dismiss when the recorder reports its next
     * state.
     */
    fun dismissCallForUid(uid: String) {
        val state = callStates[uid] ?: return
        if (state.isRecording) {
            AudioRecorder.stopRecording(true)
        } else {
            dismissCall(uid)
        }
    }

    /**
     * Removes the call entry first, then sends audio. A finished recording sends its stored file
     * and duration. A recording that is still running is stopped, and then either reported as too
     * short or sent with the recorder's current file and elapsed time. trackFrom is passed through
     * to MessageSender unchanged.
     */
    fun hangUpCall(person: Person, trackFrom: String) {
        val state = callStates[person.uid] ?: return
        val uid = person.uid
        dismissCall(uid)
        if (!state.isRecording) {
            MessageSender.sendRecordedFile(
                CallLog.createFromPerson(person, "Voice", ""),
                state.file,
                state.duration.toSeconds(),
                trackFrom
            )
        } else {
            // Example: if getTickMs returned 1000 and the stored duration were 400, the recording
            // is discarded and the too-short message is shown. Nothing is sent.
            if (state.duration < AudioRecorder.getTickMs()) {
                AudioRecorder.stopRecording(true)
                MessageUtils.showErrorMessage(StringIds.recordingTooShort)
            } else {
                AudioRecorder.stopRecording()
                MessageSender.sendRecordedFile(
                    CallLog.createFromPerson(person, "Voice", ""),
                    AudioRecorder.getRecordingFile(),
                    AudioRecorder.getElapsedMs().toSeconds(),
                    trackFrom
                )
            }
        }
    }

    /**
     * Resolves the person to a cached GroupRelation (null stays null) and delegates to
     * setFallbackTarget.
     */
    fun setFallbackPerson(person: Person?) {
        val target = person?.let { getTargetForPerson(it) }
        setFallbackTarget(target)
    }

    /**
     * While inactive, this only stores the value. While active, a null fallback is replaced by the
     * first conversation in relationResults, so this path needs at least one conversation.
     * Listeners hear onTargetChanged only when the resolved activeTarget differs from what it was
     * before.
     */
    fun setFallbackTarget(target: GroupRelation?) {
        if (fallbackTarget == target) {
            return
        }
        if (!active) {
            fallbackTarget = target
            return
        }
        // Captured before the write so the comparison measures the resolved target, not just this
        // layer. A fallback change that is hidden behind a current or secondary target fires no
        // event.
        val prevTarget: GroupRelation? = activeTarget
        fallbackTarget = target
        if (fallbackTarget == null) {
            val defaultPerson = Person.fromInvite(relationResults!![0]!!)
            fallbackTarget = getTargetForPerson(defaultPerson)
        }
        val newTarget = activeTarget!!
        if (newTarget == prevTarget) {
            return
        }
        listeners.forEach { it.onTargetChanged(newTarget) }
    }

    /**
     * When the secondary target is cleared while active and no task is PLAYING, the old secondary
     * is moved into fallbackTarget. activeTarget then keeps pointing at the same contact instead
     * of jumping back to an older fallback.
     */
    fun setSecondaryTarget(target: GroupRelation?) {
        if (secondaryTarget == target) {
            return
        }
        if (!active) {
            secondaryTarget = target
            return
        }
        if (target == null && secondaryTarget != null) {
            if (playingTask?.state != PlaybackState.PLAYING) {
                fallbackTarget = secondaryTarget
            }
        }
        val prevTarget: GroupRelation? = activeTarget
        secondaryTarget = target
        val newTarget = activeTarget!!
        if (newTarget == prevTarget) {
            return
        }
        listeners.forEach { it.onTargetChanged(newTarget) }
    }

    /**
     * Same layering as setSecondaryTarget. Clearing the current person while nothing is PLAYING
     * moves it into fallbackTarget. While a task plays, the fallback is left as onResult set it.
     */
    fun setCurrentPerson(person: Person?) {
        val target = person?.let { getTargetForPerson(it) }
        if (currentTarget == target) {
            return
        }
        if (!active) {
            currentTarget = target
            return
        }
        if (target == null && currentTarget != null) {
            if (playingTask?.state != PlaybackState.PLAYING) {
                fallbackTarget = currentTarget
            }
        }
        val prevTarget: GroupRelation? = activeTarget
        currentTarget = target
        val newTarget = activeTarget!!
        if (newTarget == prevTarget) {
            return
        }
        listeners.forEach { it.onTargetChanged(newTarget) }
    }

    /**
     * Example: current null, secondary A and fallback B resolve to A. Setting current to C makes
     * the result C.
     */
    val activeTarget: GroupRelation?
        get() = currentTarget ?: secondaryTarget ?: fallbackTarget

    /**
     * Creates and starts a floating window only while talkie is active. dismissFloatWindow
     * releases it.
     */
    fun initHelper(context: Context) {
        if (!active) {
            return
        }
        helper = TalkieFloatWindow(context).apply { start() }
    }

    /**
     * Returns false only when CallHelper reports a busy call. If the talkie guide has not been
     * shown yet, it only opens the support fragment for the person and returns true without
     * activating anything.
     */
    fun startTalkie(supportFragment: FragmentNavigator, relation: Person): Boolean {
        if (CallHelper.checkCallBusy(JTApp.context)) {
            TalkieTracker.trackTalkieStart("fail")
            return false
        }
        // supportFragment must be a Fragment attached to an activity. The cast and requireActivity
        // throw otherwise.
        val activity = (supportFragment as Fragment).requireActivity()
        if (!JTProfileManager.getInstance().isTalkieGuideShown) {
            ImChatManager.updatePersonState(relation) {
                openSupportFragment(activity, supportFragment, relation)
            }
            return true
        } else {
            TalkieTracker.trackTalkieStart("ok")
        }
        // Remembered before activation, so the fragment opened below is added to the back stack
        // only when this call switched talkie on.
        val isPreviousActive = active
        val showUid: String
        if (!active) {
            active = true
            showUid = relation.uid
            // active is already true here, so this takes the active branch of setFallbackTarget
            // and fires onTargetChanged. The person is non-null, so relationResults, which is
            // still unset at this point, is never read.
            setFallbackPerson(relation)
            // Uses the blocking query, so relationResults is populated before the call-log queries
            // start.
            initRelations()
            AudioRecorder.addListener(this)
            val passRecord =
                PermissionHelper.isGranted(activity, "android.permission.RECORD_AUDIO") &&
                    NotificationHelper2.isChannelEnabled(activity, 1)
            // The foreground service starts only when both the record-audio permission and the
            // notification channel check pass. Talkie still activates without it.
            if (passRecord) {
                JTTalkieForegroundService.start(relation)
            }
            // Only call logs with a timestamp at or after this moment are read, so messages older
            // than activation are never queued.
            updateCallQueries(true, TimestampSync.currentTimestamp())
            AudioFocusHelper.getInstance().requestFocus(notificationId)
            JTAudioBecomingNoisyManager.addListener(notificationId) { onBecomingNoisy() }
            KeepWakeUpManager.start("talkie")
            LogUtil.debug("JTTalkieHelper", "startTalkie:" + relation.uid)
            listeners.forEach { it.onTalkieActiveChanged(true) }
        } else {
            // When talkie is already active, the fragment shows the recording target if there is
            // one, else the contact of a task that is PLAYING, else the requested person.
            showUid = secondaryTarget?.uid ?:
                playingTask?.takeIf { task -> task.state == PlaybackState.PLAYING }?.let {
                    task -> task.relation.uid
                } ?: relation.uid
        }
        // No fragment is opened when the caller already is the talkie support fragment.
        if (supportFragment !is JTTalkieSupportFragment) {
            ImChatManager.updatePersonState(relation) {
                openSupportFragmentForUid(activity, supportFragment, showUid, !isPreviousActive)
            }
        }
        return true
    }

    /**
     * Ends talkie with the stopped message shown.
     */
    fun stopTalkie() {
        endTalkie()
    }

    /**
     * Undoes startTalkie. The targets are cleared after active becomes false, so the setters only
     * store null and fire no onTargetChanged. That is also why the log line prints null. noWarning
     * suppresses the stopped message.
     */
    fun endTalkie(noWarning: Boolean = false) {
        CallLogInitializer.checkMainThread()
        if (!active) {
            return
        }
        active = false
        // Detaches the conversation listener and drops the results. updateCallQueries(false) does
        // the same for the mute and call-log queries and empties the playback controller.
        relationResults?.removeAllChangeListeners()
        relationResults = null
        updateCallQueries(false)
        JTTalkieForegroundService.stop()
        AudioFocusHelper.getInstance().abandonFocus(notificationId)
        JTAudioBecomingNoisyManager.removeListener(notificationId)
        AudioRecorder.removeListener(this)
        // Stops any recording still in progress before callStates is cleared below.
        if (callStates.values.any { it.isRecording }) {
            AudioRecorder.stopRecording(true)
        }
        setFallbackPerson(null)
        setSecondaryTarget(null)
        setCurrentPerson(null)
        contactCache.clear()
        callStates.clear()
        KeepWakeUpManager.stop("talkie")
        LogUtil.debug("JTTalkieHelper", "stopTalkie:" + activeTarget?.uid)
        if (!noWarning) {
            // The stopped message is shown only when the current activity is a
            // BaseActionBarActivity.
            val activity = JTApp.getCurrentActivity()
            if (activity is BaseActionBarActivity) {
                val color = DensityUtils.getColor(activity, ResourceIdsPrimary.talkieStoppedColor)
                MessageUtils.showMessage(activity.getString(StringIds.talkieStopped), color)
            }
        }
        // Listeners learn about deactivation before the floating window is dismissed.
        listeners.forEach { it.onTalkieActiveChanged(false) }
        dismissFloatWindow()
    }

    /**
     * Receives uids that left the conversation list, and an empty list ends talkie. A removed
     * current or fallback target is replaced by the first remaining conversation. A removed
     * secondary target goes through dismissCallForUid. Finally, the controller is told to remove
     * tasks for those uids with false as the second argument.
     */
    fun handleRemovedUids(removedUids: List<String>) {
        if (relationResults?.isEmpty() == true) {
            endTalkie()
            return
        }
        if (currentTarget?.uid?.let { removedUids.contains(it) } == true) {
            val defaultPerson = Person.fromInvite(relationResults!![0]!!)
            setCurrentPerson(defaultPerson)
        }
        secondaryTarget?.uid?.let {
            if (removedUids.contains(it)) {
                dismissCallForUid(it)
            }
        }
        if (fallbackTarget?.uid?.let { removedUids.contains(it) } == true) {
            val defaultPerson = Person.fromInvite(relationResults!![0]!!)
            setFallbackPerson(defaultPerson)
        }
        callLogManager.removeByUids(removedUids, false)
    }

    /**
     * Builds the one-line text for a call log. isSending is true unless the log is a reaction
     * status or of type ConfSchedule. Summaries longer than 300 characters, or empty ones, are
     * replaced by fixed strings prefixed with the log name. Otherwise the name is prefixed unless
     * isSending is false and the uid is a reserved underscore id.
     */
    fun getCallSummary(callLog: CallLog): String {
        val callLogFromStatus = callLog.isReactionStatusLog()
        val isSending = !callLogFromStatus && callLog.type != "ConfSchedule"
        val summary = SystemMessageSpans.getCallLogText(JTApp.context, callLog, isSending, true).toString()
        // Example: a 350-character summary becomes the log name, a space, and the summaryTooLong
        // string, itself prefixed by the sender for dash ids.
        val res = if (summary.length > 300) {
            callLog.name + " " + formatCallName(JTApp.context.getString(StringIds.summaryTooLong), JTApp.context, callLog)
        } else if (summary.isEmpty()) {
            callLog.name + " " + formatCallName(JTApp.context.getString(StringIds.summaryEmpty), JTApp.context, callLog)
        } else {
            if (isSending || !MtcUserUtils.isReservedUnderscoreId(callLog.uid)) {
                callLog.name + " " + trimSummary(callLog, summary)
            } else {
                trimSummary(callLog, summary)
            }
        }
        return res
    }

    /** 群消息在文本前加上发送者名称 */
    fun formatCallName(text: String, context: Context, log: CallLog): String {
        // The dash-id check on the log uid selects the prefixed form. For instance, sender S, a
        // separator ": " and text T would give "S: T".
        return if (MtcUserUtils.isReservedDashId(log.uid)) {
            log.senderName + context.getString(StringIds.senderSeparator) + text
        } else {
            text
        }
    }

    /**
     * For ConfSchedule logs, keeps only the text before the first line break, so "Meeting\n10:00"
     * becomes "Meeting". Other types pass through unchanged.
     */
    fun trimSummary(callLog: CallLog, summary: String): String {
        return when (callLog.type) {
            "ConfSchedule" -> {
                summary.substring(0, summary.indexOf("\n"))
            }
            else -> {
                summary
            }
        }
    }

    /**
     * In threaded-group mode with a dash-id uid, one target is built per group member. It is keyed
     * by ServerMember.joinKey of the group uid and sender uid, named from the log's sender, and
     * renamed to the member's display name when a ServerMember row with that id exists. Every
     * other log resolves through the person built from it.
     */
    fun getTargetForCall(callLog: CallLog, threadedGroup: Boolean): GroupRelation {
        if (threadedGroup && MtcUserUtils.isReservedDashId(callLog.uid)) {
            val id = ServerMember.joinKey(callLog.uid, callLog.senderUid)
            var target = contactCache[id]
            if (target != null) {
                refreshTargetInfo(target)
                return target
            } else {
                // The new target is cached before its fields are filled. Later lookups with the
                // same id return this instance after refreshTargetInfo.
                target = GroupRelation().also { contactCache[id] = it }
                target.uid = id
                target.name = callLog.senderName
                val serverMember = MainRealmHolder.obtainMainRealm().where(ServerMember::class.java)
                    .equalTo("id", id).findFirst()
                if (serverMember != null) {
                    target.serverMember = serverMember
                    target.name = serverMember.memberDisplayName
                }
                return target
            }
        }
        val person = Person.fromCallLog(callLog)
        return getTargetForPerson(person)
    }

    /**
     * Dash ids look up a ServerGroup, and other uids a ServerFriend through findOrCreateFriend.
     * When a row is found, it is attached and its name replaces the person's displayName.
     */
    private fun getTargetForPerson(person: Person): GroupRelation {
        var target = contactCache[person.uid]
        if (target != null) {
            refreshTargetInfo(target)
            return target
        } else {
            target = GroupRelation().also { contactCache[person.uid] = it }
            target.uid = person.uid
            target.name = person.displayName
            if (MtcUserUtils.isReservedDashId(person.uid)) {
                val serverGroup = ServerGroupQueries.findServerGroup(MainRealmHolder.obtainMainRealm(), person.uid)
                if (serverGroup != null) {
                    target.serverGroup = serverGroup
                    target.name = serverGroup.name
                }
            } else {
                val serverFriend = FriendOps.findOrCreateFriend(MainRealmHolder.obtainMainRealm(), person)
                if (serverFriend != null) {
                    target.serverFriend = serverFriend
                    target.name = FriendNames.getDisplayName(serverFriend)
                }
            }
            return target
        }
    }

    /** 缓存的数据库对象失效后重新查询 */
    private fun refreshTargetInfo(target: GroupRelation) {
        // Checks the group, then the friend, then the member, and returns after the first invalid
        // group or friend it handles. When the new query finds nothing, the stale reference and
        // name stay in place.
        if (target.serverGroup?.isValid == false) {
            val serverGroup = ServerGroupQueries.findServerGroup(MainRealmHolder.obtainMainRealm(), target.uid)
            if (serverGroup != null) {
                target.serverGroup = serverGroup
                target.name = serverGroup.name
            }
            return
        }
        if (target.serverFriend?.isValid == false) {
            val serverFriend = FriendOps.findOrCreateFriend(MainRealmHolder.obtainMainRealm(), Person.create(null, target.uid, target.name))
            if (serverFriend != null) {
                target.serverFriend = serverFriend
                target.name = FriendNames.getDisplayName(serverFriend)
            }
            return
        }
        // A member is also looked up when none is attached but the uid passes
        // ServerMember.isValidKey. A member row that appears after caching is picked up this way.
        if (target.serverMember?.isValid == false || target.serverMember == null && ServerMember.isValidKey(target.uid)) {
            val serverMember = MainRealmHolder.obtainMainRealm().where(ServerMember::class.java)
                .equalTo("id", target.uid).findFirst()
            if (serverMember != null) {
                target.serverMember = serverMember
                target.name = serverMember.memberDisplayName
            }
        }
    }

    fun onBecomingNoisy() {
        // 断开音频输出设备
        callStates.values.find { it.isRecording }?.let {
            // Stops the first recording entry found. The argument is true when its stored duration
            // is below the recorder tick.
            AudioRecorder.stopRecording(it.duration < AudioRecorder.getTickMs())
        }
    }

    /**
     * 有新消息到来时更新侧边栏列表
     */
    private fun updateRelations(relations: RealmResults<Conversation>, s: RealmResults<Conversation>, changeSet: OrderedCollectionChangeSet) {
        // Keeps relationUids in step with the live conversation results. The INITIAL state copies
        // every uid. Later change sets apply deletions, then insertions, and report the uids that
        // are gone for good to handleRemovedUids.
        if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) {
            relationUids = relations.map {
                it.uid
            }.toMutableList()
            return
        }
        val removalUids = mutableListOf<String>()
        // Deletion ranges are walked from last to first so earlier indices still match. Example:
        // [a,b,c,d] with deletions at index 1 and 3 first removes d, then b, giving [a,c].
        changeSet.deletionRanges.reversed().forEach {
            val temp = relationUids.subList(it.startIndex, it.startIndex + it.length).toList()
            relationUids.removeAll(temp)
            removalUids.addAll(temp)
        }
        changeSet.insertionRanges.forEach {
            val temp = s.subList(it.startIndex, it.startIndex + it.length)
            val uids = temp.map {
                relation -> relation.uid
            }
            relationUids.addAll(it.startIndex, uids)
            // A conversation that moves, for example from index 3 to 0, shows up as a deletion
            // plus an insertion of the same uid. It is dropped from removalUids here and so is not
            // treated as removed.
            removalUids.removeAll(uids)
        }
        if (removalUids.isNotEmpty()) {
            handleRemovedUids(removalUids)
        }
    }

    /** 是否为免打扰的好友或群组 */
    fun isMuted(uid: String): Boolean {
        // Linear scan of both muted result sets. Returns false when the talkie queries are closed
        // and both sets are null.
        return mutedFriends?.any { friend -> friend.uid == uid } == true ||
            mutedGroups?.any { g -> g.groupId == uid } == true
    }

    /**
     * imdnIds of activeCalls in result order, used to map deletion ranges back to ids.
     */
    private var callLogs: MutableList<String> = mutableListOf()

    /**
     * Built on first use. enqueueIncomingCallLogs and removeIncomingCallLogs skip any log whose
     * type is in this list.
     */
    private val UNSAFE_TYPES by lazy { createAlertTypes() }

    private fun createAlertTypes() = listOf(
        "FriendRequest",
        "NewGroup",
        "InviteFriend",
        "Registered",
        "Conf",
        "AddFriendBlacklist",
        "RemoveFriendBlacklist",
        "FriendGreeting",
        "FriendStartChatting",
        "FriendWaiting",
        "RiskWarning",
        "Recall",
        "StateTips",
        "ImStrangerForbid",
        "ImBlacklist",
        "CallLogAlert",
        "CallStrangerForbid",
        "ParentAccountAdded",
        "GroupNew",
        "GroupAdd",
        "GroupRemove",
        "GroupDismiss",
        "GroupNameChanged",
        "GroupAddRefusedStranger",
        "GroupAddRefusedBlock",
        "GroupInvitationApproval",
        "GroupTransferOwnership",
        "GroupApply",
        "GroupInvitationAccept",
        "GroupInvitationSent",
        "React"
    )

    /**
     * Uids of muted friends, in result order, maintained by updateFriends.
     */
    private var friendUids: MutableList<String> = mutableListOf()

    /**
     * Group ids of muted groups, in result order, maintained by updateGroups.
     */
    private var groupUids: MutableList<String> = mutableListOf()

    /**
     * Call logs in state 112 within the time window. The listener on these results feeds
     * updatePendingCallLogs.
     */
    private var pendingCalls: RealmResults<CallLog>? = null

    /**
     * Also serves as the marker that the talkie queries are open: updateCallQueries returns early
     * while it is non-null.
     */
    private var activeCalls: RealmResults<CallLog>? = null

    /**
     * Same range bookkeeping as updateRelations, applied to muted friends. The initial set and
     * each newly inserted range go to refreshCallLogUids. Deletions only update friendUids.
     */
    private fun updateFriends(friends: RealmResults<ServerFriend>, changeSet: OrderedCollectionChangeSet) {
        if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) {
            friendUids = friends.map {
                it.uid
            }.toMutableList()
            refreshCallLogUids(friendUids)
            return
        }
        changeSet.deletionRanges.reversed().forEach {
            friendUids.subList(it.startIndex, it.startIndex + it.length).toList().also {
                friendUids.removeAll(it)
            }
        }
        changeSet.insertionRanges.forEach {
            val res = friends.subList(it.startIndex, it.startIndex + it.length)
            res.map {
                friend -> friend.uid
            }.also { uids ->
                friendUids.addAll(it.startIndex, uids)
                refreshCallLogUids(uids)
            }
        }
    }

    /**
     * Mirrors updateFriends for muted groups, keyed by groupId.
     */
    private fun updateGroups(groups: RealmResults<ServerGroup>, changeSet: OrderedCollectionChangeSet) {
        if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) {
            groupUids = groups.map {
                it.groupId
            }.toMutableList()
            refreshCallLogUids(groupUids)
            return
        }
        changeSet.deletionRanges.reversed().forEach {
            groupUids.subList(it.startIndex, it.startIndex + it.length).toList().also {
                groupUids.removeAll(it)
            }
        }
        changeSet.insertionRanges.forEach {
            val res = groups.subList(it.startIndex, it.startIndex + it.length)
            res.map {
                friend -> friend.groupId
            }.also { ids ->
                groupUids.addAll(it.startIndex, ids)
                refreshCallLogUids(ids)
            }
        }
    }

    /**
     * Tracks activeCalls by imdnId. The initial results and each inserted range are offered to
     * enqueueIncomingCallLogs. Deleted ranges are mapped back to imdnIds through this.callLogs,
     * last range first, and passed to removeCallLogUids.
     */
    private fun updateCallLogs(callLogs: RealmResults<CallLog>, changeSet: OrderedCollectionChangeSet) {
        if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) {
            this.callLogs = callLogs.map {
                it.imdnId
            }.toMutableList()
            enqueueIncomingCallLogs(callLogs)
            return
        }
        changeSet.deletionRanges.reversed().forEach {
            this.callLogs.subList(it.startIndex, it.startIndex + it.length).toList().also {
                this.callLogs.removeAll(it)
                removeCallLogUids(it)
            }
        }
        changeSet.insertionRanges.forEach {
            callLogs.subList(it.startIndex, it.startIndex + it.length).also {
                res -> res.map {
                    callLog -> callLog.imdnId
                }.also { ids ->
                    this.callLogs.addAll(it.startIndex, ids)
                }
                enqueueIncomingCallLogs(res)
            }
        }
    }

    /**
     * The initial set and every newly inserted state-112 log go through removeIncomingCallLogs.
     * Deletions from these results are ignored.
     */
    private fun updatePendingCallLogs(callLogs: RealmResults<CallLog>, changeSet: OrderedCollectionChangeSet) {
        if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) {
            removeIncomingCallLogs(callLogs)
            return
        }
        changeSet.insertionRanges.forEach {
            removeIncomingCallLogs(callLogs.subList(it.startIndex, it.startIndex + it.length))
        }
    }

    fun removeCallLogUids(uids: List<String>) {
        // Passes imdnIds straight to the controller's removeByImdnIds.
        callLogManager.removeByImdnIds(uids)
    }

    fun enqueueIncomingCallLogs(callLogs: List<CallLog>) {
        callLogs.filter {
            // Only incoming logs from uids that are not muted, and whose type is not in the list,
            // reach the controller.
            it.isIncoming && !isMuted(it.uid) && !UNSAFE_TYPES.contains(it.type)
        }.forEach {
            callLogManager.enqueueCallLog(it)
        }
    }

    fun removeIncomingCallLogs(callLogs: List<CallLog>) {
        callLogs.filter {
            // Uses the same filter as enqueueIncomingCallLogs, so only logs that could have been
            // queued are passed to removeCallLog.
            it.isIncoming && !isMuted(it.uid) && !UNSAFE_TYPES.contains(it.type)
        }.forEach {
            callLogManager.removeCallLog(it)
        }
    }

    fun refreshCallLogUids(uids: List<String>) {
        // Forwards the uids to removeByUids with true. updateFriends and updateGroups call this
        // for newly muted uids.
        callLogManager.removeByUids(uids, true)
    }

    fun initRelations() {
        // Uses the blocking query. The change listener passes both the held results and the
        // delivered results to updateRelations.
        buildRelationQuery(true).also { res ->
            res.addChangeListener { results, changeSet ->
                updateRelations(res, results, changeSet)
            }
            relationResults = res
        }
    }

    /** 查询最近联系人信息 */
    fun buildRelationQuery(block: Boolean = false): RealmResults<Conversation> {
        // Selects conversations that are not hidden, whose type is not None or that are sticky,
        // and whose uid matches one of two patterns, the dash pattern only when a serverGroup is
        // set. Sorting puts sticky first, then newest timestamp, then friend sortKey ascending.
        // block picks findAll over findAllAsync.
        return MainRealmHolder.obtainMainRealm().where(Conversation::class.java)
            .notEqualTo("hidden", true)
            .beginGroup()
            .notEqualTo("type", "None")
            .or()
            .equalTo("sticky", 1)
            .endGroup()
            .beginGroup()
            .like("uid", "9999_*")
            .or()
            .beginGroup()
            .like("uid", "9999-*")
            .isNotNull("serverGroup")
            .endGroup()
            .endGroup()
            .sort(
                arrayOf("sticky", "timestamp", "serverFriend.sortKey"),
                arrayOf(Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING)
            )
            .let {
                if (block) { it.findAll() } else { it.findAllAsync() }
            }
    }

    /** sync with call logs */
    fun updateCallQueries(immediately: Boolean, timeToRead: Long = -1) {
        // With immediately false, this unregisters from the controller, empties it and its queue,
        // and detaches and drops all four result sets. With true, it opens them, returning early
        // when activeCalls shows they are already open.
        if (!immediately) {
            callLogManager.removeListener(this)
            callLogManager.clearAll()
            callLogManager.clearQueue()
            mutedFriends?.let {
                it.removeAllChangeListeners()
            }
            mutedFriends = null
            mutedGroups?.let {
                it.removeAllChangeListeners()
            }
            mutedGroups = null
            activeCalls?.let {
                it.removeAllChangeListeners()
            }
            activeCalls = null
            pendingCalls?.let {
                it.removeAllChangeListeners()
            }
            pendingCalls = null
            return
        }
        // A second activation call is a no-op here. timeToRead from that call is ignored.
        if (activeCalls != null) {
            return
        }
        callLogManager.addListener(this)
        callLogManager.reset()
        // The muted sets are opened before the call-log queries, so isMuted already sees them when
        // the first call-log batch is filtered.
        MainRealmHolder.obtainMainRealm().where(ServerFriend::class.java)
            .equalTo("mute", 1)
            .findAll().also {
                mutedFriends = it
                it.addChangeListener { results, changeSet -> updateFriends(results, changeSet) }
            }
        MainRealmHolder.obtainMainRealm().where(ServerGroup::class.java)
            .equalTo("mute", 1)
            .findAll().also {
                mutedGroups = it
                it.addChangeListener { results, changeSet -> updateGroups(results, changeSet) }
            }
        // activeCalls excludes states 113 and 114. It shares the time bound, type exclusions and
        // ordering of buildCallLogQuery with pendingCalls below.
        buildCallLogQuery(timeToRead)
            .not()
            .`in`("state", arrayOf<Int>(113, 114))
            .findAll().also {
                activeCalls = it
                it.addChangeListener { results, changeSet -> updateCallLogs(results, changeSet) }
            }
        buildCallLogQuery(timeToRead)
            .equalTo("state", 112)
            .findAll().also {
                pendingCalls = it
                it.addChangeListener { results, changeSet -> updatePendingCallLogs(results, changeSet) }
            }
    }

    fun buildCallLogQuery(timeToRead: Long): RealmQuery<CallLog> {
        // Keeps logs at or after timeToRead, excluding four message types, plus three control
        // types in family mode. Sorting is ascending by timestamp, then logId, so ranges arrive
        // oldest first. With the default timeToRead of -1, no timestamp at or above -1 is
        // excluded.
        return MainRealmHolder.obtainMainRealm().where(CallLog::class.java).greaterThanOrEqualTo(
            "timestamp",
            timeToRead
        ).not().`in`("type", arrayOf(
            "JtSms",
            "React",
            "VideoCall",
            "AudioCall"
        ).let {
            if (StoreChannel.getFamilyMode()) it.plus(arrayOf(
                "SensitivityControl",
                "kidsFriendControl",
                "kidsParentControl"
            )) else it
        }).sort(
            arrayOf("timestamp", "logId"),
            arrayOf(Sort.ASCENDING, Sort.ASCENDING)
        )
    }

    fun dismissFloatWindow() {
        // Does nothing when no window exists. The reference is cleared so initHelper can build a
        // new one.
        helper?.dismiss()
        helper = null
    }

    override fun onRecordStateChanged(oldState: RecordState, newState: RecordState, status: Int) {
        // Recordings that were not started from talkie are ignored.
        if (!AudioRecorder.isFromTalkie()) {
            return
        }
        if (newState == RecordState.RECORDING) {
            // Pins the current activeTarget as secondaryTarget. The resolved target stays the
            // same, so no onTargetChanged fires, but later fallback changes no longer move the
            // target away from the contact being recorded.
            setSecondaryTarget(activeTarget)
            val callState = VoiceRecording(secondaryTarget!!.uid, newState)
            callStates[secondaryTarget!!.uid] = callState
            listeners.forEach { it.onCallStateUpdated(callState.uid, callState) }
        } else {
            // Any state other than RECORDING clears the secondary target. The entry is then filled
            // with state, file, status and elapsed time when the recorder has a file, and
            // dismissed otherwise.
            secondaryTarget?.uid?.let {
                setSecondaryTarget(null)
                val callState = callStates[it] ?: return
                if (AudioRecorder.getRecordingFile() != null) {
                    callState.state = newState
                    callState.file = AudioRecorder.getRecordingFile()
                    callState.status = status
                    callState.duration = AudioRecorder.getElapsedMs()
                    listeners.forEach { l -> l.onCallStateUpdated(callState.uid, callState) }
                } else {
                    dismissCall(it)
                }
            }
        }
    }

    override fun onResult(task: TalkiePlayTask) {
        // A task that starts PLAYING becomes the fallback target, so activeTarget resolves to the
        // contact being played whenever no current or secondary target is set. Every update,
        // playing or not, is forwarded to listeners.
        if (task.state == PlaybackState.PLAYING) {
            TalkieTracker.trackTalkiePlay(task.callLog.type)
            setFallbackTarget(task.relation)
        }
        listeners.forEach { it.onTaskUpdated(task) }
    }

    /** While talkie is on, message notifications come without sound: talkie plays them. */
    fun currentTalkieState(): Boolean {
        return active
    }

    fun getCallStates(): Map<String, VoiceRecording> {
        // Returns the live map rather than a copy, so its contents change as calls start and end.
        return callStates
    }

    fun getCallLogManager(): VoicePlaybackController {
        return callLogManager
    }

    val playingTask: TalkiePlayTask?
        get() = callLogManager.getCurrentTask()

    private fun openSupportFragment(activity: FragmentActivity, fragment: FragmentNavigator, person: Person) {
        // On MainSupportActivity, the home fragment is used as the navigator instead of the
        // caller's fragment.
        val navigator = if (activity is MainSupportActivity) {
            activity.getHomeFragment()
        } else { fragment }
        JTTalkieSupportFragment.show(navigator, person.uid)
    }

    private fun openSupportFragmentForUid(activity: FragmentActivity, fragment: FragmentNavigator, uid: String, addStack: Boolean) {
        val navigator = if (activity is MainSupportActivity) {
            activity.getHomeFragment()
        } else { fragment }
        // addStack is true only when the same startTalkie call activated talkie.
        JTTalkieSupportFragment.showForUid(navigator, uid, addStack)
    }

    /**
     * Callbacks run synchronously in registration order on the thread that triggers them.
     * onCallStateUpdated receives null when an entry is dismissed.
     */
    interface TalkieListener {
        fun onTargetChanged(target: GroupRelation)
        fun onCallStateUpdated(uid: String, callState: VoiceRecording?)
        fun onTaskUpdated(task: TalkiePlayTask)
        fun onTalkieActiveChanged(active: Boolean)
    }

}
