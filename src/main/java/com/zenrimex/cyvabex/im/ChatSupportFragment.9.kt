package com.zenrimex.cyvabex.im

import adapter.ChatListAdapter
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.calllog.playback.CallLogViewPair
import chat.VoicePlayer
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.applyReplyField
import com.zenrimex.cyvabex.calllog.isChatMessageLog
import com.zenrimex.cyvabex.calllog.isListableCallLog
import com.zenrimex.cyvabex.calllog.isReactionStatusLog
import com.zenrimex.cyvabex.calllog.isReplyableLog
import com.zenrimex.cyvabex.calllog.isSpecialCallType
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.imageviewer.chat.JTChatOverlayView
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.popup.RxPopupFlexView
import com.zenrimex.cyvabex.view.JTConstraintLayout
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChatBinding
import app.dialog2.ConfirmDialog
import app.dialog2.DialogLauncher
import account.EventBus
import io.realm.RealmResults
import java.util.concurrent.atomic.AtomicInteger
import media.MediaPickListener
import app.mention.AtTriggerListener
import menu.PopupItem
import app.group.MessageSender
import model.ChatBackground
import org.json.JSONArray
import org.json.JSONObject
import app.config3.Description
import app.config3.Notice
import task.queue.ThemeManager
import jd.TimestampSync
import app.analytics.events.ImEvents
import app.analytics.events.ImTracker
import app.system.AppUtils
import app.system.BitmapDecoder
import app.util2.ActivityUtil
import app.util2.MtcUserUtils
import app.util2.StoreChannel
import app.binding2.ViewBindingDelegate
import app.calllog.media.CallLogMediaViewer

class ChatSupportFragment :
    BaseLayoutFragment2(),
    BottomActionPanel.PanelListener,
    ChatListAdapter.OnItemListener,
    ChatListAdapter.OnItemActionListener,
    AtTriggerListener,
    JTConstraintLayout.TouchEventListener,
    MediaPickListener {

    companion object {

        // Uid whose messages are counted, and the server time the counting started at
        private var countingUid: String? = null
        private var countingSince: Long = 0
        private var sentCount: Int = 0
        private var receivedCount: Int = 0

        private var currentUid: String? = null

        fun resetState() {
            countingUid = null
            countingSince = 0L
            sentCount = 0
            receivedCount = 0
        }

        /**
         * Posts a TextHolder with a null value so subscribers see that no uid is selected, just as
         * selectUid posts the new uid.
         */
        fun clearCurrentUid() {
            currentUid = null
            EventBus.post(TextHolder(null))
        }

        fun getCurrentUid(): String? = currentUid

        fun newArgs(person: Person): Bundle {
            return bundleOf("arg_person" to person)
        }

        fun newInstance(person: Person): ChatSupportFragment {
            val fragment = ChatSupportFragment()
            val args = newArgs(person)
            fragment.arguments = args
            // The same bundle is both the arguments and the new bundle, so both start with
            // identical content.
            fragment.putNewBundle(args)
            return fragment
        }

        /**
         * Counts only logs for the uid set by setCurrentUidAndSave, stamped at or after
         * countingSince. Since that start is server time, log timestamps must be on the same clock
         * for older history to be skipped.
         */
        fun countSent(callLog: CallLog) {
            if (callLog.peerUid == countingUid &&
            callLog.timestamp >= countingSince) {
                sentCount = sentCount + 1
            }
        }

        fun countReceived(callLog: CallLog) {
            if (callLog.peerUid == countingUid &&
            callLog.timestamp >= countingSince) {
                receivedCount = receivedCount + 1
            }
        }

        /**
         * Moves the counting window but does not zero sentCount or receivedCount, so call
         * resetState first if counts should start from zero.
         */
        fun setCurrentUidAndSave(uid: String) {
            countingUid = uid
            countingSince = TimestampSync.getServerTime()
        }

        fun selectUid(uid: String) {
            currentUid = uid
            EventBus.post(TextHolder(uid))
        }

        private fun shareContact(fragment: Fragment, person: Person) {
            // An identity that yields no uid after prefix removal is shared with an empty uid
            // rather than aborting.
            val uid = MtcUserUtils.mtcRemoveIdsPrefix(person.identity) ?: ""
            val title = fragment.getString(R.string.invite) + " " + person.displayName
            val selfTitle = Description.selfTitle()
            val selfSubtitle = Description.selfSubtitle()
            val desc = Description.DescriptionBuilder(selfTitle, selfSubtitle).build()
            val notice = Notice.NoticeBuilder(2, desc).uid(uid).build()
            val dialogLauncher = DialogLauncher.Builder(fragment, title, notice).build()
            dialogLauncher.show()
                .compose(DialogLauncher.createTransformer(fragment.requireActivity()))
                .subscribe()
        }

        /**
         * Returns true when a dialog was shown. Reserved dash ids never get a dialog. Ids that are
         * not reserved underscore ids get the invite dialog. In family mode, underscore ids get
         * the unavailable dialog unless relationType is 13. A flag of 1 or 2 picks its own text;
         * any other value uses the default.
         */
        fun handleBlockDialog(fragment: Fragment, person: Person, flag: Int): Boolean {
            if (MtcUserUtils.isReservedDashId(person.uid)) {
                return false
            }
            if (!MtcUserUtils.isReservedUnderscoreId(person.uid)) {
                val resId = when (flag) {
                    1 -> R.string.invite_tip_type1
                    2 -> R.string.invite_tip_type2
                    else -> R.string.invite_tip_default
                }
                ConfirmDialog.Builder(fragment)
                    .message(fragment.getString(resId, person.displayName))
                    .title(fragment.getString(R.string.invite))
                    .cancelText(fragment.getString(R.string.cancel))
                    .build()
                    .show()
                    .filter { it }
                    .doOnNext { shareContact(fragment, person) }
                    .subscribe()
                return true
            }
            if (StoreChannel.isFamilyMode() && person.relationType != 13) {
                val resId = when (flag) {
                    1 -> R.string.unavailable_tip_type1
                    2 -> R.string.unavailable_tip_type2
                    else -> R.string.unavailable_tip_default
                }
                ConfirmDialog.Builder(fragment)
                    .message(fragment.getString(resId, person.displayName))
                    .title(fragment.getString(R.string.ok))
                    .build()
                    .show()
                    .subscribe()
                return true
            }
            return false
        }
    }

    private lateinit var person: Person
    private var firstQuery: RealmResults<*>? = null
    private var secondQuery: RealmResults<*>? = null
    private var backgroundQuery: RealmResults<ChatBackground>? = null
    private var selectedPosition: Int = 0
    private var confQuery: ConfQuery? = null
    private var isEditing: Boolean = false
    private var isLoadingMore: Boolean = false
    private var touchPoint: PointF? = null
    private var disposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var isPopupShown: Boolean = false

    private val binding: FragmentSupportChatBinding by ViewBindingDelegate()

    private val fileHelper: Lazy<*>
    private val avatarLazy: Lazy<*>
    private val statusLazy: Lazy<*>
    private val adapterLazy: Lazy<*>
    private val toolbarLazy: Lazy<*>

    private val selectedItems = ArrayList<CallLog>()
    private var lastUpdateTime: Long = 0L
    private val pendingCount = AtomicInteger()
    private val messageList: List<CallLog> = ArrayList<CallLog>()
    private val voicePlayer: VoicePlayer

    fun sendMovie(uri: Uri) {
        val callLog = CallLog.createFromPerson(person, "Movie", "")
        val replyCallLog = binding.bottomActionPanel.replyCallLog
        // Copy the reply target onto the new log and clear it from the panel, so the next message
        // is not also sent as a reply.
        if (replyCallLog != null) {
            applyReplyField(callLog!!, replyCallLog)
            binding.bottomActionPanel.clearReplyCallLog()
        }
        val track = getTrackFromPath()
        val le = ImTracker.getInfoTypeValue(callLog.infoType)
        ImEvents.sendAction(track, person, le)
        val url = ROFileUrl()
        url.setLocalUriString(uri.toString())
        MessageSender.sendMovieWithUrl(callLog, url)
    }

    fun onCallLogClick(callLog: CallLog, view: View, position: Int) {
        // Only non-chat-message logs open anything here. In family mode, special call types are
        // skipped as well.
        val realmCallLog = callLog.origin.callLog!!
        if (!isChatMessageLog(realmCallLog) && (!StoreChannel.isFamilyMode() || !isSpecialCallType(realmCallLog))) {
            when (realmCallLog.infoType) {
                "Photo", "Movie" -> {
                    // Declared before the listeners so the closures can capture them. They are
                    // only filled after the viewer is built and shown, so a click before then sees
                    // null.
                    var viewerHandle: Any? = null
                    var viewer: CallLogMediaViewer? = null
                    val overlayView = JTChatOverlayView(view.context)
                    overlayView.setCloseClickListener {
                        onOverlayClose(viewerHandle, it)
                    }
                    overlayView.setMoreClickListener {
                        onOverlayMore(viewer, it)
                    }
                    val mediaViewer = CallLogMediaViewer(
                        this,
                        listOf(realmCallLog),
                        view.findViewById<View>(R.id.message_media),
                        0,
                        callerVisible = realmCallLog.isFromSelf,
                        overlayView = overlayView,
                        onMoreClick = { logView -> bindOverlay(callLog, overlayView, logView) },
                        onDeleteClick = { deleteCallLog(realmCallLog) },
                        onPopupMenuListener = { menuLog -> onMenuSelected(realmCallLog, position, menuLog) }
                    )
                    viewer = mediaViewer
                    viewerHandle = mediaViewer.show()
                    // Registered after show() so the change callback receives the viewer handle
                    // rather than null.
                    realmCallLog.addChangeListener { changedLog, changeSet -> onCallLogChanged(viewerHandle, changedLog, changeSet) }
                }
                "ChatHistory" -> {
                    val history = ChatHistoryLauncher.Companion
                    // The launcher is reset before parsing. If the content is not valid JSON or
                    // has no chatList array, the method returns with the launcher already reset
                    // and nothing opened.
                    history.reset()
                    val chatList: JSONArray
                    try {
                        val json = JSONObject(realmCallLog.content)
                        chatList = json.getJSONArray("chatList")
                    } catch (ignored: Throwable) {
                        return
                    }
                    history.setConversationId(callLog.conversationId)
                    history.setConversationTitle(callLog.conversationTitle)
                    history.open(this, chatList)
                }
            }
        }
    }

    fun showLongPressMenu(view1CallLogPair: CallLogViewPair) {
        val callLog = view1CallLogPair.callLog
        ImEvents.sendEvent(getTrackFromPath(), person, "longPress.im")
        // Text messages get the preview instead of the popup menu.
        if (MessageManager.isTextMessage(callLog)) {
            setTextPreview(view1CallLogPair.view as TextView, callLog)
            return
        }
        // Item ids map to actions in onMenuItemClick: 1 reply, 2 forward, 3 save, 4 share, 5
        // recall, 6 delete, 7 speaker, 8 select, 11 earpiece.
        val items: ArrayList<PopupItem> = when (callLog.infoType) {
            "GroupShare", "Sticker", "Gif", "Voice", "FamilyApply", "NameCard", "Location", "ConfSchedule", "Doodle" ->
                arrayListOf(
                    PopupItem(2, R.string.chat_menu_forward, ActivityUtil.resolveAttr(this, R.attr.chat_menu_forward_icon))
                )
            "Link" -> arrayListOf(
                PopupItem(2, R.string.chat_menu_forward, ActivityUtil.resolveAttr(this, R.attr.chat_menu_forward_icon)),
                PopupItem(4, R.string.chat_menu_share, ActivityUtil.resolveAttr(this, R.attr.chat_menu_share_icon))
            )
            "Movie" -> when {
                isSpecialCallType(callLog) -> ArrayList()
                canShowMovieMenu(callLog) -> arrayListOf(
                    PopupItem(2, R.string.chat_menu_forward, ActivityUtil.resolveAttr(this, R.attr.chat_menu_forward_icon)),
                    PopupItem(4, R.string.chat_menu_share, ActivityUtil.resolveAttr(this, R.attr.chat_menu_share_icon)),
                    PopupItem(3, R.string.chat_menu_save, ActivityUtil.resolveAttr(this, R.attr.chat_menu_save_icon))
                )
                else -> arrayListOf(
                    PopupItem(2, R.string.chat_menu_forward, ActivityUtil.resolveAttr(this, R.attr.chat_menu_forward_icon))
                )
            }
            "Photo" -> when {
                isSpecialCallType(callLog) -> ArrayList()
                canShowPhotoMenu(callLog) -> arrayListOf(
                    PopupItem(2, R.string.chat_menu_forward, ActivityUtil.resolveAttr(this, R.attr.chat_menu_forward_icon)),
                    PopupItem(3, R.string.chat_menu_save, ActivityUtil.resolveAttr(this, R.attr.chat_menu_save_icon))
                )
                else -> arrayListOf(
                    PopupItem(2, R.string.chat_menu_forward, ActivityUtil.resolveAttr(this, R.attr.chat_menu_forward_icon)),
                    PopupItem(4, R.string.chat_menu_share, ActivityUtil.resolveAttr(this, R.attr.chat_menu_share_icon)),
                    PopupItem(3, R.string.chat_menu_save, ActivityUtil.resolveAttr(this, R.attr.chat_menu_save_icon))
                )
            }
            "ChatHistory" -> if (isSpecialCallType(callLog)) ArrayList()
                else arrayListOf(
                    PopupItem(2, R.string.chat_menu_forward, ActivityUtil.resolveAttr(this, R.attr.chat_menu_forward_icon))
                )
            else -> ArrayList()
        }
        // When this is true and the log is listable, recall is offered; otherwise delete is.
        // Exactly one of the two is always added.
        val isText = !MtcUserUtils.isReservedDashId(person.uid) || person.isFriend
        if (isText && isListableCallLog(callLog)) {
            items.add(PopupItem(5, R.string.chat_menu_recall, ActivityUtil.resolveAttr(this, R.attr.chat_menu_recall_icon)))
        } else {
            items.add(PopupItem(6, R.string.chat_menu_delete, ActivityUtil.resolveAttr(this, R.attr.chat_menu_delete_icon)))
        }
        val isTextMessage = isText && isReplyableLog(callLog)
        if (isTextMessage) {
            // Inserted at index 0 before the voice item, so for a voice message the playback
            // toggle ends up first and reply second.
            items.add(0, PopupItem(1, R.string.chat_menu_reply, ActivityUtil.resolveAttr(this, R.attr.chat_menu_reply_icon)))
        }
        if (isReactionStatusLog(callLog)) {
            items.add(PopupItem(8, R.string.chat_menu_select, ActivityUtil.resolveAttr(this, R.attr.chat_menu_select_icon)))
        }
        if (callLog.infoType == "Voice") {
            // Play mode 0 offers switching to the earpiece; any other mode offers switching to the
            // speaker.
            if (voicePlayer.playMode == 0) {
                items.add(0, PopupItem(11, R.string.chat_menu_earpiece, ActivityUtil.resolveAttr(this, R.attr.chat_menu_earpiece_icon)))
            } else {
                items.add(0, PopupItem(7, R.string.chat_menu_speaker, ActivityUtil.resolveAttr(this, R.attr.chat_menu_speaker_icon)))
            }
        }
        val popupView = RxPopupFlexView(view1CallLogPair.view, items, callLog.isOutgoing)
        // The emoji header is added only when the reply item was offered.
        if (isTextMessage) {
            val emojiView = createEmojiPickerView(
                { emoji -> onEmojiSelected(popupView, callLog, emoji) },
                { onMoreEmojiClick(popupView, callLog) }
            )
            popupView.addHeaderView(emojiView, offsetY = resources.getDimensionPixelOffset(R.dimen.chat_popup_emoji_offset))
        }
        // The subscription is bound to the view's DESTROY_VIEW, so the popup cannot outlive the
        // view.
        disposable = popupView.doOnNext { onMenuItemClick(callLog, it) }
            .compose(destroyTransformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .doOnSubscribe { onPopupSubscribe(it) }
            .doOnComplete { onPopupFinish() }
            .subscribe()
    }

    fun sendPhoto(uri: Uri) {
        val callLog = CallLog.createFromPerson(person, "Photo", "")
        val replyCallLog = binding.bottomActionPanel.replyCallLog
        if (replyCallLog != null) {
            applyReplyField(callLog!!, replyCallLog)
            binding.bottomActionPanel.clearReplyCallLog()
        }
        val track = getTrackFromPath()
        val le = ImTracker.getInfoTypeValue(callLog.infoType)
        ImEvents.sendAction(track, person, le)
        val url = ROFileUrl()
        url.setLocalUriString(uri.toString())
        MessageSender.sendUrlMessage(callLog, url)
    }

    /**
     * Precedence: custom chat background, then theme background, then family-mode colour, then no
     * image at all.
     */
    fun updateAvatar() {
        val background = backgroundQuery?.c(null)
        val selectedValue = ActivityUtil.isKidsMode(this)
        // Kids mode always turns off the family-mode colour fallback.
        val isFamilyMode = !selectedValue && ActivityUtil.isFamilyMode(this)
        if (!background?.path.isNullOrBlank()) {
            val name = background!!.path!!
            // A file background is decoded at screen size. If decoding throws, the error is
            // swallowed and the method still returns, leaving the image view as it was.
            if (name.startsWith("file://")) {
                try {
                    val width = AppUtils.getScreenWidth(requireContext())
                    val height = AppUtils.getScreenHeight(requireContext())
                    val bitmap = BitmapDecoder.decodeFile(Uri.parse(name).path, width, height)
                    ensureImageView().setImageBitmap(bitmap)
                } catch (t: Throwable) {
                }
                return
            }
            // getIdentifier returns 0 when no drawable has that name, so an unknown name falls
            // through to the theme background.
            val drawableId = resources.getIdentifier(name, "drawable", requireContext().packageName)
            if (drawableId > 0) {
                ensureImageView().setImageResource(drawableId)
                return
            }
        }
        val themeRes = ThemeManager.getInstance().getTheme(requireContext()).backgroundRes
        // A theme without a background resource reports 0 or less and falls through.
        if (themeRes > 0) {
            ensureImageView().setImageResource(themeRes)
            return
        }
        if (isFamilyMode) {
            val color = ActivityUtil.getColor(this, R.attr.chat_background_color)
            ensureImageView().setBackgroundColor(color)
            return
        }
        // Only reached with no usable background, no theme image and no family-mode colour.
        removeLeadingImage()
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getClassName(): String {
        return "ChatSupportFragment"
    }

    override fun getSupportHideSoftInput(): Boolean {
        return true
    }

    override fun getTrackFrom(): String {
        return "im"
    }

    class ViewPosition(val view: View, val position: Int)

    class ViewOffset(val view: View, val offset: Int)

    class ViewCallLog(val view: View, val callLog: CallLog)

    /**
     * Event posted by selectUid and clearCurrentUid; a null value means no uid is selected.
     */
    class TextHolder(val value: String?)

    class EmptyState

    class EmptyEvent
}
