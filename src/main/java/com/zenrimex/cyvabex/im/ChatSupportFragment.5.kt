package com.zenrimex.cyvabex.im

import account.AccountFeatures
import android.content.Intent
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import chat.CallLogPersonResolver
import chat.CallLogPlayback
import chat.InputModeController
import chat.MessageTaskManager
import clipboard.Clipboards
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bean.ImGifInfo
import com.zenrimex.cyvabex.bean.ImStickerInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.CallLogReplies
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.group.UiGroupHelper
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.ui.media.MediaPreviewActivity
import com.zenrimex.cyvabex.view.JTConstraintLayout
import com.zenrimex.cyvabex.view.RemindMessageView
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChatBinding
import conference.ConfJoinSheet
import dialogs.ChoiceSheet
import app.dialog2.ConfirmDialog
import draft.DraftRepository
import gif.GifItem
import insets.systemBarInsets
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.util.concurrent.atomic.AtomicInteger
import json.JsonParser as JsonHelper
import media.MediaItemClickListener
import member.MemberPickerFragment
import app.group.MessageSender
import panel.InputPanelListener
import parent.ParentRepository
import prefs.AppPrefs
import query.CallLogQueries
import query.GroupMembers
import query.GroupQueries
import realmdb.RealmProvider
import app.system.AppUtils as ScreenUtils
import selection.TextSelectionPopup
import sticker.StickerItem
import track.ChatTracker
import track.TrackPaths
import track.TrackValues
import util.Toasts
import app.util2.MtcUserUtils as UidUtils
import util.attrColor
import util.dp
import util.themeColor
import util.themeDimen
import app.binding2.ViewBindingDelegate as FragmentBindingDelegate

class ChatSupportFragment : BaseLayoutFragment2(), BottomActionPanel.PanelListener,
    TextSelectionPopup.OnMenuClickListener, TextSelectionPopup.OnSelectionListener, InputPanelListener,
    JTConstraintLayout.OnLayoutListener, MediaItemClickListener {

    val binding: FragmentSupportChatBinding by FragmentBindingDelegate()
    lateinit var person: Person
    var friendResults: RealmResults<ServerFriend>? = null
    var groupResults: RealmResults<ServerGroup>? = null
    var callLogResults: RealmResults<CallLog>? = null
    private val groupChangeListenerLazy: Lazy<OrderedRealmCollectionChangeListener<RealmResults<ServerGroup>>>
    private val callLogChangeListenerLazy: Lazy<RealmChangeListener<RealmResults<CallLog>>>
    private val personResolverLazy: Lazy<CallLogPersonResolver>
    private val listCallbackLazy: Lazy<ChatListCallback>
    private val bubbleMaxWidthLazy: Lazy<Int>
    var confQuery: ConfQuery? = null
    val selected: ArrayList<CallLog>
    var lastReadTime: Long = 0
    var isLoaded = false
    var isRefreshing = false
    val pendingCount: AtomicInteger
    private val callLogPlaybackLazy: Lazy<CallLogPlayback>
    var actionPanel: TextSelectionPopup? = null
    var touchPoint: PointF? = null
    var isEditing = false
    val scrollToBottomRunnable: Runnable
    lateinit var mediaPreviewLauncher: ActivityResultLauncher<Intent>
    val inputModeController: InputModeController
    var isViewReady = false
    val remindIds: ArrayList<String>
    var remindPopup: com.zyyoona7.popup.EasyPopup? = null

    class ViewPosition(val view: View, val position: Int)

    class ViewOffset(val view: View, val offset: Int)

    class ViewCallLog(val view: View, val callLog: CallLog)

    class TextHolder

    override fun onAtTyped() {
        MemberPickerFragment.Builder(childFragmentManager, "type_members_at")
            .setGroupUid(person.uid)
            .setIncludeSelf(false)
            .setIsOwner(GroupMembers.getOwner(groupResults!!.first()!!)?.uid == JTProfileManager.getInstance().ueUid)
            .build()
            .show()
            .doOnNext { onAtMemberPicked(it) }
            .O { onAtPickerClosed() }
            .doOnSubscribe { onAtPickerSubscribed(it) }
            .compose(destroyTransformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onStickerSelected(sticker: StickerItem) {
        // A locked sticker is never sent. The unlock dialog is shown instead, and the method
        // returns.
        if (!AccountFeatures.isStickerAvailable(sticker)) {
            val from = TrackPaths.of("stickers", "im")
            ConfirmDialog.Builder(this)
                .setTitle(getString(R.string.yj))
                .setMessage(getString(R.string.zj, getString(R.string.B5)))
                .setPositiveText(getString(R.string.lo))
                .setNegativeText(getString(R.string.Il))
                .build()
                .show()
                .filter { it }
                .flatMap { onStickerUnlockConfirmed(from, it) }
                .subscribe()
            return
        }
        val log = CallLog.createSend(person, "Sticker", sticker.content)
        log.setExtra(JsonHelper.toJson(ImStickerInfo("Sticker", sticker.id)))
        val replyCallLog = binding.bottomActionPanel.replyCallLog
        // The reply is attached to this message and then cleared, so the next message is not sent
        // as a reply.
        if (replyCallLog != null) {
            CallLogReplies.attachReply(log, replyCallLog)
            binding.bottomActionPanel.clearReplyCallLog()
        }
        val trackFromPath = getTrackFromPath()
        ChatTracker.trackSend(trackFromPath, person, TrackValues.getTextInfoTypeValue(log.imType, sticker.content))
        MessageSender.send(log)
        // Only stickers flagged as needing a tip can reach the one-time toast.
        if (!sticker.isTipRequired) {
            return
        }
        // The tip is shown only once.
        if (!AppPrefs.isStickerTipShown()) {
            AppPrefs.markStickerTipShown()
            Toasts.show(getString(R.string.vj))
        }
    }

    fun clearRemindMessages() {
        // The popup is refreshed only when there was something to clear.
        if (remindIds.size > 0) {
            remindIds.clear()
            updateRemindPopup()
        }
    }

    fun showChoiceDialog(onChoice: (Int) -> Unit) {
        // Ids 11 and 12 are what onChoice receives for the two options.
        val datas = listOf(
            SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(11, getString(R.string.W3)),
            SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(12, getString(R.string.X3))
        )
        ChoiceSheet.show(this, datas).doOnNext { onChoice(it) }.subscribe()
    }

    val personResolver: CallLogPersonResolver
        get() = personResolverLazy.value

    fun updateRemindPopup() {
        // While the fragment is not visible, the popup is neither shown nor dismissed. Nothing
        // changes until the next call made while it is visible.
        if (!isSupportVisible()) {
            return
        }
        val size = remindIds.size
        if (size > 0) {
            // An existing popup is reused: its count is updated and it is shown again at the same
            // anchor and offsets.
            val popup = remindPopup
            if (popup != null) {
                (popup.o() as RemindMessageView).setCount(size.toString())
                popup.setNeedReMeasureWH(true)
                popup.showAtAnchorView(binding.bottomActionPanel, 3, 1, dp(10.0f), -dp(10.0f))
            } else {
                val newPopup = com.zyyoona7.popup.EasyPopup.create(requireContext())
                val view = RemindMessageView(requireContext())
                view.setMinWidthPx(dp(15.0f)).setMinHeightPx(dp(15.0f)).setCornerRadius(dp(6.0f))
                    .setBgColor(themeColor(R.attr.F2)).setCount(size.toString())
                    .setPadding(dp(4.0f), 0, dp(4.0f), 0)
                view.setOnClickListener { onRemindMessageClick(it) }
                remindPopup = newPopup.setContentView(view).setAnimationStyle(R.style.H).setFocusAndOutsideEnable(false)
                    .O { onRemindPopupDismissed() }
                    .Q(binding.bottomActionPanel, 3, 1, dp(10.0f), -dp(10.0f))
            }
            return
        }
        // No pending reminders are left, so any open popup is closed.
        remindPopup?.dismiss()
    }

    fun getDraftText(): String {
        // An empty string is returned when no draft is stored for this chat.
        return DraftRepository.find(RealmProvider.get(), person.uid)?.text ?: ""
    }

    fun showDeleteConfirmation() {
        ConfirmDialog.Builder(this)
            .setTitle(getString(R.string.sc))
            .setMessage(getString(R.string.y9))
            .setPositiveText(getString(R.string.W8))
            .setPositiveColor(attrColor(R.attr.y))
            .build()
            .show()
            .doOnComplete { clearItems() }
            .compose(destroyTransformer())
            .subscribe()
    }

    val callLogChangeListener: RealmChangeListener<RealmResults<CallLog>>
        get() = callLogChangeListenerLazy.value

    fun removeRemindMessage(id: Int) {
        // Ids are kept as strings. The popup is refreshed only if an entry was actually removed,
        // and only one copy of a duplicate id goes.
        if (remindIds.remove(id.toString())) {
            updateRemindPopup()
        }
    }

    val groupChangeListener: OrderedRealmCollectionChangeListener<RealmResults<ServerGroup>>
        get() = groupChangeListenerLazy.value

    fun addRemindMessage(id: Int) {
        // Duplicates are not filtered, so the same id counts twice in the badge.
        remindIds.add(id.toString())
        updateRemindPopup()
    }

    fun clearPicker() {
        // With parent control on and at least one parent record, clearing needs confirmation. In
        // every other case the items are cleared at once.
        if (AccountFeatures.hasParentControl()) {
            val parents = ParentRepository.getParent(RealmProvider.get(), false)
            if (parents.firstOrNull() != null) {
                showDeleteConfirmation()
                return
            }
        }
        clearItems()
    }

    val bubbleMaxWidth: Int
        get() = bubbleMaxWidthLazy.value

    fun reloadChat() {
        val trackFromPath = getTrackFromPath()
        ChatTracker.trackOpen(trackFromPath, person)
        val results = CallLogQueries.queryByUid(RealmProvider.get(), person.uid)
        results.addChangeListener(callLogChangeListener)
        callLogResults = results
        setupList()
        // Posting defers the scroll to the view's message queue, after the list has been set up in
        // this pass.
        binding.messageList.post(scrollToBottomRunnable)
        clearRemindMessages()
        loadMessages()
        updateHeader(true, null)
        // Group chats pass no avatar source here, so only the title is set at this point. Users
        // and any other uid get the person as avatar source at once.
        if (UidUtils.isGroup(person.uid)) {
            val groups = GroupQueries.queryGroups(RealmProvider.get(), person.uid, true)
            groups.addChangeListener(groupChangeListener)
            groupResults = groups
        } else if (UidUtils.isUser(person.uid)) {
            updateHeader(false, person)
            val friends = RealmProvider.get().where(ServerFriend::class.java).equalTo("uid", person.uid).findAll()
            friends.addChangeListener(RealmChangeListener<RealmResults<ServerFriend>> { onFriendResultsChanged(it) })
            friendResults = friends
            MessageSender.syncFriend(person.uid).onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty()).subscribe()
        } else {
            updateHeader(false, person)
        }
        updateBottomPanel()
        updateOptionsMenu()
        initTracking()
    }

    fun openRelationDetails(log: CallLog) {
        val sender = personResolver.getSender(log)
        // Every sender starts as "Stranger" and is relabelled "Group" only for group chats with a
        // group uid.
        sender.setRelation("Stranger").setFrom("im").setFromPage("chats")
        if (person.isGroup && UidUtils.isGroup(person.uid)) {
            val group = GroupQueries.findGroup(RealmProvider.get(), person.uid)
            val groupSender = sender.setRelation("Group").setGroupName(group?.name)
            // Own nickname in the group, falling back to the profile name.
            val nickname = if (group != null) {
                GroupMembers.findMember(group, JTProfileManager.getInstance().ueUid)?.nickname
                    ?: JTProfileManager.getInstance().name
            } else {
                JTProfileManager.getInstance().name
            }
            groupSender.setGroupNickname(nickname)
        }
        JTRelationDetailsSupportFragment.start(this, sender!!)
    }

    override fun onGifSelected(gifData: GifItem) {
        val log = CallLog.createSend(person, "Gif", gifData.getUrl(requireContext()))
        log.setExtra(JsonHelper.toJson(ImGifInfo.getImGifInfo(gifData)))
        val replyCallLog = binding.bottomActionPanel.replyCallLog
        if (replyCallLog != null) {
            // The reply is attached to this message and then cleared, so the next message is not
            // sent as a reply.
            CallLogReplies.attachReply(log, replyCallLog)
            binding.bottomActionPanel.clearReplyCallLog()
        }
        val trackFromPath = getTrackFromPath()
        ChatTracker.trackSend(
            trackFromPath,
            person,
            TrackValues.getTextInfoTypeValue(log.imType, gifData.getUrl(requireContext()))
        )
        MessageSender.send(log)
    }

    // Returns the chat background image view, creating it below the other children if needed.
    fun getBackgroundView(): ImageView {
        val view = requireView()
        val insets = view.systemBarInsets()
        val layout = binding.chatLayout as ConstraintLayout
        val id = R.id.X7
        var imageView: ImageView? = layout.findViewById(id)
        if (imageView != null) {
            val set = ConstraintSet()
            set.clone(layout)
            // The view already exists, so only its height is reapplied. It is the screen height
            // minus the top and bottom system bar insets minus two theme dimensions, each
            // truncated to whole pixels. For example, 2400 - 100 - 60 - 150 - 200 = 1890.
            set.constrainHeight(
                imageView.id,
                ScreenUtils.getDisplayMetrics(requireContext()).heightPixels - insets.top - insets.bottom -
                    themeDimen(R.attr.F0).toInt() - themeDimen(R.attr.c2).toInt()
            )
            set.applyTo(layout)
        } else {
            imageView = ImageView(requireContext())
            imageView.id = id
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // A width of 0 with start and end both constrained to the parent makes the image span
            // the parent's width.
            val params = ConstraintLayout.LayoutParams(
                0,
                ScreenUtils.getDisplayMetrics(requireContext()).heightPixels - insets.top - insets.bottom -
                    themeDimen(R.attr.F0).toInt() - themeDimen(R.attr.c2).toInt()
            )
            val parentId = R.id.Ud
            params.startToStart = parentId
            params.topToTop = parentId
            params.endToEnd = parentId
            // Index 0 puts the image first in drawing order, so every other child draws over it.
            layout.addView(imageView, 0, params)
        }
        return imageView
    }

    fun startGroupCall(type: Int) {
        val confQuery = this.confQuery
        // An existing conference takes priority, so the join sheet is shown instead of starting a
        // new call.
        if (confQuery != null) {
            ConfJoinSheet.show(childFragmentManager, confQuery)
            return
        }
        // Same precondition: the group results must be loaded and hold at least one group.
        UiGroupHelper.startGroupCall(this, groupResults!!.first()!!, type)
            .compose(destroyTransformer())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    val callLogPlayback: CallLogPlayback
        get() = callLogPlaybackLazy.value

    fun startVideoGroupCall() {
        startGroupCall(4)
    }

    val listCallback: ChatListCallback
        get() = listCallbackLazy.value

    fun updateHeader(changed: Boolean, avatarSource: Any?) {
        if (changed) {
            // The title depends on the state. In edit mode it is the selection count, for example
            // "3". While refreshing it is a fixed string. For a group it is the name plus a
            // participant suffix, added only when the group has members.
            val title: String = if (isEditing) {
                selected.size.toString()
            } else if (isRefreshing) {
                getString(R.string.ho)
            } else if (UidUtils.isGroup(person.uid)) {
                val group = groupResults?.first(null)
                val participantSuffix = if (group != null && group.members.size > 0) {
                    getString(R.string.ph, group.members.size.toString())
                } else {
                    ""
                }
                person.name + participantSuffix
            } else {
                person.name
            }
            binding.titleView.text = title
            // The status indicator is tied to the person only when not editing and not refreshing.
            binding.titleView.setStatusObject(if (!isEditing && !isRefreshing) person else null)
        }
        // The avatar is hidden in edit mode. A null or unrecognised avatarSource leaves the
        // current image unchanged.
        if (isEditing) {
            binding.avatar.visibility = View.GONE
        } else {
            binding.avatar.visibility = View.VISIBLE
            if (avatarSource is ServerGroup) {
                binding.avatar.loadGroup(avatarSource)
            } else if (avatarSource is Person) {
                binding.avatar.loadPerson(avatarSource)
            }
        }
    }

    fun startAudioGroupCall() {
        startGroupCall(2)
    }

    override fun onMediaSelected(viewList: List<*>, position: Int, callLogId: Long, width: Int, height: Int) {
        val launcher = mediaPreviewLauncher
        val intent = MediaPreviewActivity.getLaunchIntent(
            requireContext(), viewList, position, callLogId, width, height, 2, 1, 3, -1
        )
        launcher.launch(intent)
        // Passing 0 for both animations turns off the default activity transition when the preview
        // opens.
        requireActivity().overridePendingTransition(0, 0)
    }

    fun handleMenuAction(log: CallLog, action: Int) {
        when (action) {
            1 -> copyCallLog(log)
            2 -> {
                // Actions 2 to 5 first offer tryShowCallDetail; when it returns true, the action
                // is skipped and the popup is left open, because the method returns before the
                // dismiss below.
                if (tryShowCallDetail(log)) {
                    return
                }
                deleteCallLogs(true, arrayOf(log))
            }
            3 -> {
                if (tryShowCallDetail(log)) {
                    return
                }
                forwardCallLog(log)
            }
            4 -> {
                if (tryShowCallDetail(log)) {
                    return
                }
                downloadFile(log)
            }
            5 -> {
                if (tryShowCallDetail(log)) {
                    return
                }
                MessageSender.resend(RealmProvider.get().S(log))
            }
            6 -> MessageTaskManager.cancel(log.messageId)
            7 -> {
                inputModeController.setMode(0)
                inputModeController.attach(log, null)
            }
            8 -> {
                enterSelectionMode(log)
                invalidateOptionsMenuSupport()
            }
            9 -> {
                // The popup stays open after selecting all text.
                actionPanel?.selectAll()
                return
            }
            10 -> {
                val text = actionPanel?.selectedText()
                if (text != null) {
                    Clipboards.copy(text, requireContext())
                }
            }
            11 -> {
                inputModeController.setMode(3)
                inputModeController.attach(log, null)
            }
            else -> {}
        }
        // Every other action code, including unknown ones, ends by dismissing the selection popup.
        actionPanel?.dismiss()
    }

    companion object {
        @JvmField
        var currentChatUid: String? = null

        @JvmField
        var currentChatTime: Long = 0

        @JvmField
        var currentChatCount: Int = 0
    }
}
