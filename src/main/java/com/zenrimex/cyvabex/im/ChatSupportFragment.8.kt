package com.zenrimex.cyvabex.im

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.NameCardPreviewActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.asSupportFragment
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.calllog.isChatMessageLog
import com.zenrimex.cyvabex.calllog.isMediaMessage
import com.zenrimex.cyvabex.calllog.isSpecialCallType
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledSupportFragment
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.family.JTFamilyUtils
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment
import com.zenrimex.cyvabex.location.SendLocationFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.popup.RxPopupFlexView
import com.zenrimex.cyvabex.ui.pick.PickUserButtonClickFunction
import com.zenrimex.cyvabex.view.JTConstraintLayout
import com.cyvabex.ui.CallStateChecker
import app.dialog2.ConfirmDialog
import databinding.FragmentChatBinding
import dialogs.BaseDialogFragment
import events.ReEditTextEvent
import app.friend.AddFriendLauncher
import holder.ClickableMessageHolder
import app.chat.holder.TextMessageHolder
import java.util.concurrent.atomic.AtomicInteger
import kotlin.properties.Delegates
import launcher.ActivityResultHelper
import meeting.NewMeetingHelper
import app.mention.AtTriggerListener
import app.mention.MentionWatcher
import app.group.CallLogParentalControl
import app.group.MessageSender
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import pickuser.PickUserDialogFragment
import app.group3.PickUserDialogLauncher
import pickuser.PickUserResult
import popupmenu.PopupEntry
import popupmenu.PopupFactory
import app.message.MainRealmHolder
import record.RecordManager
import app.media2.RecordState
import record.RecordStateListener
import res.AttrRes
import app.res.DimenRes
import res.IdRes
import res.StringRes
import selection.SelectableTextHelper
import app.analytics.events.ImEvents
import track.InfoTypeUtils
import app.util2.ActivityUtil
import app.util2.LiveLocationConfig
import app.util2.MtcUserUtils
import app.util2.StoreChannel

class ChatSupportFragment : BaseLayoutFragment2(),
    BottomActionPanel.PanelListener,
    SelectableTextHelper.OnMenuListener,
    SelectableTextHelper.OnSelectListener,
    AtTriggerListener,
    JTConstraintLayout.TouchEventListener,
    RecordStateListener {

    class ViewPosition(val view: View, val position: Int)
    class ViewOffset(val view: View, val index: Int)

    class ViewCallLog(val view: View, val callLog: CallLog)

    class TextHolder(val text: String)
    class ConferenceFilter
    class ConferenceDetected

    companion object {
        /**
         * Shared by every instance of the fragment, not kept per chat.
         */
        @JvmField
        var lastTimestamp: Long = 0
        @JvmField
        var lastCount: Int = 0
    }

    /**
     * Reading this before it is assigned throws.
     */
    private var chatType: Int by Delegates.notNull()
    private lateinit var person: Person
    private var callLogResults: io.realm.RealmResults<*>? = null
    private var groupResults: io.realm.RealmResults<*>? = null
    private var callLogQuery: io.realm.RealmResults<*>? = null
    private var currentPosition = 0
    private var confQuery: ConfQuery? = null
    private var isLoading = false
    private var isRefreshing = false
    private var atTextWatcher: MentionWatcher? = null
    private var actionPanel: SelectableTextHelper? = null
    private var lastTouchPoint: PointF? = null
    private var disposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var isEditing = false
    private var popupFactory: PopupFactory? = null

    /**
     * Bound on first use to the current view, so the first access must happen while a view exists.
     */
    private val binding: FragmentChatBinding by lazy { FragmentChatBinding.bind(requireView()) }
    private val chatAdapter: ChatAdapter by lazy { ChatAdapter(this) }
    private val recordHelper: VoiceRecordHelper by lazy { VoiceRecordHelper(this) }
    private val inputHelper: InputHelper by lazy { InputHelper() }
    private val statusLazy = lazy { HeaderCommonStatusHelper(binding.commonStatusView) }
    private val badgeIds = ArrayList<String>()
    private var lastActionTime = 0L
    private val pendingCount = AtomicInteger()
    private val scrollRunnable = Runnable { scrollToTop() }
    private val selectedItems: List<Any> = ArrayList()
    private val cachedItems = ArrayList<Any>()
    var mediaPickerLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Builds the long-press menu only when loading starts; a false value does nothing. If the
     * panel's stored text differs from what the text view shows, only Copy and Select All are
     * offered.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        if (!isLoading) return
        val callLog = actionPanel!!.log as CallLog
        val inputText = actionPanel!!.inputText
        val realInputText = actionPanel!!.textView.text.toString()
        val isSameText = inputText == realInputText
        // An official account that is not a friend counts as invalid, which hides Reply, Recall
        // and the reaction header for it.
        val isPersonValid = !MtcUserUtils.isOfficialAccount(person.uid) || person.isFriend
        val forwardVisible = isPersonValid && isChatMessageLog(callLog)
        val menus = ArrayList<PopupEntry>()
        if (isSameText) {
            if (forwardVisible) {
                menus.add(PopupEntry(1, StringRes.chat_menu_reply, ActivityUtil.getAttrResId(this, AttrRes.chatMenuReplyIcon)))
            }
            menus.add(PopupEntry(2, StringRes.chat_menu_forward, ActivityUtil.getAttrResId(this, AttrRes.chatMenuForwardIcon)))
            menus.add(PopupEntry(10, StringRes.chat_menu_copy, ActivityUtil.getAttrResId(this, AttrRes.chatMenuCopyIcon)))
            menus.add(PopupEntry(4, StringRes.chat_menu_multi_select, ActivityUtil.getAttrResId(this, AttrRes.chatMenuMultiSelectIcon)))
            // Recall and Delete never appear together: Recall needs a valid person and a special
            // call type, and otherwise Delete takes its place.
            if (isPersonValid && isSpecialCallType(callLog)) {
                menus.add(PopupEntry(5, StringRes.chat_menu_recall, ActivityUtil.getAttrResId(this, AttrRes.chatMenuRecallIcon)))
            } else {
                menus.add(PopupEntry(6, StringRes.chat_menu_delete, ActivityUtil.getAttrResId(this, AttrRes.chatMenuDeleteIcon)))
            }
            // Translate is left out for logs in state 100 or 109.
            if (callLog.state != 100 && callLog.state != 109) {
                menus.add(PopupEntry(8, StringRes.chat_menu_translate, ActivityUtil.getAttrResId(this, AttrRes.chatMenuTranslateIcon)))
            }
        } else {
            menus.add(PopupEntry(10, StringRes.chat_menu_copy, ActivityUtil.getAttrResId(this, AttrRes.chatMenuCopyIcon)))
            menus.add(PopupEntry(9, StringRes.chat_menu_select_all, ActivityUtil.getAttrResId(this, AttrRes.chatMenuSelectAllIcon)))
        }
        val textView = actionPanel!!.textView
        val flexView = RxPopupFlexView(textView, menus, callLog.isIncoming)
            .setAnchorView(actionPanel!!.anchor)
            .setYOffset((actionPanel!!.offsetX + actionPanel!!.offsetY).toInt())
            .setAutoDismiss(false)
        // The reaction row is added only when the Reply entry was also added.
        if (isSameText && forwardVisible) {
            flexView.addHeaderView(
                createReactionView({ onReactionSelected(flexView, callLog, it) }, { onReactionMoreClick(flexView, callLog) }),
                offsetY = resources.getDimensionPixelOffset(DimenRes.chat_popup_reaction_margin)
            )
        }
        // Kept so the popup subscription can be disposed; it also ends no later than the
        // fragment's view being destroyed.
        disposable = flexView
            .doOnNext { onPopupItemClick(callLog, it) }
            .compose(lifecycleTransformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .doOnSubscribe { onPopupSubscribe(it) }
            .doOnComplete { onPopupFinish() }
            .subscribe()
    }

    /**
     * Changes are ignored while the record manager is still active; only a move to IDLE with
     * reason 3 turns the helper off.
     */
    override fun onRecordStateChanged(oldState: RecordState, newState: RecordState, reason: Int) {
        if (RecordManager.isActive()) return
        if (newState == RecordState.IDLE && reason == 3) {
            recordHelper.setActive(false)
        }
    }

    fun onMediaClick(view: View, position: Int) {
        // A null item returns silently; a non-null item that is not a CallLog makes the cast
        // throw.
        val callLog = chatAdapter.getItem(position) as CallLog? ?: return
        when (view.id) {
            IdRes.btn_resend -> {
                // Same rule as the long-press menu: messages to a non-friend official account are
                // not resent.
                if (MtcUserUtils.isOfficialAccount(person.uid) && !person.isFriend) return
                resendCallLog(callLog)
            }
            IdRes.btn_avatar -> onAvatarClick(callLog)
            IdRes.tv_call_log_text -> onTextClick(callLog, view, position)
        }
    }

    fun lifecycleTransformer(): io.reactivex.rxjava3.core.ObservableTransformer<Any, Any> {
        return io.reactivex.rxjava3.core.ObservableTransformer { applyLifecycleTransformer(it) }
    }

    fun onItemClick(view: View, position: Int) {
        val callLog = chatAdapter.getItem(position) as CallLog? ?: return
        if (callLog.infoType == "ChatHistory") {
            if (StoreChannel.isKidsEdition() && CallLogParentalControl.intercept(callLog, this)) return
            // Cleared before parsing, so a payload without a valid "chatList" array returns with
            // the viewer already empty.
            ChatHistoryViewer.clear()
            // Any parse failure, including a missing key, ends the click with no feedback.
            val jsonArray = try {
                JSONObject(callLog.infoContent).getJSONArray("chatList")
            } catch (e: Throwable) {
                return
            }
            ChatHistoryViewer.setPeerUid(callLog.peerUid)
            ChatHistoryViewer.setPeerName(callLog.peerName)
            ChatHistoryViewer.show(this, jsonArray)
            return
        }
        if (callLog.infoType == "Location") {
            // The location opens only through the parental-control result handler, never directly.
            ProHelper.getInstance()
                .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.LiveLocation)
                .doOnNext { onLocationControlResult(callLog, it) }
                .subscribe()
            return
        }
        if (callLog.infoType == "LiveLocation") {
            // When live location is disabled the click is still consumed and nothing opens.
            if (LiveLocationConfig.isEnabled()) {
                JTLiveLocationSupportFragment.open(this, person)
                    .doOnNext { onLiveLocationResult(it) }
                    .subscribe()
            }
            return
        }
        if (callLog.infoType == "FamilyApply") {
            // Outgoing family applies do nothing on click; incoming ones either confirm they were
            // accepted or accept now.
            if (callLog.isIncoming) {
                if (JSONObject(callLog.infoExtra).optBoolean("accepted")) {
                    ConfirmDialog.Builder(this)
                        .setMessage(getString(StringRes.family_apply_accepted))
                        .setPositiveButton(getString(StringRes.ok))
                        .build().show().subscribe()
                } else {
                    JTFamilyUtils.acceptApply(this, person)
                        .doOnNext { onFamilyApplyResult(callLog, it) }
                        .subscribe()
                }
            }
            return
        }
        if (callLog.infoType == "Stranger") {
            ConfirmDialog.Builder(this)
                .setTitle(getString(StringRes.stranger_message_title))
                .setMessage(getString(StringRes.stranger_message_content, callLog.senderName))
                .setPositiveButton(getString(StringRes.add_friend))
                .setNegativeButton(getString(StringRes.cancel))
                .setPositiveButtonColor(ActivityUtil.getAttrResId(this, AttrRes.chatDialogPositiveColor))
                .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
                    override fun a(fragment: BaseDialogFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
                        // While the friend request runs, the dialog shows progress and cannot be
                        // dismissed.
                        fragment.showProgress()
                        fragment.isCancelable = false
                        val launcher = AddFriendLauncher(this@ChatSupportFragment)
                        val callLogPerson = chatAdapter.getCallLogPerson(callLog)
                        return launcher.addFriend(callLogPerson, this@ChatSupportFragment)
                            .map { resultCode -> resultCode > 0 }
                            .firstOrError().toObservable().onErrorReturnItem(false)
                            .doOnNext { success ->
                                if (!success) {
                                    fragment.isCancelable = true
                                    fragment.hideProgress()
                                }
                            }
                    }
                }).build().show().subscribe()
            return
        }
        // Returns null for a position that is not laid out, in which case neither branch below
        // runs.
        val holder = binding.recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is ClickableMessageHolder) {
            holder.performContentClick(false)
            return
        }
        if (holder is TextMessageHolder) {
            // Tapping a text bubble clears any active text selection.
            actionPanel?.reset()
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun reEditText(event: ReEditTextEvent) {
        if (MtcUserUtils.isOfficialAccount(person.uid) && !person.isFriend) return
        val panel = binding.bottomActionPanel
        panel.setInputText(event.text)
        panel.setInputSelection(panel.getInputText().length)
    }

    override fun onBottomPanelVisibilityChanged(v: View, isVisible: Boolean) {
        // Failures from scrolling or clearing badges are swallowed so showing the panel never
        // crashes.
        if (isVisible) try {
            scrollToTop()
            clearBadges()
        } catch (_: Throwable) {
        }
    }

    fun interceptByParentalControl(callLog: CallLog): Boolean {
        // Returns true for kids-edition media messages in state 100 whatever the intercept call
        // does, so callers skip normal handling.
        if (StoreChannel.isKidsEdition() && callLog.state == 100 && isMediaMessage(callLog)) {
            CallLogParentalControl.intercept(callLog, this)
            return true
        }
        return false
    }

    override fun onMoreItemSelected(type: String) {
        when (type) {
            "conf_discover" -> {
                ImEvents.trackClick(trackFromPath, person, "newMeeting")
                val context = requireContext()
                // The click is tracked even when an ongoing call stops the meeting from starting.
                if (!CallStateChecker.isInCall(context)) {
                    NewMeetingHelper.startMeeting(this, person)
                }
            }
            "conf_scheduled" -> {
                ImEvents.trackClick(trackFromPath, person, "scheduledMeetings")
                ConfScheduledSupportFragment.start(this, person)
            }
            "name_card" -> {
                ImEvents.trackClick(trackFromPath, person, "nameCard")
                PickUserDialogLauncher.Builder(childFragmentManager, "type_friends_name_card")
                    .setTitle(getString(StringRes.send_name_card))
                    .setMultiSelect(false)
                    .setButtonClickFunction(object : PickUserButtonClickFunction() {
                        override fun a(result: PickUserResult, fragment: PickUserDialogFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
                            val activity = requireActivity()
                            // Multi-select is off, so the first selected person is the only one.
                            val intent = NameCardPreviewActivity.getLaunchIntent(requireContext(), result.selectedPersons[0], person)
                            return ActivityResultHelper.startForResult(activity, intent, "JTNameCardPreview")
                                .filter { it.resultCode == Activity.RESULT_OK }
                                .doOnNext { onNameCardPicked(it.data!!) }
                                .map { true }
                        }
                    }).build().show().compose(lifecycleTransformer()).compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
            }
            "location" -> {
                ImEvents.trackClick(trackFromPath, person, "location")
                // Assumes the host is MainSupportActivity; any other host makes this cast throw.
                val homeFragment = (requireActivity() as MainSupportActivity).homeFragment
                homeFragment.asSupportFragment().start(SendLocationFragment(), 2)
            }
        }
    }

    fun onAvatarClick(callLog: CallLog) {
        ImEvents.trackClick(trackFromPath, person, "avatar")
        showCallLogPerson(callLog)
    }

    fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
    }

    override fun onVideoUriSelected(fileUri: Uri) {
        sendMovie(fileUri)
    }

    /**
     * Claims every touch event for this listener.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    fun resendCallLog(callLog: CallLog) {
        // A log with status 6 goes to parental control instead of being resent, and is not
        // tracked.
        if (callLog.status == 6) {
            CallLogParentalControl.intercept(callLog, this)
            return
        }
        ImEvents.trackInfoClick(trackFromPath, person, InfoTypeUtils.getInfoTypeValue(callLog.infoType))
        MessageSender.resend(MainRealmHolder.getRealm().copyFromRealm(callLog))
    }
}
