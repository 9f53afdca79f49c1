package com.zenrimex.cyvabex.im;

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.os.BundleCompat
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.FragmentStarter
import com.zenrimex.cyvabex.bean.AtInfo
import com.zenrimex.cyvabex.bean.MtcBuddyStatusInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.CallLogHelper
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.view.JTConstraintLayout
import com.cyvabex.ui.CallHelper
import app.message.MainRealmHolder
import app.friend2.FriendOps
import app.group.MessageSender
import account.EventBus
import account.Schedulers
import account.ViewClickObservables
import app.mention.AtTriggerListener
import app.mention.MentionWatcher
import app.media2.MediaPlayerStateListener
import app.calllog2.AtDataConverter
import jd.TimestampSync
import app.calllog.playback.GroupUpdateEvent
import app.calllog.playback.MessageDeletedEvent
import app.calllog.playback.MessageReceivedEvent
import app.calllog.playback.MessageState
import app.calllog.playback.MessageUpdatedEvent
import app.calllog.playback.PersonUpdateEvent
import app.calllog.playback.UnreadCountEvent
import json.JsonParser as JsonHelper
import app.doodle.DoodleSupportFragment
import od.RxPopupFlexView
import app.res.q_2
import app.event.FeatureEvent
import app.analytics.events.ImEvents
import app.analytics.events.ImTracker
import app.util2.AppConfig
import util.PermissionHelper
import app.util2.ResourceUtils
import app.util2.MtcUserUtils as UidUtils
import app.util2.ViewUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Chat screen for one person or group. It also serves as the bottom panel, popup, mention, touch
 * and media player listener, so those callbacks arrive here.
 */
class ChatSupportFragment : BaseLayoutFragment2(), BottomActionPanel.PanelListener,
    RxPopupFlexView.ItemListener, RxPopupFlexView.CloseListener, AtTriggerListener,
    JTConstraintLayout.TouchEventListener, MediaPlayerStateListener {
    lateinit var mediaPickerLauncher: ActivityResultLauncher<Intent>
    lateinit var mediaPreviewLauncher: ActivityResultLauncher<Intent>
    var hasScrolled = false
    var strangerTipView: View? = null
    lateinit var person: Person
    var callLogResults: io.realm.RealmResults<*>? = null
    var groupResults: io.realm.RealmResults<ServerGroup>? = null
    var friendResults: io.realm.RealmResults<*>? = null
    var loadedCount = 0
    var confQuery: ConfQuery? = null
    var isLoadingHistory = false
    var isHistoryEnd = false
    var atTextWatcher: MentionWatcher? = null
    var popupView: RxPopupFlexView? = null
    var disposable: io.reactivex.rxjava3.disposables.Disposable? = null
    var isSelectionMode = false
    val selectedCallLogs = ArrayList<CallLog>()
    var startTime = 0L
    val pendingCount = AtomicInteger()
    val messageState = MessageState()

    /**
     * Clears all per-chat state so the fragment can load a chat from scratch. Result sets are
     * released before their fields are nulled, and startTime is taken from TimestampSync rather
     * than the device clock.
     */
    fun resetState() {
        groupResults?.removeAllChangeListeners()
        groupResults = null
        friendResults?.z()
        friendResults = null
        callLogResults?.z()
        callLogResults = null
        confQuery = null
        startTime = TimestampSync.now()
        isLoadingHistory = false
        isHistoryEnd = false
        pendingCount.set(0)
        loadedCount = 0
        hasScrolled = false
        activeChatUid = null
        resetList()
        messageState.update(null)
    }

    /**
     * In chat mode 1 the bottom panel is hidden and nothing is preselected. In any other mode log
     * must be non-null and becomes the first selection. The panel is disabled and closed so no
     * input happens while selecting.
     */
    fun enterSelectionMode(log: CallLog?) {
        isSelectionMode = true
        if (getChatMode() == 1) {
            binding.bottomActionPanel.visibility = View.GONE
        } else {
            selectedCallLogs.add(log!!)
        }
        binding.toolbar.setNavigationIcon(ResourceUtils.getDrawable(this, oh.d_2.G0))
        updateTitleBar(true, null)
        chatAdapter.setSelectionMode(true)
        messageState.update(null)
        val panel = binding.bottomActionPanel
        panel.isEnabled = false
        panel.closePanel(true)
    }

    /**
     * "arg_person" is required and a missing value throws. For user uids the stored friend record
     * replaces the argument but keeps the argument's source. If no friend is found, the argument
     * is used as given.
     */
    fun initArgs() {
        var person = BundleCompat.getParcelable(requireArguments(), "arg_person", Person::class.java)!!
        if (UidUtils.isUserUid(person.uid)) {
            val friend: ServerFriend? = FriendOps.findFriend(MainRealmHolder.getRealm(), person)
            if (friend != null) {
                val person1: Person? = Person.fromFriend(friend).setSource(person.source)
                if (person1 != null) {
                    person = person1
                }
            }
        }
        this.person = person
    }

    /**
     * Removes only the first child, and only when it is an ImageView. Other content in the
     * container stays.
     */
    fun removeBackgroundImage() {
        val container = binding.flBackground as ViewGroup
        val childAt = container.getChildAt(0)
        if (childAt is ImageView) {
            container.removeView(childAt)
        }
    }

    fun showPopup(view: TextView, log: CallLog) {
        // Dismisses any open popup first, so at most one is shown at a time.
        popupView?.dismiss()
        val popup = RxPopupFlexView.Builder(view).setCallLog(log).setOnItemListener(this)
            .setOnCloseListener(this).build()
        popup.show()
        popupView = popup
    }

    /**
     * Mention support exists only for group chats. In other chats atTextWatcher stays null.
     */
    fun initMentionWatcher() {
        if (UidUtils.isGroupUid(person.uid)) {
            val watcher = MentionWatcher()
            watcher.attach(binding.bottomActionPanel)
            watcher.setListener(this)
            atTextWatcher = watcher
            binding.bottomActionPanel.setAtTextWatcher(watcher)
        }
    }

    /**
     * In a group, replying to someone else's message first inserts a mention of the sender.
     * Replying to your own message adds no mention.
     */
    fun replyTo(log: CallLog) {
        if (UidUtils.isGroupUid(log.chatUid) && log.senderUid != JTProfileManager.getInstance().uid) {
            val senderUid: String = log.senderUid
            insertAtMember(senderUid)
        }
        val panel = binding.bottomActionPanel
        panel.showReply(chatAdapter.getReplyContent(log), log)
        panel.showKeyboard()
    }

    fun startVideoCall() {
        // The block check runs before tracking, so blocked attempts are never counted as clicks.
        if (shouldBlockAction(this, person, 2)) {
            return
        }
        ImTracker.trackVideoCallClick()
        CallHelper.startCall(this, person, true, "im_button")
    }

    /**
     * Every subscription is bound until DESTROY_VIEW, so each must be created again when the view
     * is recreated.
     */
    fun observeEvents() {
        val eventBus = EventBus
        val untilDestroyView = com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW
        eventBus.observe(PersonUpdateEvent::class.java)
            .doOnNext { onPersonUpdate(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        val unit = TimeUnit.MILLISECONDS
        // loadMessage runs before isDisplayableMessage and shouldNotify inspect the event.
        // markMessageRead runs only after onMessageReceived has handled it.
        eventBus.observe(MessageReceivedEvent::class.java)
            .filter { isMessageForChat(it) }
            .flatMap { loadMessage(it) }
            .filter { isDisplayableMessage(it) }
            .filter { shouldNotify(it) }
            .throttleFirst(4000L, unit)
            .doOnNext { onMessageReceived(it) }
            .flatMap { markMessageRead(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        // Status fields are updated for every matching event. Title and status view refresh only
        // after isStatusChanged, following the 10000 ms step.
        eventBus.observe(MtcBuddyStatusInfo::class.java)
            .filter { isBuddyOfChat(it) }
            .doOnNext { updateBuddyStatus(it) }
            .doOnNext { updateOnlineState(it) }
            .doOnNext { updateLastSeen(it) }
            .filter { isStatusChanged(it) }
            .debounce(10000L, unit)
            .observeOn(Schedulers.mainThread())
            .doOnNext { refreshTitle(it) }
            .doOnNext { refreshStatusView(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(GroupUpdateEvent::class.java)
            .filter { isGroupOfChat(it) }
            .doOnNext { onGroupUpdate(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(UnreadCountEvent::class.java)
            .map { toUnreadCount(it) }
            .doOnNext { updateUnreadCount(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(ConferenceDetectedEvent::class.java)
            .debounce(500L, unit)
            .switchMap { queryConferences(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(ViewAttachedPosition::class.java)
            .doOnNext { onViewAttachedPosition(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(ViewAttachedOffset::class.java)
            .doOnNext { onViewAttachedOffset(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(ViewAttachedCallLog::class.java)
            .throttleFirst(1L, TimeUnit.SECONDS)
            .doOnNext { onViewAttachedCallLog(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(MessageDeletedEvent::class.java)
            .doOnNext { onMessageDeleted(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        eventBus.observe(MessageUpdatedEvent::class.java)
            .filter { isMessageOfChat(it) }
            .doOnNext { onMessageUpdated(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        ViewClickObservables.clicks(binding.layoutConfNotification.llNotificationContent)
            .doOnNext { openConference(it) }
            .compose(bindUntilEvent(untilDestroyView)).subscribe()
        // Checked once, when subscriptions are made. Enabling the feature later adds no
        // subscription until the next call.
        if (AppConfig.isFeatureEnabled()) {
            eventBus.observe(FeatureEvent::class.java)
                .filter { isFeatureEventOfChat(it) }
                .doOnNext { onFeatureEvent(it) }
                .filter { isFeatureReady(it) }
                .doOnNext { applyFeatureEvent(it) }
                .compose(bindUntilEvent(untilDestroyView)).subscribe()
        }
    }

    /**
     * The file URL is fetched only after isStorageGranted has checked the permission result.
     */
    fun downloadFile(log: CallLog) {
        PermissionHelper.requestStorage(this)
            .filter { isStorageGranted(it) }
            .map { getFileUrl(log, it) }
            .flatMap { saveToAlbum(log, it) }
            .subscribe()
    }

    fun startVoiceCall() {
        if (shouldBlockAction(this, person, 1)) {
            return
        }
        ImTracker.trackVoiceCallClick()
        CallHelper.startCall(this, person, false, "im_button")
    }

    /**
     * Always returns false so touches still reach the children. A down press inside flContent
     * closes the bottom panel.
     */
    override fun onInterceptTouch(ev: MotionEvent): Boolean {
        handleTouch(ev)
        if (ev.action == MotionEvent.ACTION_DOWN && ViewUtils.isTouchInView(binding.flContent, ev)) {
            binding.bottomActionPanel.closePanel(false)
        }
        return false
    }

    /**
     * After selection ends, the panel is enabled for one-to-one chats. For groups it is enabled
     * only while the user is still a member.
     */
    fun exitSelectionMode() {
        var enabled = false
        isSelectionMode = false
        selectedCallLogs.clear()
        binding.toolbar.setNavigationIcon(ResourceUtils.getDrawable(this, oh.d_2.g1))
        invalidateOptionsMenuSupport()
        updateTitleBar(true, null)
        chatAdapter.setSelectionMode(false)
        val panel = binding.bottomActionPanel
        if (UidUtils.isGroupUid(person.uid)) {
            if (person.isInGroup) {
                enabled = true
            }
        } else {
            enabled = true
        }
        panel.isEnabled = enabled
    }

    /**
     * Requires atTextWatcher, which initMentionWatcher sets only for group chats. A uid not found
     * among the members inserts nothing. The mention goes at the current cursor position.
     */
    fun insertAtMember(uid: String) {
        val group: ServerGroup? = groupResults?.first(null)
        val member: ServerMember? = group?.members?.where()?.equalTo("uid", uid)?.findFirst()
        if (member != null) {
            atTextWatcher!!.insertMention(
                Person.fromMember(member),
                binding.bottomActionPanel.editText.selectionStart
            )
        }
    }

    /**
     * A missing query counts as zero conferences and hides the notice. Otherwise the count, for
     * example "3", fills the video or audio string.
     */
    fun updateConfNotification() {
        val size = confQuery?.confs?.size ?: 0
        if (size == 0) {
            binding.layoutConfNotification.llNotificationContent.visibility = View.GONE
            return
        }
        val isVideo = confQuery?.isVideo ?: false
        binding.layoutConfNotification.tvNotification.text =
            getString(if (isVideo) q_2.Yl else q_2.Xl, size.toString())
        binding.layoutConfNotification.llNotificationContent.visibility = View.VISIBLE
    }

    fun updateStrangerTip() {
        // Person types 13 and 16 and groups never show the tip
        if (person.type != 13 && person.type != 16 && !UidUtils.isGroupUid(person.uid)) {
            // The tip is added at most once per view.
            if (strangerTipView != null) {
                return
            }
            val view = View.inflate(requireContext(), oh.k_2.j4, null)
            val textView = view.findViewById<TextView>(oh.i_2.Bi)
            textView.text = getString(q_2.f9, person.displayName)
            view.setOnClickListener { onStrangerTipClick() }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The 16 dp margin is applied left, top
            // and right, with none at the bottom.
            val params = FrameLayout.LayoutParams(-1, -2)
            val margin = ResourceUtils.dp2px(this, 16.0f)
            params.leftMargin = margin
            params.topMargin = margin
            params.rightMargin = margin
            binding.flContent.addView(view, params)
            strangerTipView = view
            return
        }
        // Reached when the person becomes type 13 or 16 or a group. Any tip already shown is
        // removed.
        val view = strangerTipView
        if (view != null) {
            binding.flContent.removeView(view)
            strangerTipView = null
        }
    }

    override fun onPanelActionClick(v: View): Boolean {
        // Returning true marks the click consumed, so a blocked action does nothing further.
        if (shouldBlockAction(this, person, 0)) {
            return true
        }
        val id = v.id
        // Only these five ids are tracked. Other ids are handled or passed on untracked.
        val action: String? = if (id == oh.i_2.o9) {
            "photo"
        } else if (id == oh.i_2.T8) {
            "camera"
        } else if (id == oh.i_2.Y9) {
            "voice"
        } else if (id == oh.i_2.c9) {
            "expression"
        } else if (id == oh.i_2.a9) {
            "doodle"
        } else {
            null
        }
        if (action != null) {
            ImEvents.trackPanelAction(getTrackFromPath(), person, action)
        }
        val id1 = v.id
        if (id1 == oh.i_2.W6) {
            // Read before clearInput, which empties the field.
            val inputText = binding.bottomActionPanel.inputText
            val infoType: String
            val infoData: String
            // Mention data must be serialized before atTextWatcher.clear() drops it. Plain text
            // sends an empty infoData.
            if (atTextWatcher?.hasMention() == true) {
                infoType = "At"
                val info = AtInfo().setInfoType("At")
                infoData = JsonHelper.toJson(info.setData(AtDataConverter.convert(atTextWatcher!!.mentions)))
            } else {
                infoType = "Text"
                infoData = ""
            }
            atTextWatcher?.clear()
            binding.bottomActionPanel.clearInput()
            val log = CallLog.create(person, infoType, inputText)
            log.setInfoData(infoData)
            val replyCallLog = binding.bottomActionPanel.replyCallLog
            // The reply target is cleared after it is attached, so the next message is not sent as
            // a reply too.
            if (replyCallLog != null) {
                CallLogHelper.attachReply(log, replyCallLog)
                binding.bottomActionPanel.clearReply()
            }
            ImEvents.trackImSendAction(
                getTrackFromPath(),
                person,
                ImTracker.getTextInfoTypeValue(log.infoType, inputText)
            )
            MessageSender.sendTextMessage(log)
            return true
        }
        if (id1 == oh.i_2.M8) {
            val launcher = mediaPickerLauncher
            val intent = MediaPickActivity.getLaunchIntent(requireContext(), 3, false, false, true, false, null, 2, false)
            launcher.launch(intent)
            return true
        }
        if (id1 == oh.i_2.T8) {
            PermissionHelper.requestCamera(this)
                .filter { isCameraGranted(it) }
                .doOnNext { openCamera(it) }
                .subscribe()
            return true
        }
        if (id1 == oh.i_2.a9) {
            FragmentStarter.of(this).startForResult(DoodleSupportFragment(), 1)
            return true
        }
        // Ids not handled here return false so the caller can handle them.
        return false
    }

    override fun onFileUriSelected(fileUri: Uri) {
        sendFileByUri(fileUri)
    }

    /**
     * Event carrying an attached view and its index.
     */
    class ViewAttachedOffset(private val view: View, private val index: Int) {
        fun getIndex(): Int = index
        fun getView(): View = view
    }

    /**
     * Event carrying an attached view and its position.
     */
    class ViewAttachedPosition(private val view: View, private val index: Int) {
        fun getPosition(): Int = index
        fun getView(): View = view
    }

    /**
     * Event carrying an attached view and the call log it shows.
     */
    class ViewAttachedCallLog(private val view: View, private val callLog: CallLog) {
        fun getCallLog(): CallLog = callLog
        fun getView(): View = view
    }

    class ReloadEvent

    /**
     * Carries no data. Each post leads to a queryConferences call after a 500 ms step.
     */
    class ConferenceDetectedEvent
}
