package com.zenrimex.cyvabex.im

import actionpanel.ActionPanel
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.content.IntentCompat
import androidx.databinding.DataBindingUtil
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import calling.ConfCallingDialogFragment
import app.calllog.playback.MessageText
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bean.MtcBuddyStatusInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.CallLogBean
import com.zenrimex.cyvabex.calllog.CallLogKt
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.emoji.EmojiPickerDialogFragment
import com.zenrimex.cyvabex.family.JTFamilyUtils
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.popup.RxPopupFlexView
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import com.zenrimex.cyvabex.video.JTProxyCacheManager
import com.zenrimex.cyvabex.view.JTConstraintLayout
import app.databinding.ConversationBindingBase
import app.databinding.EmojiTextBinding
import app.dialog2.ConfirmDialog
import app.ui.ImageEditor
import app.event.SensitiveCallLogEvent
import app.friend2.FriendOps
import io.realm.RealmResults
import json.JsonParser
import media.MediaPreviewListener
import app.mention.AtTriggerListener
import app.mention.MentionWatcher
import app.group2.RecentEmojiHelper
import models.pickPlayableUrl
import models.toJsonFiltered
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import recyclerview.insets.OverscrollTranslation
import app.group3.PeopleGroup
import app.group3.PickUserDialogLauncher
import res.ColorIds
import res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import app.group.MessageSender
import app.message.MainRealmHolder
import app.analytics.events.ImEvents
import app.analytics.events.ImTracker
import app.util2.ActivityUtil
import app.util2.FileUtils
import app.util2.MtcUserUtils

class ChatSupportFragment : BaseLayoutFragment2(), BottomActionPanel.PanelListener, ActionPanel.ItemClickListener,
    ActionPanel.ShowListener, AtTriggerListener, JTConstraintLayout.TouchEventListener, MediaPreviewListener {

    companion object {
        /**
         * These static fields are shared by every instance of this fragment.
         */
        @JvmField
        var currentTag: String? = null

        @JvmField
        var currentCount: Int = 0
    }

    val bindingDelegate: kotlin.properties.ReadOnlyProperty<ChatSupportFragment, ConversationBindingBase> = no.b_2()

    lateinit var person: Person

    var callLogResults: RealmResults<*>? = null
    var groupResults: RealmResults<*>? = null
    var callLogQuery: RealmResults<*>? = null

    val messageList: MutableList<SensitiveCallLogEvent>

    var isLoading: Boolean = false
    var confQuery: ConfQuery? = null

    var atTextWatcher: MentionWatcher? = null
    var actionPanel: ActionPanel? = null
    var lastTouchPoint: PointF? = null
    var disposable: io.reactivex.rxjava3.disposables.Disposable? = null
    var isEditing: Boolean = false
    var currentPosition: Int = 0
    /**
     * These are the logs serialized by finishWithHistoryJson.
     */
    val selectedItems: ArrayList<CallLog> // 选中项
    var lastUpdateTime: Long = 0

    class ViewOffset(val view: View, val index: Int)

    class ViewPosition(val view: View, val position: Int)

    class ViewCallLog(val view: View, val callLog: CallLog)

    val toolbarLazy: Lazy<*>

    val adapterLazy: Lazy<*>

    fun showQueryDialog(fragment: ChatSupportFragment, view: View?) {
        val confQuery = fragment.confQuery
        if (confQuery != null) {
            val fm = fragment.childFragmentManager
            ConfCallingDialogFragment.show(fm, confQuery)
        }
    }

    fun finishWithoutResult() {
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    fun finishWithHistoryJson() {
        val array = JSONArray()
        // Logs that fail JSON conversion are skipped, so the result can hold fewer entries than
        // were selected. An empty selection still returns RESULT_OK with "[]".
        for (callLog in selectedItems) {
            try {
                val json = JsonParser.toJson(CallLogBean(callLog))
                array.put(JSONObject(json))
            } catch (e: JSONException) {
            }
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("extra_history_json", array.toString()))
        finish()
    }

    fun scrollToBottom(fragment: ChatSupportFragment) {
        // Running the idle-state handler directly makes the section helper update without an
        // actual scroll.
        fragment.currentPosition = 1
        fragment.getSectionHelper().onScrollStateChanged(
            fragment.getBinding12().recyclerView,
            RecyclerView.SCROLL_STATE_IDLE
        )
    }

    fun onBuddyStatusChanged(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
        reloadOnBuddyChange(fragment, info)
    }

    fun onEmojiPicked(fragment: ChatSupportFragment, log: CallLog, sequence: CharSequence) {
        sendTextForLog(fragment, log, sequence)
    }

    fun runRealmWrite(msgId: String, emoji: String) {
        MainRealmHolder.obtainMainRealm().executeTransaction { realm ->
            writeInTransaction(msgId, emoji, realm)
        }
    }

    fun cacheImdnOnResult(log: CallLog, success: Boolean) {
        // Only messages that were sent successfully are marked.
        if (success) {
            JTFamilyUtils.markMessage(log.getImdnId())
        }
    }

    fun onCallLogEvent(fragment: ChatSupportFragment, event: MessageText): io.reactivex.rxjava3.core.ObservableSource<*> {
        return sendTypingIndicator(fragment, event)
    }

    fun isTypingFromPerson(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo): Boolean {
        // Typing status is only tracked for reserved underscore ids. For any other person this is
        // always false.
        if (MtcUserUtils.isReservedUnderscoreId(fragment.person.uid)) {
            return fragment.person.uid == info.uid && "typing" == info.key
        }
        return false
    }

    fun isFromPerson(fragment: ChatSupportFragment, it: SensitiveCallLogEvent): Boolean {
        return it.getUid() == fragment.person.uid
    }

    fun openCallLogInActivity(callLog: CallLog) {
        val activity = requireActivity() as RxAppCompatActivity
        ImShareMessageSender.dispatchMessage(activity, callLog)
    }

    fun showConfirmDialog() {
        ConfirmDialog.Builder(this)
            .setTitle(getString(StringIds.sc))
            .setMessage(getString(StringIds.w9))
            .setConfirmText(getString(StringIds.t3))
            .setCancelText(getString(StringIds.i1))
            .setConfirmTextColor(ActivityUtil.getColorCompat(this, ColorIds.y))
            .build()
            .observe()
            .flatMap { confirmed -> mapConfirmResult(this, confirmed) }
            .doOnNext { confirmed -> onConfirmResult(this, confirmed) }
            .filter { confirmed -> isConfirmAccepted(confirmed) }
            .doOnNext { confirmed -> onConfirmFinished(this, confirmed) }
            .compose(destroyTransformer())
            .subscribe()
    }

    fun acceptFirst2(l: (Any?) -> Any?, arg: Any?) {
        l.invoke(arg)
    }

    fun sendForwardedMessage(data: Intent) {
        // Both people are required extras. A missing one throws.
        val from = IntentCompat.getParcelableExtra<Person>(
            data, "from", Person::class.java
        )!!
        val to = IntentCompat.getParcelableExtra<Person>(
            data, "to", Person::class.java
        )!!
        // The target person is passed first and the sender second.
        val callLog = CallLogKt.createNameCardLog(to, from)
        val replyLog = getBinding12().bottomActionPanel.getReplyCallLog()
        if (replyLog != null) {
            CallLogKt.applyReplyField(callLog, replyLog)
            getBinding12().bottomActionPanel.hideReply()
        }
        ImEvents.trackImSendAction(
            getTrackFromPath(), person, ImTracker.getInfoTypeValue(callLog.getType())
        )
        MessageSender.sendAndFinish(callLog)
    }

    fun acceptSecond2(l: (Any?) -> Any?, arg: Any?) {
        l.invoke(arg)
    }

    fun onOpenLocation(callLog: CallLog, fragment: ChatSupportFragment, isBlock: Boolean) {
        openLocation(callLog, fragment, isBlock)
    }

    fun acceptThird2(l: (Any?) -> Any?, arg: Any?) {
        l.invoke(arg)
    }

    fun onForwardTargetPicked(callback: () -> Unit, t: PeopleGroup) {
        invokeAction(callback, t)
    }

    fun filterWith(l: (Any?) -> Any?, arg: Any?): Boolean {
        return l.invoke(arg) as Boolean
    }

    fun filterWithAlt(l: (Any?) -> Any?, arg: Any?): Boolean {
        return l.invoke(arg) as Boolean
    }

    fun mapWith(l: (Any?) -> Any?, arg: Any?): io.reactivex.rxjava3.core.ObservableSource<*> {
        return l.invoke(arg) as io.reactivex.rxjava3.core.ObservableSource<*>
    }

    fun releaseMentionHelper() {
        if (atTextWatcher != null) {
            // The watcher is detached from the panel before its editor and listener are cleared.
            // The field is nulled even when it was already null.
            getBinding12().bottomActionPanel.setAtTextWatcher(null)
            atTextWatcher!!.setEditor(null)
            atTextWatcher!!.setTriggerListener(null)
            atTextWatcher!!.reset()
        }
        atTextWatcher = null
    }

    fun setupRecyclerView() {
        ProHelper.getInstance().addMessageActivityForeground(requireContext(), getBinding12().rootLayout)
        getBinding12().rootLayout.setOnDispatchTouchEventListener(this)
        getBinding12().headerView.setOnClickListener { v -> onHeaderClicked(this, v) }
        val recyclerView = getBinding12().recyclerView
        recyclerView.setAdapter(getAdapter())
        OverscrollTranslation.applyVerticalTranslation(recyclerView)
        recyclerView.addOnScrollListener(getSectionHelper())
    }

    fun handlePanelTouch(event: MotionEvent) {
        val actionPanel = this.actionPanel ?: return
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only the first down of a gesture sets the start point. Later downs, such as
                // extra pointers, keep it.
                if (lastTouchPoint == null) {
                    lastTouchPoint = PointF(event.rawX, event.rawY)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val point = lastTouchPoint
                // A vertical drag no longer counts as a tap outside the panel
                if (point != null && Math.abs(point.y - event.rawY) > 5.0f) {
                    lastTouchPoint = null
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The panel is dismissed only when the gesture stayed a tap and ended outside the
                // panel. A drag, or a gesture that began before the panel existed, leaves it open.
                if (lastTouchPoint != null && !actionPanel.containsPoint(event.rawX, event.rawY)) {
                    this.actionPanel?.dismiss()
                }
                // The point is reset on every up or cancel, so the next gesture starts fresh.
                lastTouchPoint = null
            }
        }
    }

    fun showForwardDialog(singleChoice: Boolean, messages: Array<CallLog>, callback: () -> Unit) {
        // The subscription ends at whichever comes first, fragment destroy or view destroy.
        PickUserDialogLauncher.Builder(childFragmentManager, "type_share_forward").build()
            .createResultStream()
            .doOnNext { t -> forwardToTargets(singleChoice, messages, this, t) }
            .doOnNext { t -> onForwardTargetPicked(callback, t) }
            .compose(destroyTransformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    fun showRecallConfirm(callback: () -> Unit) {
        ConfirmDialog.Builder(this)
            .setMessage(getString(StringIds.t2))
            .setConfirmText(getString(StringIds.j2))
            .setCancelText(getString(StringIds.i1))
            .build()
            .observe()
            .filter { confirmed -> isRecallConfirmed(confirmed) }
            .doOnNext { event -> onRecallConfirmed(this, event) }
            .doOnNext { event -> executeRecallCallback(callback, event) }
            .compose(destroyTransformer())
            .subscribe()
    }

    fun dismissDialogOnClick(editor: ImageEditor?, view: View?) {
        editor!!.refreshToolbar()
    }

    fun addPendingItem(fragment: ChatSupportFragment, log: SensitiveCallLogEvent) {
        fragment.messageList.add(log)
    }

    fun markTyping(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
        fragment.isLoading = true
    }

    fun onCallLogClicked(v: View, callLog: CallLog) {
        // Tapping the reaction view sends that reaction's emoji to the message it reacts to, not
        // to the reaction log itself.
        if (v.getId() == ViewIds.Yj) {
            val emoji = callLog.getContent()
            val log = callLog.getReactCallLog()
            sendReactionToLog(emoji, log)
        } else {
            openRelationDetails(callLog)
        }
    }

    fun sendDoodleMessage(bundle: Bundle) {
        // The thumbnail and JSON paths are required, and a missing one throws. The canvas length
        // defaults to 0 and is converted to pixels.
        val thumbPath = bundle.getString("arg_thumbnail_path")!!
        val ssiusPath = bundle.getString("arg_json_path")!!
        val canvasLength = bundle.getInt("arg_canvas_length", 0)
        val status = getString(
            StringIds.`in`,
            getString(StringIds.lj)
        )
        val callLog = CallLog.createFromPerson(person, "Doodle", status)
        val fileUrl = ROFileUrl()
        fileUrl.setDoodleInfoType()
        fileUrl.setSize(ActivityUtil.toPx(this, canvasLength))
        fileUrl.setLocalUriString(ssiusPath)
        fileUrl.setPreviewFilePath(thumbPath)
        callLog.setUserData(fileUrl.toJsonFiltered())
        // A pending reply is attached before sending, and the reply bar is closed so it is not
        // reused on the next message.
        val replyLog = getBinding12().bottomActionPanel.getReplyCallLog()
        if (replyLog != null) {
            CallLogKt.applyReplyField(callLog, replyLog)
            getBinding12().bottomActionPanel.hideReply()
        }
        ImEvents.trackImSendAction(
            getTrackFromPath(), person, ImTracker.getTextInfoTypeValue(callLog.getType(), status)
        )
        MessageSender.sendOtherType(callLog)
    }

    fun sendReactionToLog(emoji: String, callLog: CallLog) {
        // Only the current user's own reaction with this emoji counts here. Reaction status logs
        // are excluded.
        val existingItem = callLog.getReactCallLogList().firstOrNull(fun(it: CallLog): Boolean {
            return it.getContent() == emoji
                    && it.getSenderUid() == JTProfileManager.getInstance().getUserId()
                    && !CallLogKt.isReactionStatusLog(it)
        })
        val selfItem: CallLog? = if (existingItem == null) null else MainRealmHolder.obtainMainRealm().copyFromRealm(
            existingItem
        )
        // An existing own reaction is hidden and resent rather than duplicated. Otherwise a new
        // reaction log is sent. The emoji is recorded as recent in both cases.
        if (selfItem != null) {
            selfItem.setVisible(false)
            MessageSender.resendAndNotify(selfItem)
        } else {
            MessageSender.sendAndFinish(CallLogKt.createReactLog(emoji, callLog))
        }
        RecentEmojiHelper.addRecentEmoji("im", emoji)
    }

    fun sendLocationMessage(bundle: Bundle) {
        val callLog = CallLog.createFromPerson(person, "Location", "")
        val replyLog = getBinding12().bottomActionPanel.getReplyCallLog()
        if (replyLog != null) {
            CallLogKt.applyReplyField(callLog, replyLog)
            getBinding12().bottomActionPanel.hideReply()
        }
        ImEvents.trackImSendAction(
            getTrackFromPath(), person, ImTracker.getInfoTypeValue(callLog.getType())
        )
        MessageSender.sendLocation(
            callLog,
            bundle.getDouble("latitude", 0.0),
            bundle.getDouble("longitude", 0.0),
            bundle.getString("name"),
            bundle.getString("address")
        )
    }

    /**
     * Clearing the panel makes handlePanelTouch a no-op until a new panel is shown.
     */
    override fun onPanelDismissed() {
        actionPanel = null
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    fun updateFriendNickname() {
        // Only reserved underscore ids are synced. The lookup may create a friend record.
        if (!MtcUserUtils.isReservedUnderscoreId(person.uid)) {
            return
        }
        val mainRealm = MainRealmHolder.obtainMainRealm()
        val friend = FriendOps.findOrCreateFriend(mainRealm, person)
        // A blank friend avatar never overwrites the person's existing one.
        if (!friend.avatarUrl.isNullOrBlank()) {
            person.avatarUrl = friend.avatarUrl
        }
    }

    fun sendEmojiReaction(popupView: RxPopupFlexView, fragment: ChatSupportFragment, log: CallLog, emoji: String) {
        popupView.dismiss()
        fragment.sendReactionToLog(emoji, log)
    }

    fun canShowPhotoMenu(callLog: CallLog): Boolean {
        // Content that does not parse to a file URL throws here.
        val fileUrl = JsonParser.fromJson(callLog.getContent(), ROFileUrl::class.java)!!
        var path = pickPlayableUrl(fileUrl)
        // Path order is playable URL, then preview file path, then the resolved local file. The
        // menu depends only on whether that path is a GIF.
        if (path.isEmpty()) {
            path = fileUrl.previewFilePath ?: ""
        }
        // Without a playable or preview path, resolve the local file instead
        return FileUtils.isGifPath(if (path.isEmpty()) FileUtils.resolveFilePath(fileUrl.localUriString) else path)
    }

    fun canShowMovieMenu(callLog: CallLog): Boolean {
        val fileUrl = JsonParser.fromJson(callLog.getContent(), ROFileUrl::class.java)!!
        val uri = fileUrl.localUriString
        // Any local URI with a non-empty path is enough. The file's existence is not checked on
        // this branch.
        if (!android.text.TextUtils.isEmpty(uri)) {
            val path = Uri.parse(uri).getPath()
            if (!android.text.TextUtils.isEmpty(path)) {
                return true
            }
        }
        // Otherwise look for the file in the video proxy cache
        val videoFile = JTProxyCacheManager.getCacheFile(pickPlayableUrl(fileUrl))
        return videoFile.exists()
    }

    fun createEmojiPickerView(l: (String) -> Unit, callback: () -> Unit): View {
        val binding = DataBindingUtil.inflate<EmojiTextBinding>(
            getLayoutInflater(), LayoutIds.C3,
            null, false
        )

        val defaultEmojis: MutableList<String> = mutableListOf(
            "\ud83e\udd29",
            "\u2764\ufe0f",
            "\ud83d\ude06",
            "\ud83d\ude02",
            "\ud83d\udc4f"
        )

        // The query is capped at the number of default emojis.
        val recentEmojis =
            RecentEmojiHelper.queryRecentEmojisWithLimit(MainRealmHolder.obtainMainRealm(), "im", defaultEmojis.size)!!
        // Each recent emoji is moved to the front, so the last record processed ends up first.
        // With defaults [A,B,C,D,E] and recents [C,X], C gives [C,A,B,D,E] and X gives
        // [X,C,A,B,D,E]. A recent emoji not among the defaults grows the list instead of replacing
        // one.
        for (emojiRecord in recentEmojis.toList()) {
            var emoji: String? = emojiRecord.emoji
            val index = defaultEmojis.indexOf(emoji)
            if (index == 0) {
                // already in the correct position
                continue
            }
            if (index > 0) {
                defaultEmojis.removeAt(index)
            }
            // A record with a null emoji throws here.
            defaultEmojis.add(0, emoji!!)
        }

        // 初始化 TextView 视图数组
        val emojiTextViews = mutableListOf<EmojiAppCompatTextView>(
            binding.emoji1,
            binding.emoji2,
            binding.emoji3,
            binding.emoji4,
            binding.emoji5
        )

        // The list never drops below its five starting entries, because a removal is always
        // followed by an add. Only the first five are shown.
        for (i in emojiTextViews.indices) {
            val tv = emojiTextViews[i]
            tv.setText(defaultEmojis[i])
            tv.setOnClickListener { v -> dispatchListItem(l, defaultEmojis, i, v) }
        }
        binding.moreButton.setOnClickListener { v -> runOnClick(callback, v) }
        if (!ActivityUtil.isNightMode(this)) {
            binding.moreButton.setIconColor(
                ActivityUtil.resolveColor(
                    this, android.R.attr.textColorSecondary
                )
            )
        }
        return binding.getRoot()
    }

    fun pickEmoji(targetLog: CallLog) {
        val emojiPicker = EmojiPickerDialogFragment.create(this, "im")
        emojiPicker.doOnNext { sequence -> onEmojiPicked(this, targetLog, sequence as CharSequence) }
            .subscribe()
    }

    class MessageChanges
}
