/*
 * Runs the chat screen for one person or group. It reads the person from the arguments and runs
 * live Realm queries for the chat's call logs, its group and its friend record, redrawing a
 * reversed message list when any of them change. Input from the bottom action panel (text,
 * mentions, stickers, gifs, photos, camera shots, doodles, locations, name cards) becomes a
 * CallLog: any pending reply is attached, a tracking event is sent, and the log goes to
 * MessageSender. Long presses open popups whose numeric item ids route to reply, forward, recall,
 * delete, selection and playback actions, and selection mode gathers logs in selectedCallLogs to
 * delete, forward or return them. Event-bus streams bound to DESTROY_VIEW keep the header, typing
 * status, unread count and conference bar current, while the companion holds process-wide state
 * such as the uid on screen and the sent and received counts for the rating prompt.
 */
package com.zenrimex.cyvabex.im

import android.graphics.PointF
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import app.group.GroupTasks as GroupApi
import app.binding2.ViewBindingDelegate as FragmentBindingProperty
import account.EventBus as RxBus
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bean.MtcBuddyStatusInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.CallLogHelper
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.imageviewer.chat.JTChatOverlayView
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.popup.RxPopupFlexView
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.JTConstraintLayout
import com.zenrimex.cyvabex.view.JTRecyclerView
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChatBinding
import dbtask.DbTaskRunner
import dialog.WaitingDialog
import emoji.EmojiPanel
import event.SendStateEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.realm.ObjectChangeSet
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import message.CallLogCheckEvent
import message.CallLogStore
import message.CallLogUpdateEvent
import message.ChatListHelper
import message.SavedCallLogs
import panel.InputPanelController
import picker.FilePickListener
import com.zyyoona7.popup.EasyPopup as PopupController
import record.MessageRecordStore
import time.ServerTime
import transaction.RealmTransactionScope
import app.system.MtcDelegate as Connectivity
import app.util2.MtcUserUtils as PersonUris
import util.SnackbarHelper
import java.io.Closeable as ViewerController
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.calllog.playback.CallLogViewPair
import app.callback.VoicePlayer
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.calllog.applyReplyField
import com.zenrimex.cyvabex.calllog.isChatMessageLog
import com.zenrimex.cyvabex.calllog.isListableCallLog
import com.zenrimex.cyvabex.calllog.isReactionStatusLog
import com.zenrimex.cyvabex.calllog.isSpecialCallType
import com.zenrimex.cyvabex.calllog.isRecentVisibleLog
import com.zenrimex.cyvabex.db.ROFileUrl
import app.dialog2.ConfirmDialog
import app.dialog2.DialogLauncher
import account.EventBus
import app.mention.AtTriggerListener
import menu.PopupItem
import app.group2.MessageChat as ChatBackground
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
import actionpanel.ActionPanel
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import androidx.core.content.IntentCompat
import androidx.databinding.DataBindingUtil
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import calling.ConfCallingDialogFragment
import app.calllog.playback.MessageText
import com.zenrimex.cyvabex.calllog.CallLogBean
import com.zenrimex.cyvabex.calllog.createNameCardLog
import com.zenrimex.cyvabex.calllog.createReactLog
import com.zenrimex.cyvabex.emoji.EmojiPickerDialogFragment
import com.zenrimex.cyvabex.family.JTFamilyUtils
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import com.zenrimex.cyvabex.video.JTProxyCacheManager
import app.databinding.ConversationBindingBase
import app.databinding.EmojiTextBinding
import app.ui.ImageEditor
import app.event.SensitiveCallLogEvent
import app.friend2.FriendOps
import json.JsonParser
import app.mention.MentionWatcher
import app.group2.RecentEmojiHelper
import models.pickPlayableUrl
import models.toJsonFiltered
import org.json.JSONException
import recyclerview.insets.OverscrollTranslation
import app.group3.PeopleGroup
import app.group3.PickUserDialogLauncher
import res.ColorIds
import res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import app.message.MainRealmHolder
import app.util2.FileUtils
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.Menu
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import org.greenrobot.eventbus.EventBus as MessageBus
import app.calllog.playback.CallLogConfig
import app.calllog.playback.VoiceRecordTouchListener
import app.calllog.playback.ImChatManager
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.zenrimex.cyvabex.view.ViewStubHelper
import doodle.glide.DoodleGlide
import account.EventBus as AppBus
import app.group.MediaStoreObserverManager
import app.group.PendingKeyTracker
import app.AppRatingHelper
import app.media2.AudioRecorder
import app.media2.RecorderListener
import app.calllog2.CallLogManager
import app.util2.LogUtil
import app.util2.ViewUtils
import util.getDimenPx
import util.getThemeColor
import util.isLargeScreen
import util.resolveColor
import util.setMenuItemClick
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.NameCardPreviewActivity
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledSupportFragment
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment
import com.zenrimex.cyvabex.location.LocationPickerFragment as SendLocationFragment
import com.zenrimex.cyvabex.ui.pick.PickUserButtonClickFunction
import databinding.FragmentChatBinding
import app.dialog.ConfirmDialogFragment as BaseDialogFragment
import events.ReEditTextEvent
import events.text
import app.friend.AddFriendLauncher
import holder.ClickableMessageHolder
import app.chat.holder.TextMessageHolder
import kotlin.properties.Delegates
import launcher.ActivityResultHelper
import app.group.CallLogParentalControl
import org.greenrobot.eventbus.ThreadMode
import app.group3.PickUserFragment as PickUserDialogFragment
import app.group3.PeopleGroup as PickUserResult
import popupmenu.PopupEntry
import com.zyyoona7.popup.EasyPopup as PopupFactory
import app.media2.AudioRecorder as RecordManager
import app.media2.RecordState
import res.AttrRes
import app.res.DimenRes
import res.IdRes
import res.StringRes
import app.analytics.events.ImTracker as InfoTypeUtils
import app.util2.LiveLocationConfig
import android.widget.FrameLayout
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.bean.AtInfo
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.friend.ServerFriend
import com.cyvabex.ui.CallHelper
import app.group.MessageSender
import account.Schedulers
import account.ViewClickObservables
import app.calllog2.AtDataConverter
import app.calllog.playback.GroupUpdateEvent
import app.calllog.playback.MessageDeletedEvent
import app.calllog.playback.MessageReceivedEvent
import app.calllog.playback.MessageState
import app.calllog.playback.MessageUpdatedEvent
import app.calllog.playback.PersonUpdateEvent
import app.event.UnreadCountEvent
import json.JsonParser as JsonHelper
import app.doodle.DoodleSupportFragment
import app.event.FeatureEvent
import app.util2.AppConfig
import util.PermissionHelper
import app.util2.ResourceUtils
import app.util2.MtcUserUtils as UidUtils
import java.util.concurrent.TimeUnit
import androidx.activity.result.ActivityResult
import com.zenrimex.cyvabex.base.BaseTrackFragment
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.ui.camera.JTCameraActivity
import databinding.FragmentChatSupportBinding
import app.group.MessageSender as MessageHelper
import java.io.File
import app.friend2.friendDisplayName
import app.group3.PeopleGroup as PickResult
import com.zenrimex.cyvabex.popup.RxPopupFlexView as ChatPopup
import account.ConfScheduleApi as ConfRequests
import account.Schedulers as RxSchedulers
import account.NetworkTransformers as RxTransformers
import support.SelectionEvent
import support.SupportMenuHelper
import android.text.TextUtils
import com.zenrimex.cyvabex.location.JTIMLocationData
import com.zenrimex.cyvabex.location.JTIMLocationPreviewSupportFragment as LocationDetailFragment
import app.dialog.MessageDialogFragment as LoadingDialog
import file.FileUrlHelper
import account.BuddyRelationRx as StatusSender
import io.realm.RealmCollection
import json.JsonParser as JsonUtils
import support.SupportMenuHelper as ChatMenu
import message.AvatarClickEvent
import app.calllog.playback.ChatHistoryAdapter as ChatAdapter
import app.calllog.playback.CallLogForwarder
import message.ChatItemEvent
import message.InputTextChangedEvent
import time.ServerTime as ServerClock
import track.ChatTracker
import app.util2.DeviceChecker as DeviceInfo
import util.FileDownloader
import util.MapLauncher
import util.MapSupport
import util.PageRouter
import util.Toasts as ToastHelper
import java.util.ArrayList
import account.AccountFeatures
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.calllog.playback.ChatHistoryAdapter as CallLogPersonResolver
import app.callback.VoicePlayer as CallLogPlayback
import chat.InputModeController
import chat.MessageTaskManager
import app.ui.helpers.copyToClipboard
import com.zenrimex.cyvabex.bean.ImGifInfo
import com.zenrimex.cyvabex.bean.ImStickerInfo
import com.zenrimex.cyvabex.calllog.CallLogHelper as CallLogReplies
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment
import com.zenrimex.cyvabex.ui.group.UiGroupHelper
import com.zenrimex.cyvabex.ui.media.MediaPreviewActivity
import com.zenrimex.cyvabex.view.RemindMessageView
import calling.ConfCallingDialogFragment as ConfJoinSheet
import app.dialog2.SingleChoiceDialogs as ChoiceSheet
import draft.DraftRepository
import app.gif.GifData as GifItem
import insets.systemBarInsets
import app.group3.PickUserDialogLauncher as MemberPickerFragment
import app.friend2.FriendOps as ParentRepository
import prefs.AppPrefs
import app.calllog2.CallLogQueries
import query.GroupMembers
import query.GroupQueries
import query.nickname
import app.message.MainRealmHolder as RealmProvider
import app.system.AppUtils as ScreenUtils
import sticker.StickerItem
import track.TrackPaths
import app.analytics.events.ImTracker as TrackValues
import util.Toasts
import util.attrColor
import util.dp
import util.themeColor
import util.themeDimen

class ChatSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_chat), BottomActionPanel.PanelListener,
  InputPanelController.Listener, InputPanelController.Callback, EmojiPanel.EmojiPagerListener, EmojiPanel.EmojiGridListener,
  JTConstraintLayout.TouchEventListener, FilePickListener, AtTriggerListener, JTRecyclerView.OnDispatchTouchEventListener,
  RecorderListener {

  /**
   * Posted on RxBus by onGroupResultsChanged when a chat that was not a valid group gets its group
   * record.
   */
  class GroupJoinedEvent

  var pickLauncher: ActivityResultLauncher<*>? = null

  var captureLauncher: ActivityResultLauncher<*>? = null

  var documentLauncher: ActivityResultLauncher<*>? = null

  /**
   * The VIP banner added by updateBannerView to the root layout, or null when none is shown;
   * removeChildView and the non-VIP branch clear it so a later call can add it again.
   */
  var anchorView: View? = null

  var isAnchorShown: Boolean = false

  var footerView: View? = null

  /**
   * Waiting dialog
   */
  var waitingDialog: WaitingDialog? = null

  /**
   * Assigned by loadPerson in onViewCreatedSupport and replaced by onNewBundle, onPersonUpdate and
   * syncFriend edits; reading it before loadPerson runs throws
   * UninitializedPropertyAccessException.
   */
  lateinit var person: Person

  /**
   * The live query of this chat's logs from loadChatData; resetState removes its listeners and
   * drops it, so a chat that has been left stops redrawing the list.
   */
  var callLogResults: RealmResults<*>? = null

  /**
   * Set only for group chats; first(null) is the group record or null, and onAtTyped and
   * startGroupCall dereference it with !!, so both need a loaded group.
   */
  var groupResults: RealmResults<ServerGroup>? = null

  var buddyResults: RealmResults<*>? = null

  var pendingPosition: Int = 0

  /** The draft text loaded into the input. */
  var lastInputText: String? = null

  /**
   * The ongoing conference found by requestConference; refreshConfBar shows the bar only when it
   * has participants, and startGroupCall opens the join sheet instead of a new call while it is
   * set.
   */
  var confQuery: ConfQuery? = null

  var hasLoaded: Boolean = false

  /**
   * True while the peer's last buddy status value was neither blank nor "0"; onBuddyStatusReset
   * clears it when the debounced status refresh runs.
   */
  var buddyStatusOn: Boolean = false

  /** Keyboard and emoji handling */
  var emojiPanel: EmojiPanel? = null

  /**
   * Created in bindViewEvents; the reaction paths hide it before they dismiss a popup and send.
   */
  var panelController: InputPanelController? = null

  var touchPoint: PointF? = null

  var loadDisposable: Disposable? = null

  /**
   * Shared with isEditing; it decides the toolbar items, what back and home-up do, the header
   * title and whether rows are selectable.
   */
  var isSelectionMode: Boolean = false

  val binding: FragmentSupportChatBinding by FragmentBindingProperty()

  val groupListener by lazy { createGroupListener(this) }

  val callLogsListener by lazy { createCallLogsListener(this) }

  val headerView by lazy { createHeaderView(this) }

  /** The pick mode read as the most logs that may be picked: 1 in ChatHistoryPickSupportActivity. */
  val maxCount by lazy { resolvePickMode(this) }

  /** The picked messages; one list, selectedCallLogs, under each name the code reads. */
  val selectedLogs: ArrayList<CallLog> get() = selectedCallLogs

  /**
   * Server time of entering the chat; initTracking resets it, and shouldSendTyping counts an
   * incoming log newer than it as a reason to announce typing.
   */
  var enterTime: Long = ServerTime.now()

  val requestCounter: AtomicInteger = AtomicInteger()

  /**
   * Built lazily because createMenuHelper calls requireActivity; onGroupResultsChanged dismisses
   * it when the group disappears.
   */
  val menuHelper by lazy { createMenuHelper(this) }

  /**
   * Posting this redraws every row through runRefresh.
   */
  val refreshRunnable: Runnable = Runnable { runRefresh(this) }

  /**
   * Logs held back until a confirmation: onConfirmFinished hands a copy to SendPendingTask and
   * empties the list, and onConfirmResult empties it when the answer is no.
   */
  val pendingLogs: MutableList<Any?> = ArrayList()

  val listHelper: ChatListHelper = ChatListHelper()

  val extraItems: ArrayList<Any?> = ArrayList()

  /** The list adapter, under the name that the rows call. */
  fun getAdapter(): ChatAdapter = adapter

  /** The screen's binding, under the name that VoiceRecordCallback reads. */
  val chatBinding: FragmentSupportChatBinding
    get() = binding

  /** The screen's binding, under the names that the list and panel code calls. */
  fun getBinding12(): FragmentSupportChatBinding = binding

  fun viewBinding(): FragmentSupportChatBinding = binding

  /** The list's vertical scroll since it was last idle; its sign tells MessageListScrollListener where to look first. */
  var selectedIndex: Int = 0

  /** The list adapter, under the name that the companion helpers call. */
  fun chatAdapter(): ChatAdapter = chatAdapter

  fun refreshHeader(changed: Boolean, group: Any?) = updateHeader(changed, group)

  fun sendReaction(text: String, log: CallLog) = sendReactionToLog(text, log)

  /**
   * A change to the chat's logs only redraws the whole list through loadMessages; no new query is
   * made.
   */
  fun reloadCallLogs() = loadMessages()

  /** Touches on the chat layout close the open panel, as the list's touches do; none is taken. */
  override fun shouldInterceptTouchEvent(ev: MotionEvent): Boolean = onInterceptTouch(ev)

  override fun handleTouchEvent(ev: MotionEvent): Boolean = false

  private var firstQuery: RealmResults<*>? = null

  private var secondQuery: RealmResults<*>? = null

  private var backgroundQuery: RealmResults<ChatBackground>? = null

  private var selectedPosition: Int = 0

  /**
   * A second name for isSelectionMode; reading or writing either name reads or writes the same
   * flag.
   */
  private var isEditing: Boolean
    get() = isSelectionMode
    set(value) { isSelectionMode = value }

  private var isLoadingMore: Boolean = false

  /**
   * The subscription of the open message or text popup; each new popup overwrites it and
   * onPanelDismissed disposes it.
   */
  private var disposable: io.reactivex.rxjava3.disposables.Disposable? = null

  /**
   * Raised by the popup stream's doOnSubscribe and lowered by its doFinally, so it stays true for
   * exactly as long as a popup stream is subscribed.
   */
  private var isPopupShown: Boolean = false

  private val fileHelper: Lazy<*> = lazy { File(requireContext().filesDir, "im") }

  private val avatarLazy: Lazy<*> = lazy { binding.avatar }

  private val statusLazy: Lazy<*> = lazy { binding.titleView }

  private val adapterLazy: Lazy<*> = lazy { adapter }

  private val toolbarLazy: Lazy<*> = lazy { binding.toolbar }

  private val selectedItems: ArrayList<CallLog> get() = selectedCallLogs

  private var lastUpdateTime: Long = 0L

  /**
   * Zeroed by resetState whenever the chat is reset or switched.
   */
  private val pendingCount = AtomicInteger()

  /**
   * Logs gathered by addPendingItem; onNewBundle and clearMessageList empty it.
   */
  private val messageList: ArrayList<CallLog> = ArrayList<CallLog>()

  /**
   * One player serves the whole screen: inputModeController and callLogPlayback get this instance,
   * and its playMode decides whether the voice popup offers the earpiece or the speaker item.
   */
  private val voicePlayer: VoicePlayer = VoicePlayer()

  /**
   * Builds a Movie log for the peer, moves any pending reply into it, tracks the send and hands
   * the local uri to MessageSender as an ROFileUrl.
   */
  fun sendMovie(uri: Uri) {
    val callLog = CallLog.createFromPerson(person, "Movie", "")
    val replyCallLog = binding.bottomActionPanel.replyCallLog
    // The reply bar's log is applied once and then cleared, so only this message quotes it and the
    // next one goes out plain.
    if (replyCallLog != null) {
      applyReplyField(callLog!!, replyCallLog)
      binding.bottomActionPanel.clearReplyCallLog()
    }
    val track = getTrackFromPath()
    val le = ImTracker.getInfoTypeValue(callLog.infoType)
    ImEvents.sendAction(track, person, le)
    val url = ROFileUrl()
    url.setLocalUriString(uri.toString())
    // The uri is stored as a local uri string; sendVideoFile receives the log and this file
    // descriptor together.
    MessageSender.sendVideoFile(callLog, url)
  }

  fun onCallLogClick(callLog: CallLog, view: View, position: Int) {
    // Chat message logs never open a viewer here, and in family mode neither do logs of the
    // special call types.
    if (!isChatMessageLog(callLog) && (!StoreChannel.isFamilyMode() || !isSpecialCallType(callLog))) {
      when (callLog.infoType) {
        "Photo", "Movie" -> {
          // Both are declared before the listeners so that the close and more closures read the
          // values assigned after show(); a tap before then sees null and does nothing.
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
            listOf(callLog),
            view.findViewById<View>(R.id.message_media),
            0,
            videoSelected = callLog.isFromSelf,
            overlayView = overlayView,
            onViewTappedListener = { logView -> bindOverlay(callLog, overlayView, logView) }
          )
          viewer = mediaViewer
          viewerHandle = mediaViewer.show()
          // The change listener closes the viewer as soon as this log is recalled while it is
          // shown (see onCallLogChanged).
          callLog.addChangeListener(io.realm.RealmObjectChangeListener<CallLog> { changedLog, changeSet -> onCallLogChanged(viewerHandle, changedLog, changeSet) })
        }
        "ChatHistory" -> {
          val history = ChatHistoryFragment.Companion
          // The static history list is cleared before parsing, so content without a "chatList"
          // array returns with an empty history and opens nothing.
          history.clearChatList()
          val chatList: JSONArray
          try {
            val json = JSONObject(callLog.content)
            chatList = json.getJSONArray("chatList")
          } catch (ignored: Throwable) {
            return
          }
          // The conversation id and title live in ChatHistoryFragment's companion and must be set
          // before openChatHistory reads them.
          history.conversationId = callLog.peerUid
          history.conversationTitle = callLog.peerName
          history.openChatHistory(this, chatList)
        }
      }
    }
  }

  fun showLongPressMenu(logViewPair: CallLogViewPair) {
    val callLog = logViewPair.callLog
    ImEvents.sendEvent(getTrackFromPath(), person, "longPress.im")
    // A text message gets the text selection panel instead, whose menu onLoadingChanged builds.
    if (MessageManager.isTextMessage(callLog)) {
      setTextPreview(logViewPair.view as TextView, callLog)
      return
    }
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
    // isText is false only for a reserved dash uid that is not a friend; such a chat gets neither
    // Recall nor Reply.
    val isText = !MtcUserUtils.isReservedDashId(person.uid) || person.isFriend
    if (isText && isListableCallLog(callLog)) {
      // Recall and Delete exclude each other: a listable log in a chat that passes isText offers
      // Recall (5), any other log offers Delete (6).
      items.add(PopupItem(5, R.string.chat_menu_recall, ActivityUtil.resolveAttr(this, R.attr.chat_menu_recall_icon)))
    } else {
      items.add(PopupItem(6, R.string.chat_menu_delete, ActivityUtil.resolveAttr(this, R.attr.chat_menu_delete_icon)))
    }
    val isTextMessage = isText && isReplyableLog(callLog)
    if (isTextMessage) {
      // Reply goes to the front; a playback item added below also goes to index 0, so for a voice
      // log it comes before Reply.
      items.add(0, PopupItem(1, R.string.chat_menu_reply, ActivityUtil.resolveAttr(this, R.attr.chat_menu_reply_icon)))
    }
    if (isReactionStatusLog(callLog)) {
      items.add(PopupItem(8, R.string.chat_menu_select, ActivityUtil.resolveAttr(this, R.attr.chat_menu_select_icon)))
    }
    if (callLog.infoType == "Voice") {
      // playMode 0 offers the earpiece item (11) and any other mode the speaker item (7);
      // onMenuItemClick turns 7 into setSpeakerOn(true) and 11 into setSpeakerOn(false).
      if (voicePlayer.playMode == 0) {
        items.add(0, PopupItem(11, R.string.chat_menu_earpiece, ActivityUtil.resolveAttr(this, R.attr.chat_menu_earpiece_icon)))
      } else {
        items.add(0, PopupItem(7, R.string.chat_menu_speaker, ActivityUtil.resolveAttr(this, R.attr.chat_menu_speaker_icon)))
      }
    }
    val popupView = RxPopupFlexView(logViewPair.view, items, callLog.isOutgoing)
    // Only replyable logs get the emoji row above the items; tapping an emoji reacts, tapping more
    // opens the full picker.
    if (isTextMessage) {
      val emojiView = createEmojiPickerView(
        { emoji -> onEmojiSelected(popupView, callLog, emoji) },
        { onMoreEmojiClick(popupView, callLog) }
      )
      popupView.addHeaderView(emojiView, offsetY = resources.getDimensionPixelOffset(R.dimen.chat_popup_emoji_offset))
    }
    // The stream ends at DESTROY or DESTROY_VIEW, whichever comes first; each emitted item id goes
    // to onMenuItemClick.
    disposable = popupView.doOnNext { onMenuItemClick(callLog, it) }
      .compose(destroyTransformer())
      .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
      .doOnSubscribe { onPopupSubscribe(it) }
      .doFinally { onPopupFinish() }
      .subscribe()
  }

  /**
   * The photo counterpart of sendMovie: a Photo log, the pending reply moved into it, a tracking
   * event, then sendPhotoFile with the uri as the local file.
   */
  fun onImagePicked(uri: Uri) {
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
    MessageSender.sendPhotoFile(callLog, url)
  }

  /**
   * Despite its name this sets the chat background, trying in order: the stored background, the
   * theme's background, the family mode color, and otherwise removing the image.
   */
  fun updateAvatar() {
    val background = backgroundQuery?.first(null)
    val selectedValue = ActivityUtil.isKidsMode(this)
    // Kids mode wins over family mode, so a kids account never gets the family color.
    val isFamilyMode = !selectedValue && ActivityUtil.isFamilyMode(this)
    // No record, a null background or a blank one skips the stored choice and falls through to the
    // theme.
    if (!background?.background.isNullOrBlank()) {
      val name = background!!.background!!
      // A file uri is decoded to at most the screen's size, which keeps a large photo from being
      // loaded at full resolution.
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
      // getIdentifier returns 0 when no drawable has that name, so an unknown name falls through
      // to the theme background.
      val drawableId = resources.getIdentifier(name, "drawable", requireContext().packageName)
      if (drawableId > 0) {
        ensureImageView().setImageResource(drawableId)
        return
      }
    }
    val themeRes = ThemeManager.getInstance().getTheme(requireContext()).backgroundRes
    if (themeRes > 0) {
      ensureImageView().setImageResource(themeRes)
      return
    }
    if (isFamilyMode) {
      val color = ActivityUtil.getColor(this, R.attr.chat_background_color)
      ensureImageView().setBackgroundColor(color)
      return
    }
    // With no background of any kind, the image at index 0 is taken away; removeLeadingImage
    // leaves other children alone.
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

  /**
   * Posted by rows on EventBus; observeEvents passes its view and position to onItemClick.
   */
  class ViewPosition(val view: View, val position: Int)

  /**
   * Also goes to onItemClick, with offset read as the adapter position.
   */
  class ViewOffset(val view: View, val offset: Int)

  /**
   * Goes to onCallLogClicked, at most once per second because of the throttle in observeEvents.
   */
  class ViewCallLog(val view: View, val callLog: CallLog)

  /**
   * Carries the uid of the chat on screen, or null when none is; selectUid and clearCurrentUid
   * post it.
   */
  class TextHolder(val value: String?)

  val bindingDelegate: kotlin.properties.ReadOnlyProperty<ChatSupportFragment, ConversationBindingBase> = ViewBindingDelegate()

  var callLogQuery: RealmResults<*>? = null

  /**
   * Raised by markTyping when the peer's typing status arrives and lowered by refreshStatusView
   * after the debounce.
   */
  var isLoading: Boolean = false

  /**
   * Present only in group chats (initMentionWatcher); releaseMentionHelper detaches and drops it.
   */
  var atTextWatcher: MentionWatcher? = null

  /**
   * The open text selection panel; while it is null, handleTouch does nothing and the text popup
   * paths have nothing to act on.
   */
  var actionPanel: ActionPanel? = null

  /**
   * Where the current touch went down; a vertical move of more than 5 px clears it so that the
   * gesture no longer counts as a tap.
   */
  var lastTouchPoint: PointF? = null

  /**
   * scrollToBottom sets it to 1.
   */
  var currentPosition: Int = 0

  /**
   * With no ongoing conference a click on the bar does nothing.
   */
  fun showQueryDialog(fragment: ChatSupportFragment, view: View?) {
    val confQuery = fragment.confQuery
    if (confQuery != null) {
      val fm = fragment.childFragmentManager
      ConfCallingDialogFragment.show(fm, confQuery)
    }
  }

  /**
   * Used in single-pick mode, where the host activity waits for a result.
   */
  fun finishWithoutResult() {
    setResult(Activity.RESULT_CANCELED, null)
    finish()
  }

  /**
   * Each selected log is serialized through CallLogBean; one whose JSON fails to parse is left out
   * and the rest are returned under "extra_history_json".
   */
  fun finishWithHistoryJson() {
    val array = JSONArray()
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

  /**
   * Nothing is scrolled here: the helper is told the list is idle so it looks at the rows in view
   * again, as it does when a real scroll ends.
   */
  fun scrollToBottom(fragment: ChatSupportFragment) {
    fragment.currentPosition = 1
    fragment.getSectionHelper().onScrollStateChanged(
      fragment.getBinding12().recyclerView,
      RecyclerView.SCROLL_STATE_IDLE
    )
  }

  fun onEmojiPicked(fragment: ChatSupportFragment, log: CallLog, sequence: CharSequence) {
    sendTextForLog(fragment, log, sequence)
  }

  /**
   * Callers pass the chat uid under the name msgId, and the draft text is saved under it in one
   * transaction on the main Realm.
   */
  fun runRealmWrite(msgId: String, emoji: String) {
    MainRealmHolder.obtainMainRealm().executeTransaction { realm ->
      writeInTransaction(msgId, emoji, realm)
    }
  }

  /**
   * Only a successful result marks the log's imdn id.
   */
  fun cacheImdnOnResult(log: CallLog, success: Boolean) {
    if (success) {
      JTFamilyUtils.markMessage(log.getImdnId())
    }
  }

  fun onCallLogEvent(fragment: ChatSupportFragment, event: MessageText): io.reactivex.rxjava3.core.ObservableSource<*> {
    return sendTypingIndicator(fragment, event)
  }

  /**
   * Only a reserved underscore uid can show typing; for any other chat this is false.
   */
  fun isTypingFromPerson(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo): Boolean {
    if (MtcUserUtils.isReservedUnderscoreId(fragment.person.uid)) {
      return fragment.person.uid == info.uid && "typing" == info.key
    }
    return false
  }

  fun isFromPerson(fragment: ChatSupportFragment, it: SensitiveCallLogEvent): Boolean {
    return it.uid == fragment.person.uid
  }

  fun openCallLogInActivity(callLog: CallLog) {
    val activity = requireActivity() as RxAppCompatActivity
    ImShareMessageSender.dispatchMessage(activity, callLog)
  }

  /**
   * The stream runs: confirm, then mapConfirmResult asks the parental control (a refusal or error
   * becomes false), onConfirmResult empties pendingLogs on false, and only a true answer reaches
   * onConfirmFinished, which sends them.
   */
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

  /**
   * Both "from" and "to" must be in the result; a missing one throws at the !!.
   */
  fun onNameCardPicked(data: Intent) {
    val from = IntentCompat.getParcelableExtra<Person>(
      data, "from", Person::class.java
    )!!
    val to = IntentCompat.getParcelableExtra<Person>(
      data, "to", Person::class.java
    )!!
    // The card describes "to" and is sent as from "from", in that argument order.
    val callLog = createNameCardLog(to, from)
    val replyLog = getBinding12().bottomActionPanel.getReplyCallLog()
    if (replyLog != null) {
      callLog.applyReplyField(replyLog)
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
    callback()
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

  /**
   * The panel loses the watcher first so it no longer calls into a watcher being reset; the field
   * is nulled even when it was already null.
   */
  fun releaseMentionHelper() {
    if (atTextWatcher != null) {
      getBinding12().bottomActionPanel.setAtTextWatcher(null)
      atTextWatcher!!.setEditor(null)
      atTextWatcher!!.setTriggerListener(null)
      atTextWatcher!!.reset()
    }
    atTextWatcher = null
  }

  fun setupRecyclerView() {
    // Touches on the root layout reach onInterceptTouch through the dispatch listener, which
    // closes panels on taps outside them; onDestroyView removes the listener again.
    ProHelper.getInstance().addMessageActivityForeground(requireContext(), getBinding12().rootLayout)
    getBinding12().rootLayout.setOnDispatchTouchEventListener(this)
    getBinding12().headerView.setOnClickListener { v -> onHeaderClicked(this, v) }
    val recyclerView = getBinding12().recyclerView
    recyclerView.setAdapter(getAdapter())
    OverscrollTranslation.applyVerticalTranslation(recyclerView)
    // The same listener object is removed in onDestroyView, so it must stay this instance.
    recyclerView.addOnScrollListener(getSectionHelper())
  }

  /**
   * Decides whether a gesture is a tap outside the text panel: the down point is kept unless it
   * has already been cleared, a long enough vertical move clears it, and an up or cancel outside
   * the panel dismisses it. Example: down at y=400, up at y=403 outside the panel dismisses it; a
   * move to y=410 clears the point and the panel stays.
   */
  fun handleTouch(event: MotionEvent) {
    val actionPanel = this.actionPanel ?: return
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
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
        if (lastTouchPoint != null && !actionPanel.containsPoint(event.rawX, event.rawY)) {
          this.actionPanel?.dismiss()
        }
        // The point is cleared on every up or cancel, so the next gesture starts fresh.
        lastTouchPoint = null
      }
    }
  }

  /**
   * Only PeopleGroup results of the picker count; the messages are forwarded first and then the
   * callback runs, for example leaving selection mode.
   */
  fun showForwardDialog(singleChoice: Boolean, messages: Array<CallLog>, callback: () -> Unit) {
    PickUserDialogLauncher.Builder(childFragmentManager, "type_share_forward").build()
      .createResultStream().let { it as Observable<*> }.ofType(PeopleGroup::class.java)
      .doOnNext { t -> forwardToTargets(singleChoice, messages, this, t) }
      .doOnNext { t -> onForwardTargetPicked(callback, t) }
      .compose(destroyTransformer())
      .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
      .subscribe()
  }

  /**
   * Only a confirmed dialog goes on: the text panel is dismissed, then the callback performs the
   * recall.
   */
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
    // A log that is no longer stored adds nothing.
    MainRealmHolder.obtainMainRealm().where(CallLog::class.java).equalTo("logId", log.logId).findFirst()?.let { fragment.messageList.add(it) }
  }

  fun markTyping(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
    fragment.isLoading = true
  }

  /**
   * A click on that one view re-sends the reaction the log holds, toggling through
   * sendReactionToLog; any other view opens the sender's details.
   */
  fun onCallLogClicked(v: View, callLog: CallLog) {
    if (v.getId() == ViewIds.Yj) {
      val emoji = callLog.getContent()
      val log = callLog.getReactCallLog()
      sendReactionToLog(emoji, log)
    } else {
      openRelationDetails(callLog)
    }
  }

  /**
   * Reads the doodle fragment's result (request code 1): both paths are required and throw when
   * missing, and a missing canvas length becomes 0.
   */
  fun sendDoodleMessage(bundle: Bundle) {
    val thumbPath = bundle.getString("arg_thumbnail_path")!!
    val jsonPath = bundle.getString("arg_json_path")!!
    val canvasLength = bundle.getInt("arg_canvas_length", 0)
    // The status text is both the log's content and the tracked text value.
    val status = getString(
      StringIds.`in`,
      getString(StringIds.lj)
    )
    val callLog = CallLog.createFromPerson(person, "Doodle", status)
    val fileUrl = ROFileUrl()
    fileUrl.setDoodleInfoType()
    // The canvas length is converted from dp to px and stored as the file's size.
    fileUrl.setSize(ActivityUtil.toPx(this, canvasLength).toLong())
    fileUrl.setLocalUriString(jsonPath)
    fileUrl.setPreviewFilePath(thumbPath)
    callLog.setUserData(fileUrl.toJsonFiltered())
    val replyLog = getBinding12().bottomActionPanel.getReplyCallLog()
    if (replyLog != null) {
      callLog.applyReplyField(replyLog)
      getBinding12().bottomActionPanel.hideReply()
    }
    ImEvents.trackImSendAction(
      getTrackFromPath(), person, ImTracker.getTextInfoTypeValue(callLog.getType(), status)
    )
    MessageSender.sendOtherType(callLog)
  }

  /**
   * Toggles the user's own reaction: an existing reaction with the same emoji from the current
   * user that is not a status log is resent marked invisible, otherwise a new reaction log is
   * sent.
   */
  fun sendReactionToLog(emoji: String, callLog: CallLog) {
    val existingItem = callLog.getReactCallLogList().firstOrNull(fun(it: CallLog): Boolean {
      return it.getContent() == emoji
          && it.getSenderUid() == JTProfileManager.getInstance().getUserId()
          && !it.isReactionStatusLog()
    })
    // A detached copy is edited, since a managed Realm object cannot be changed outside a
    // transaction.
    val selfItem: CallLog? = if (existingItem == null) null else MainRealmHolder.obtainMainRealm().copyFromRealm(
      existingItem
    )
    if (selfItem != null) {
      selfItem.setVisible(false)
      MessageSender.resendReaction(selfItem)
    } else {
      MessageSender.sendAndFinish(createReactLog(emoji, callLog))
    }
    // The emoji counts as recently used in either case, so it moves to the front of the popup's
    // emoji row.
    RecentEmojiHelper.addRecentEmoji("im", emoji)
  }

  /**
   * Reads the location picker's result (request code 2); missing coordinates become 0.0 and name
   * or address may be null.
   */
  fun sendLocationMessage(bundle: Bundle) {
    val callLog = CallLog.createFromPerson(person, "Location", "")
    val replyLog = getBinding12().bottomActionPanel.getReplyCallLog()
    if (replyLog != null) {
      callLog.applyReplyField(replyLog)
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
   * Clearing the panel makes handleTouch a no-op until a new panel is shown.
   */
  override fun onPanelDismissed() {
    actionPanel = null
    if (disposable != null) {
      disposable!!.dispose()
    }
  }

  /**
   * Only reserved underscore uids are looked up; the stored friend, created if needed, supplies
   * the avatar when it has one.
   */
  fun updateFriendNickname() {
    if (!MtcUserUtils.isReservedUnderscoreId(person.uid)) {
      return
    }
    val mainRealm = MainRealmHolder.obtainMainRealm()
    val friend = FriendOps.findOrCreateFriend(mainRealm, person)
    if (!friend.avatarUrl.isNullOrBlank()) {
      person.avatarUrl = friend.avatarUrl
    }
  }

  /**
   * The popup is dismissed before the reaction is sent.
   */
  fun sendEmojiReaction(popupView: RxPopupFlexView, fragment: ChatSupportFragment, log: CallLog, emoji: String) {
    popupView.dismiss()
    fragment.sendReactionToLog(emoji, log)
  }

  /**
   * Decides the photo menu: the path is the playable url, else the preview path, else the resolved
   * local file, and a GIF path gives forward and save while any other photo also gets share.
   */
  fun canShowPhotoMenu(callLog: CallLog): Boolean {
    // The content must parse as an ROFileUrl; anything else throws at the !!.
    val fileUrl = JsonParser.fromJson(callLog.getContent(), ROFileUrl::class.java)!!
    var path = pickPlayableUrl(fileUrl)
    if (path.isEmpty()) {
      path = fileUrl.previewFilePath ?: ""
    }
    // Without a playable or preview path, resolve the local file instead
    return FileUtils.isGifPath(if (path.isEmpty()) FileUtils.resolveFilePath(fileUrl.localUriString) else path)
  }

  /**
   * True when the video is on the device, either as a local uri with a path or as a file in the
   * proxy cache; then save and share are offered, otherwise only forward. Example: a received
   * video never played has no local uri and no cache file, so only forward shows.
   */
  fun canShowMovieMenu(callLog: CallLog): Boolean {
    val fileUrl = JsonParser.fromJson(callLog.getContent(), ROFileUrl::class.java)!!
    val uri = fileUrl.localUriString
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

  /** The reaction row of the text popup is the emoji row of the message popup. */
  fun createReactionView(l: (String) -> Unit, callback: () -> Unit): View = createEmojiPickerView(l, callback)

  /** A tapped emoji of the row goes to the row's listener. */
  private fun dispatchListItem(l: (String) -> Unit, emojis: List<String>, index: Int, v: View) = l(emojis[index])

  private fun runOnClick(callback: () -> Unit, v: View) = callback()

  /** An emoji of a message popup's row reacts to the message; "more" opens the other actions. */
  fun onEmojiSelected(popupView: RxPopupFlexView, log: CallLog, emoji: String) = sendEmojiReaction(popupView, this, log, emoji)

  /**
   * The popup is dismissed first, then the full emoji picker opens for the log.
   */
  fun onMoreEmojiClick(popupView: RxPopupFlexView, log: CallLog) = onPopupLogAction(popupView, this, log)

  /**
   * The companion's variant also hides the input panel controller before reacting.
   */
  fun onReactionSelected(popupView: RxPopupFlexView, log: CallLog, emoji: String) = onEmojiPicked(this, popupView, log, emoji)

  fun onReactionMoreClick(popupView: RxPopupFlexView, log: CallLog) = onPopupMoreClick(this, popupView, log)

  /** While a message popup is open, isPopupShown is set. */
  fun onPopupSubscribe(d: Disposable) {
    isPopupShown = true
  }

  fun onPopupFinish() {
    isPopupShown = false
  }

  /**
   * Builds the five-emoji reaction row: five defaults, with each recently used emoji moved to the
   * front, then a more button.
   */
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

    // At most as many recent emoji as there are defaults are read, so the list can grow to ten at
    // most.
    val recentEmojis =
      RecentEmojiHelper.queryRecentEmojisWithLimit(MainRealmHolder.obtainMainRealm(), "im", defaultEmojis.size)!!
    // Each recent emoji is moved or inserted at index 0, so the last one read ends up first.
    // Example: defaults [A,B,C,D,E] and recent [C,X] give [C,A,B,D,E], then [X,C,A,B,D,E], and the
    // row shows X,C,A,B,D.
    for (emojiRecord in recentEmojis.toList()) {
      var emoji: String? = emojiRecord.emoji
      val index = defaultEmojis.indexOf(emoji)
      if (index == 0) {
        // already in the correct position
        continue
      }
      // Removing the old position first keeps an emoji from showing twice.
      if (index > 0) {
        defaultEmojis.removeAt(index)
      }
      defaultEmojis.add(0, emoji!!)
    }

    // 初始化 TextView 视图数组
    val emojiTextViews = mutableListOf<EmojiAppCompatTextView>(
      binding.titleText,
      binding.subtitleText,
      binding.detailText,
      binding.statusText,
      binding.footerText
    )

    // There are five views and the list holds at least five emoji, so every index is in range;
    // entries past the fifth are not shown.
    for (i in emojiTextViews.indices) {
      val tv = emojiTextViews[i]
      tv.setText(defaultEmojis[i])
      // The listener captures i, so each view sends the emoji it shows.
      tv.setOnClickListener { v -> dispatchListItem(l, defaultEmojis, i, v) }
    }
    binding.vectorText.setOnClickListener { v -> runOnClick(callback, v) }
    // In night mode the more icon keeps its default color.
    if (!ActivityUtil.isNightMode(this)) {
      binding.vectorText.setIconColor(
        ActivityUtil.resolveColor(
          this, android.R.attr.textColorSecondary
        )
      )
    }
    return binding.getRoot()
  }

  /** The emoji row's "more" opens the full emoji picker for the message. */
  fun showMoreActions(targetLog: CallLog) {
    val emojiPicker = EmojiPickerDialogFragment.create(this, "im")
    emojiPicker.doOnNext { sequence -> onEmojiPicked(this, targetLog, sequence) }
      .subscribe()
  }

  // ==================== Event Classes ====================
  class ConferenceDetected

  // ==================== Lifecycle ====================
  override fun onAttach(context: Context) {
    super.onAttach(context)
  }

  /**
   * The three launchers are registered here because the Activity Result API requires registration
   * before the fragment is started; onDestroy unregisters them.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Register activity results
    mediaPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      onMediaPickerResult(this, result)
    }
    // The preview result is handled exactly like the picker's result.
    mediaPreviewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      onMediaPreviewResult(this, result)
    }
    takeCameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      onCameraResult(this, result)
    }
  }

  /**
   * The order matters: person must be loaded before anything reads it, and the adapter is created
   * lazily with person, so setupRecyclerView comes after loadPerson.
   */
  override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedSupport(view, savedInstanceState)

    PendingKeyTracker.clear()
    // The greenrobot registration delivers ReEditTextEvent to reEditText; onDestroyView
    // unregisters it.
    MessageBus.getDefault().register(this)
    DoodleGlide.getInstance().load(requireContext())
    AudioRecorder.addListener(this)
    loadPerson()
    LogUtil.debug(className, person.toString())

    // In single-pick mode selection starts at once; enterSelectionMode ignores the log in that
    // mode, so null is accepted.
    if (maxCount == 1) {
      enterSelectionMode(null)
    }

    setupRecyclerView()
    loadChatData()

    // Record the current chat uid
    setCurrentUidAndSave(person.uid)

    bindViewEvents()

    viewBinding().bottomPanel.apply {
      // The watcher is detached while the draft is written, so setting the text does not set off
      // mentions, and then it is put back.
      atTextWatcher = null
      // lastInputText keeps the loaded draft so the draft is written back only when the text has
      // changed.
      inputText = getDraftText().also { lastInputText = it }
      atTextWatcher = this@ChatSupportFragment.atTextWatcher
      // For a reserved dash uid the input is enabled only while person.muted is true; every other
      // chat starts enabled.
      isEnabled = if (MtcUserUtils.isReservedDashId(person.uid)) person.muted else true
      bindPanel(mediaController, person, this@ChatSupportFragment, this@ChatSupportFragment)
    }

  }

  /**
   * Hiding the screen closes the text panel, stops any voice playback (a null id stops whatever is
   * playing), drops the media store observer and input focus, and clears the uid on screen.
   */
  override fun onSupportInvisible() {
    super.onSupportInvisible()
    actionAdapter?.dismiss()
    actionHandler.stopIfPlaying(null)

    // Unregister the call log observer
    MediaStoreObserverManager.getInstance().unregisterObserver(requireContext(), CallLogConfig.value)

    // Clear input focus when hidden
    viewBinding().bottomPanel.clearInputFocus()

    // Clear current chat UID when fragment is not visible
    clearCurrentUid()
  }

  /**
   * The reverse of onSupportInvisible: the chat's uid is published, its messages are marked read
   * and the observer is registered again.
   */
  override fun onSupportVisible() {
    super.onSupportVisible()
    // Record the current chat uid
    selectUid(person.uid)
    MainRealmHolder.obtainMainRealm().also {
      ImChatManager.resetReadStates(it, person.uid)
    }
    // Only family mode and large screens sync the chat's logs from here.
    if (StoreChannel.isFamilyMode() || isLargeScreen()) {
      CallLogManager.syncCallLogForUser(person.uid)
    }
    AppBus.post(ConferenceDetected())

    // Re-register the call log observer
    MediaStoreObserverManager.getInstance().registerObserver(requireContext(), CallLogConfig.value)
  }

  /**
   * Tears down what onViewCreatedSupport set up; every step reads the binding, so
   * super.onDestroyView comes last.
   */
  override fun onDestroyView() {
    viewBinding().rootLayout.apply {
      setOnDispatchTouchEventListener(null)
    }
    // Removing both runnables keeps a pending scroll from running on a list that is gone.
    viewBinding().recyclerView.apply {
      adapter = null
      removeOnScrollListener(sectionHelper)
      removeCallbacks(scrollRunnable)
      removeCallbacks(scrollToBottomRunnable)
    }
    viewBinding().bottomPanel.apply {
      // The draft is written only when the text differs from the loaded draft, which avoids a
      // Realm write on every close.
      if (lastInputText != inputText) {
        runRealmWrite(person.uid, inputText)
      }
    }
    AudioRecorder.removeListener(this)
    MessageBus.getDefault().unregister(this)
    DoodleGlide.getInstance().clear()

    // App rating: flag once both received and sent counts reach their thresholds
    if (receivedImCount >= AppRatingHelper.getImReceivedCount() &&
        sentImCount >= AppRatingHelper.getImSentCount()) {
      AppRatingHelper.flagIm()
    }

    // Clear selected chat when fragment is destroyed
    clearSelectedChat()

    // The Realm listeners are removed here, so no change arrives after the view is gone.
    resetState()

    super.onDestroyView()
  }

  override fun onDestroy() {
    mediaPickerLauncher.unregister()
    mediaPreviewLauncher.unregister()
    takeCameraLauncher.unregister()
    super.onDestroy()
  }

  /**
   * Reuses the screen for another chat: the same uid only scrolls to the newest message and clears
   * badges, a new uid saves the old draft, swaps the person and reloads everything.
   */
  override fun onNewBundle(newBundle: Bundle?) {
    super.onNewBundle(newBundle)

    // No bundle or no person in it ends the method through the elvis return.
    newBundle?.let { BundleCompat.getParcelable(it, "arg_person", Person::class.java) }?.run {
      if (uid == person.uid) {
        scrollToTop()
        clearBadges()
        // This return leaves onNewBundle, not only the run block.
        return
      }
      viewBinding().bottomPanel.apply {
        if (lastInputText != inputText) {
          // person still names the chat being left, so its draft is saved under the old uid before
          // the swap.
          runRealmWrite(person.uid, inputText)
        }
      }

      // Leave selection mode when switching chats
      if (isEditing) {
        exitSelectionMode()
      }

      AppBus.post(ConferenceDetected())

      // For reserved ids, prefer the person built from the stored friend
      val person = if (MtcUserUtils.isReservedUnderscoreId(uid)) {
        val obtainMainRealm = MainRealmHolder.obtainMainRealm()
        FriendOps.findOrCreateFriend(obtainMainRealm, this)?.let { friend ->
          Person.fromServerFriend(friend).setUserInfo(userInfo)
        }
      } else null
      // Inside run, this is the new Person, so the property must be named through the fragment.
      this@ChatSupportFragment.person = person ?: this
    }
      ?: return

    LogUtil.debug(className, person.toString())

    // The old chat's gathered logs are dropped before the adapter gets the new person.
    messageList.clear()
    adapter.setPerson(person)

    // Reset selected chat when switching to a new chat
    clearSelectedChat()
    resetState()

    loadChatData()

    // Update selected chat when receiving new bundle
    selectUid(person.uid)

    // Update the current chat uid
    setCurrentUidAndSave(person.uid)

    // Reset read states when new bundle is received
    MainRealmHolder.obtainMainRealm().also {
      ImChatManager.resetReadStates(it, person.uid)
    }

    if (StoreChannel.isFamilyMode() || isLargeScreen()) {
      CallLogManager.syncCallLogForUser(person.uid)
    }

    updateNotificationBar()
    AppBus.post(ConferenceDetected())

    // Refresh menu when bundle changes
    invalidateOptionsMenuSupport()

    // A group chat gets a mention watcher if it has none yet; a watcher from an earlier group is
    // kept.
    if (UidUtils.isGroupUid(person.uid) && atTextWatcher == null) {
      initMentionWatcher()
    }

    viewBinding().bottomPanel.apply {
      atTextWatcher = null
      inputText = getDraftText().also { lastInputText = it }
      atTextWatcher = this@ChatSupportFragment.atTextWatcher
      isEnabled = if (MtcUserUtils.isReservedDashId(person.uid)) person.muted else true
      hideReply()
      // Closes any open panel so the new chat starts with the plain input.
      handleBackPressed(true)
    }
  }

  /**
   * Back first leaves selection mode, finishing without a result in single-pick mode, then closes
   * an open panel, and only then pops; it returns true in every case.
   */
  override fun onBackPressedSupport(): Boolean {
    if (isEditing) {
      if (maxCount == 1) {
        finishWithoutResult()
      } else {
        exitSelectionMode()
      }
      return true
    } else if (viewBinding().bottomPanel.handleBackPressed(false)) {
      return true
    }
    pop()
    return true
  }

  /**
   * Home-up acts like back but does not close an open panel first.
   */
  override fun onHomeUpPressedSupport() {
    if (isEditing) {
      if (maxCount == 1) {
        finishWithoutResult()
      } else {
        exitSelectionMode()
      }
      return
    }
    pop()
  }

  /**
   * Request code 1 is the doodle screen and 2 the location picker, both started with
   * startForResult; a null bundle or a result other than OK sends nothing.
   */
  override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
    super.onFragmentResult(requestCode, resultCode, data)

    data?.let {
      // This return leaves onFragmentResult.
      if (resultCode != Activity.RESULT_OK) return

      when (requestCode) {
        1 -> {
          sendDoodleMessage(it)
        }
        2 -> {
          sendLocationMessage(it)
        }
      }
    }
  }

  /**
   * Rows and the background depend on the screen's size, so both are rebuilt after a configuration
   * change.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    adapter.notifyDataSetChanged()
    updateAvatar()
  }

  // ==================== Menu ====================
  override fun onCreateOptionsMenuSupport(menu: Menu) {
    // Items are only wired here; onPrepareOptionsMenuSupport decides which ones are visible.
    viewBinding().toolbar.inflateMenu(R.menu.menu_chat_support)
    setMenuItemClick(menu.findItem(R.id.action_voice_call)) { startVoiceCall(this) }
    setMenuItemClick(menu.findItem(R.id.action_video_call)) { startVideoCall() }
    setMenuItemClick(menu.findItem(R.id.action_delete)) { deleteSelectedLogs(this) }
    setMenuItemClick(menu.findItem(R.id.action_check)) { checkPermissionGate(this) }
    setMenuItemClick(menu.findItem(R.id.action_done)) { refreshChatState(this) }
    super.onCreateOptionsMenuSupport(menu)
  }

  /**
   * Selection mode hides the call items: single-pick mode shows Done, otherwise delete and check,
   * each enabled only when at least one log is selected.
   */
  override fun onPrepareOptionsMenuSupport(menu: Menu) {
    val voiceItem = menu.findItem(R.id.action_voice_call)
    val videoItem = menu.findItem(R.id.action_video_call)
    val deleteItem = menu.findItem(R.id.action_delete)
    val checkItem = menu.findItem(R.id.action_check)
    val doneItem = menu.findItem(R.id.action_done)
    if (isEditing) {
      voiceItem.isVisible = false
      videoItem.isVisible = false
      if (maxCount == 1) {
        doneItem.isVisible = true
        ProHelper.getInstance()
          .enableMenuItem(requireContext(), doneItem, resolveColor(R.attr.themeColorSurfaceMedium1), selectedItems.size > 0)
      } else {
        deleteItem.isVisible = true
        checkItem.isVisible = true
        ProHelper.getInstance().enableMenuItem(requireContext(), deleteItem,
          ContextCompat.getColor(requireContext(), R.color.action_destructive), selectedItems.size > 0)
        ProHelper.getInstance().enableMenuItem(requireContext(), checkItem,
          ContextCompat.getColor(requireContext(), R.color.action_destructive), selectedItems.size > 0)
      }
    } else if (MtcUserUtils.isReservedDashId(person.uid)) {
      deleteItem.isVisible = false
      checkItem.isVisible = false
      voiceItem.isVisible = true
      videoItem.isVisible = true
      val enabled = person.muted
      voiceItem.isEnabled = enabled
      voiceItem.icon!!.alpha = if (enabled) 255 else 127
      videoItem.isEnabled = enabled
      videoItem.icon!!.alpha = if (enabled) 255 else 127
    } else {
      deleteItem.isVisible = false
      checkItem.isVisible = false
      voiceItem.isVisible = true
      videoItem.isVisible = true
    }
  }

  // ==================== Banner ====================
  fun updateBannerView() {
    if (!StoreChannel.isCustomChannel()) return

    if (person.isVip) {
      // bannerInflating keeps a call made while the banner is being built from starting a second
      // one.
      if (bannerInflating) return

      if (anchorView == null) {
        bannerInflating = true
        val view = View.inflate(requireContext(), R.layout.view_chat_banner, null)
        val cardView = view.findViewById<CardView>(R.id.cv).apply {
          ViewUtils.adjustDialogWidth(this)
          val params = layoutParams as LinearLayout.LayoutParams
          // The top margin is set on the card's existing LinearLayout params and assigned back so
          // the change takes effect.
          params.topMargin = this@ChatSupportFragment.getDimenPx(R.dimen.cb04).toInt()
          layoutParams = params
        }
        val textView = view.findViewById<VectorCompatTextView>(R.id.tv).apply {
          setText(R.string.vip_ads_other_item1_title)
          setVectorDrawableStart(R.drawable.ic_vip_05)
        }
        view.findViewById<ViewStub>(R.id.stub).let {
          ViewStubHelper(it).show()
        }
        view.findViewById<ImageView>(R.id.iv_other).apply {
          imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), this@ChatSupportFragment.getThemeColor(android.R.attr.textColorSecondary)))
          setOnClickListener {
            // The close icon removes the banner and clears anchorView, so a later call can show it
            // again.
            removeChildView(this@ChatSupportFragment, view, it)
          }
        }
        view.findViewById<TextView>(R.id.tv_other).apply {
          setText(R.string.vip_ads_other_item1_desc)
          setOnClickListener {
            openMessageChat(this@ChatSupportFragment, it)
          }
        }
        // Added full width and centered to the root layout.
        viewBinding().rootLayout.addView(view, RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
          addRule(RelativeLayout.CENTER_HORIZONTAL)
        })
        anchorView = view
        bannerInflating = false
      }
    } else {
      anchorView?.also {
        viewBinding().rootLayout.removeView(it)
        anchorView = null
      }
    }
  }

  private var chatType: Int by Delegates.notNull()

  private var isRefreshing = false

  private var popupFactory: PopupFactory? = null

  private val chatAdapter: ChatAdapter by lazy { adapter }

  private val recordHelper: VoiceRecordHelper by lazy { VoiceRecordHelper(this) }

  private val inputHelper: InputHelper by lazy { InputHelper() }

  private val badgeIds = ArrayList<String>()

  private var lastActionTime = 0L

  private val scrollRunnable = Runnable { scrollToTop() }

  private val cachedItems = ArrayList<Any>()

  lateinit var mediaPickerLauncher: ActivityResultLauncher<Intent>

  /**
   * Builds the popup for the open text panel; actionPanel must be set (as setTextPreview does) or
   * the !! throws, and a false argument does nothing.
   */
  fun onLoadingChanged(isLoading: Boolean) {
    if (!isLoading) return
    val callLog = actionPanel!!.log as CallLog
    val inputText = actionPanel!!.inputText
    val realInputText = actionPanel!!.textView.text.toString()
    // When the panel's text equals the whole text of its view the full menu is built; otherwise
    // only copy and select all.
    val isSameText = inputText == realInputText
    // A person passes unless the uid is an official account that is not a friend.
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
      // Recall and Delete never appear together: Recall needs a valid person and an own message
      // sent in the last two minutes (isRecentVisibleLog), and otherwise Delete takes its place.
      if (isPersonValid && callLog.isRecentVisibleLog()) {
        menus.add(PopupEntry(5, StringRes.chat_menu_recall, ActivityUtil.getAttrResId(this, AttrRes.chatMenuRecallIcon)))
      } else {
        menus.add(PopupEntry(6, StringRes.chat_menu_delete, ActivityUtil.getAttrResId(this, AttrRes.chatMenuDeleteIcon)))
      }
      // Logs in states 100 and 109 get no translate item.
      if (callLog.state != 100 && callLog.state != 109) {
        menus.add(PopupEntry(8, StringRes.chat_menu_translate, ActivityUtil.getAttrResId(this, AttrRes.chatMenuTranslateIcon)))
      }
    } else {
      menus.add(PopupEntry(10, StringRes.chat_menu_copy, ActivityUtil.getAttrResId(this, AttrRes.chatMenuCopyIcon)))
      menus.add(PopupEntry(9, StringRes.chat_menu_select_all, ActivityUtil.getAttrResId(this, AttrRes.chatMenuSelectAllIcon)))
    }
    val textView = actionPanel!!.textView
    // The popup does not dismiss itself, so select all (9) can keep it open while the selection
    // grows.
    val flexView = RxPopupFlexView(textView, menus, callLog.isIncoming)
      .setAnchorView(actionPanel!!.anchor)
      .setYOffset(actionPanel!!.offsetY.toInt())
      .setAutoDismiss(false)
    // The reaction row shows only with the full menu and only when reply is offered.
    if (isSameText && forwardVisible) {
      flexView.addHeaderView(
        createReactionView({ onReactionSelected(flexView, callLog, it) }, { onReactionMoreClick(flexView, callLog) }),
        offsetY = resources.getDimensionPixelOffset(DimenRes.chat_popup_reaction_margin)
      )
    }
    // Popup items go to onPopupItemClick; the stream ends at the lifecycle event matching its
    // start or at DESTROY_VIEW.
    disposable = flexView
      .doOnNext { onPopupItemClick(callLog, it) }
      .compose(lifecycleTransformer())
      .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
      .doOnSubscribe { onPopupSubscribe(it) }
      .doFinally { onPopupFinish() }
      .subscribe()
  }

  /**
   * Acts only when the shared recorder is idle; reason 3 on a move to IDLE switches the record
   * helper off.
   */
  override fun onRecordStateChanged(oldState: RecordState, newState: RecordState, reason: Int) {
    if (RecordManager.getState() != RecordState.IDLE) return
    if (newState == RecordState.IDLE && reason == 3) {
      recordHelper.setActive(false)
    }
  }

  /**
   * A position without a log does nothing; resend is refused for an official account that is not a
   * friend.
   */
  fun onMediaClick(view: View, position: Int) {
    val callLog = chatAdapter.getItem(position) as CallLog? ?: return
    when (view.id) {
      IdRes.btn_resend -> {
        if (MtcUserUtils.isOfficialAccount(person.uid) && !person.isFriend) return
        resendCallLog(callLog)
      }
      IdRes.btn_avatar -> onAvatarClick(callLog)
      IdRes.tv_call_log_text -> onTextClick(callLog, view, position)
    }
  }

  /** Ends a stream when the fragment is destroyed. */
  fun <T : Any> destroyTransformer(): com.trello.rxlifecycle4.LifecycleTransformer<T> =
    bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY)

  /** Binds a stream to the fragment's lifecycle: it ends at the event matching the one it started in. */
  fun applyLifecycleTransformer(upstream: io.reactivex.rxjava3.core.Observable<Any>): io.reactivex.rxjava3.core.ObservableSource<Any> =
    upstream.compose(bindToLifecycle<Any>())

  /**
   * Wraps applyLifecycleTransformer so a stream can use it through compose.
   */
  fun lifecycleTransformer(): io.reactivex.rxjava3.core.ObservableTransformer<Any, Any> {
    return io.reactivex.rxjava3.core.ObservableTransformer { applyLifecycleTransformer(it) }
  }

  /**
   * Taps are handled by log type: chat history, location, live location, family request and
   * stranger each open their own flow, and any other row is left to its view holder.
   */
  fun onItemClick(view: View, position: Int) {
    val callLog = chatAdapter.getItem(position) as CallLog? ?: return
    if (callLog.infoType == "ChatHistory") {
      // In the kids edition the parental control may take the tap, and then nothing opens.
      if (StoreChannel.isKidsEdition() && CallLogParentalControl.intercept(callLog, this)) return
      ChatHistoryFragment.clearChatList()
      // Content without a "chatList" array opens nothing, after the static list was already
      // cleared.
      val jsonArray = try {
        JSONObject(callLog.content).getJSONArray("chatList")
      } catch (e: Throwable) {
        return
      }
      ChatHistoryFragment.conversationId = callLog.peerUid
      ChatHistoryFragment.conversationTitle = callLog.peerName
      ChatHistoryFragment.openChatHistory(this, jsonArray)
      return
    }
    if (callLog.infoType == "Location") {
      // The location opens only when the parental control check answers true.
      ProHelper.getInstance()
        .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.LiveLocation)
        .doOnNext { onLocationControlResult(callLog, it) }
        .subscribe()
      return
    }
    if (callLog.infoType == "LiveLocation") {
      if (LiveLocationConfig.isEnabled()) {
        JTLiveLocationSupportFragment.buildShareLocationRequest(this, person)
          .doOnNext { onLiveLocationResult(it) }
          .subscribe()
      }
      return
    }
    // Only an incoming family request reacts to a tap.
    if (callLog.infoType == "FamilyApply") {
      if (callLog.isIncoming) {
        // A null extraData reads as an empty object, so a request without it is treated as not yet
        // accepted.
        if (JSONObject(callLog.extraData ?: "{}").optBoolean("accepted")) {
          ConfirmDialog.Builder(this)
            .setMessage(getString(StringRes.family_apply_accepted))
            .setPositiveButton(getString(StringRes.ok))
            .build().show().subscribe()
        } else {
          JTFamilyUtils.acceptJoinFamily(this, person)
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
          // While the friend request runs, the dialog shows progress and cannot be cancelled; a
          // result code above 0 counts as success, and a failure or error restores the dialog.
          override fun onButtonClick(fragment: BaseDialogFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
            fragment.showProgress()
            fragment.isCancelable = false
            val launcher = AddFriendLauncher(this@ChatSupportFragment)
            val callLogPerson = chatAdapter.getPerson(callLog)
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
    // Other rows pass the tap to a holder that handles content clicks; a text holder only resets
    // the panel.
    val holder = binding.recyclerView.findViewHolderForAdapterPosition(position)
    if (holder is ClickableMessageHolder) {
      holder.performContentClick(false)
      return
    }
    if (holder is TextMessageHolder) {
      actionPanel?.reset()
    }
  }

  /**
   * Delivered on the main thread by greenrobot's bus; the text goes back into the input with the
   * cursor at its end.
   */
  @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
  fun reEditText(event: ReEditTextEvent) {
    if (MtcUserUtils.isOfficialAccount(person.uid) && !person.isFriend) return
    val panel = binding.bottomActionPanel
    panel.setInputText(event.text)
    panel.setInputSelection(panel.getInputText().length)
  }

  /**
   * Showing the panel scrolls to the newest message and clears badges; a failure there is ignored.
   */
  override fun onBottomPanelVisibilityChanged(v: View, isVisible: Boolean) {
    if (isVisible) try {
      scrollToTop()
      clearBadges()
    } catch (_: Throwable) {
    }
  }

  /**
   * In the kids edition, a media log in state 100 goes to the parental control and true stops the
   * caller's action.
   */
  fun tryShowCallDetail(callLog: CallLog): Boolean {
    if (StoreChannel.isKidsEdition() && callLog.state == 100 && isMediaMessage(callLog)) {
      CallLogParentalControl.intercept(callLog, this)
      return true
    }
    return false
  }

  /**
   * Runs the more-panel actions: a new conference call (only when no call is busy), scheduled
   * meetings, a name card, or a location.
   */
  override fun onMoreItemSelected(type: String) {
    when (type) {
      "conf_discover" -> {
        ImEvents.trackClick(trackFromPath, person, "newMeeting")
        val context = requireContext()
        if (!CallHelper.checkCallBusy(context)) {
          CallHelper.startConferenceCall(context, person, true, null)
        }
      }
      "conf_scheduled" -> {
        ImEvents.trackClick(trackFromPath, person, "scheduledMeetings")
        ConfScheduledSupportFragment.start(this, person)
      }
      "name_card" -> {
        ImEvents.trackClick(trackFromPath, person, "nameCard")
        PickUserDialogLauncher.Builder(childFragmentManager, "type_friends_name_card")
          .setTitleText(getString(StringRes.send_name_card))
          .setMultipleMode(false)
          .setButtonClickFunction(object : PickUserButtonClickFunction() {
            // Only the first picked person is used; the card is sent only when the preview screen
            // returns OK.
            override fun onButtonClick(result: PickUserResult, fragment: PickUserDialogFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
              val activity = requireActivity()
              val intent = NameCardPreviewActivity.getLaunchIntent(requireContext(), result.people[0] as Person, person)
              return ActivityResultHelper.startForResult(activity, intent, "JTNameCardPreview")
                .filter { it.resultCode == Activity.RESULT_OK }
                .doOnNext { onNameCardPicked(it.data!!) }
                .map { true }
            }
          }).build().createResultStream().let { it as Observable<Any> }.compose(lifecycleTransformer()).compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
      }
      "location" -> {
        ImEvents.trackClick(trackFromPath, person, "location")
        val homeFragment = (requireActivity() as MainSupportActivity).homeFragment
        // Request code 2 brings the picked location back through onFragmentResult.
        homeFragment.startForResult(SendLocationFragment(), 2)
      }
    }
  }

  fun onAvatarClick(callLog: CallLog) {
    ImEvents.trackClick(trackFromPath, person, "avatar")
    showCallLogPerson(callLog)
  }

  /**
   * Position 0 is the newest message, because the list is laid out in reverse.
   */
  fun scrollToTop() {
    binding.recyclerView.scrollToPosition(0)
  }

  /** A video picked in the media picker is sent as a movie. */
  fun onVideoPicked(uri: Uri) = sendMovie(uri)

  override fun onVideoUriSelected(fileUri: Uri) {
    sendMovie(fileUri)
  }

  fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return true
  }

  /**
   * Status 6 goes to the parental control and is not resent; any other log is resent from a
   * detached copy.
   */
  fun resendCallLog(callLog: CallLog) {
    if (callLog.status == 6) {
      CallLogParentalControl.intercept(callLog, this)
      return
    }
    ImEvents.trackInfoClick(trackFromPath, person, InfoTypeUtils.getInfoTypeValue(callLog.infoType))
    MessageSender.resend(MainRealmHolder.obtainMainRealm().copyFromRealm(callLog))
  }

  lateinit var mediaPreviewLauncher: ActivityResultLauncher<Intent>

  /**
   * While true, incoming messages are counted in the reminder instead of scrolling the list;
   * resetState clears it.
   */
  var hasScrolled = false

  /**
   * The stranger tip added to flContent, or null when none is shown.
   */
  var strangerTipView: View? = null

  var friendResults: io.realm.RealmResults<*>? = null

  var loadedCount = 0

  var isLoadingHistory = false

  var isHistoryEnd = false

  var popupView: RxPopupFlexView? = null

  /**
   * The one selection list: the adapter gets this same list when it is built, so rows see
   * selection changes once they are redrawn.
   */
  val selectedCallLogs = ArrayList<CallLog>()

  var startTime = 0L

  val messageState = MessageState()

  /**
   * Drops everything tied to the current chat: Realm listeners, the conference, paging flags and
   * the selection, so nothing from the old chat reaches the new one.
   */
  fun resetState() {
    // Listeners are removed before the results are dropped; otherwise the old query would keep
    // calling the listeners.
    groupResults?.removeAllChangeListeners()
    groupResults = null
    friendResults?.removeAllChangeListeners()
    friendResults = null
    callLogResults?.removeAllChangeListeners()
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
   * In single-pick mode the input panel is hidden and nothing is preselected; otherwise the log is
   * preselected and must not be null.
   */
  fun enterSelectionMode(log: CallLog?) {
    isSelectionMode = true
    if (getChatMode() == 1) {
      binding.bottomActionPanel.visibility = View.GONE
    } else {
      selectedCallLogs.add(log!!)
    }
    binding.toolbar.setNavigationIcon(ResourceUtils.getDrawable(this, R.drawable.ic_close))
    // The title now shows the number of selected logs.
    updateTitleBar(true, null)
    chatAdapter.setSelectMode(true)
    messageState.update(null)
    val panel = binding.bottomActionPanel
    // The panel is disabled and closed so nothing can be typed while selecting.
    panel.isEnabled = false
    panel.closePanel(true)
  }

  /**
   * The arguments must hold "arg_person"; for user uids the stored friend replaces it, keeping the
   * argument's source.
   */
  fun loadPerson() {
    var person = BundleCompat.getParcelable(requireArguments(), "arg_person", Person::class.java)!!
    if (UidUtils.isUserUid(person.uid)) {
      val friend: ServerFriend? = FriendOps.findOrUpdateFriend(MainRealmHolder.obtainMainRealm(), person, false)
      if (friend != null) {
        val friendPerson: Person? = Person.fromFriend(friend).setSource(person.source)
        if (friendPerson != null) {
          person = friendPerson
        }
      }
    }
    this.person = person
  }

  /**
   * Only an ImageView at index 0 is removed; any other first child stays.
   */
  fun removeLeadingImage() {
    val container = binding.flBackground as ViewGroup
    val childAt = container.getChildAt(0)
    if (childAt is ImageView) {
      container.removeView(childAt)
    }
  }

  fun showPopup(view: TextView, log: CallLog) {
    popupView?.dismiss()
    showLongPressMenu(CallLogViewPair(log, view))
  }

  /**
   * Only group chats get a mention watcher.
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
   * In a group, replying to someone else first mentions the sender at the cursor; then the reply
   * bar shows the quote and the keyboard opens.
   */
  fun replyTo(log: CallLog) {
    if (UidUtils.isGroupUid(log.uid) && log.senderUid != JTProfileManager.getInstance().uid) {
      val senderUid: String = log.senderUid
      insertAtMember(senderUid)
    }
    val panel = binding.bottomActionPanel
    panel.showReply(getReplyContent(log), log)
    panel.showKeyboard()
  }

  fun startVideoCall() {
    // Flag 2 picks the video wording of the dialog that shouldBlockAction may show.
    if (shouldBlockAction(this, person, 2)) {
      return
    }
    ImTracker.trackVideoCallClick()
    CallHelper.startCall(this, person, true, "im_button")
  }

  /**
   * Wires the screen's event streams, each bound to DESTROY_VIEW, so a new view subscribes again
   * after the old one is gone.
   */
  fun observeEvents() {
    val eventBus = EventBus
    val untilDestroyView = com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW
    eventBus.observe(PersonUpdateEvent::class.java)
      .doOnNext { onPersonUpdate(it) }
      .compose(bindUntilEvent(untilDestroyView)).subscribe()
    val unit = TimeUnit.MILLISECONDS
    // Only stored, displayable, incoming messages of this chat react, and throttleFirst lets one
    // through per 4 s. Example: messages at 0 s, 1 s, 3 s and 5 s react at 0 s and 5 s only.
    eventBus.observe(MessageReceivedEvent::class.java)
      .filter { isMessageForChat(it) }
      .flatMap { loadMessage(it) }
      .filter { isDisplayableMessage(it) }
      .filter { shouldNotify(it) }
      .throttleFirst(4000L, unit)
      .doOnNext { onMessageReceived(it) }
      .flatMap { markMessageRead(it) }
      .compose(bindUntilEvent(untilDestroyView)).subscribe()
    // Every status of this peer updates the flags at once; only typing passes on, and after 10 s
    // without a new one the title is refreshed and the typing mark goes.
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
    // The 500 ms debounce joins bursts of checks, and switchMap drops the result of a query
    // started earlier.
    eventBus.observe(ConferenceDetected::class.java)
      .debounce(500L, unit)
      .switchMap { queryConferences(it) }
      .compose(bindUntilEvent(untilDestroyView)).subscribe()
    eventBus.observe(ViewPosition::class.java)
      .doOnNext { onViewAttachedPosition(it) }
      .compose(bindUntilEvent(untilDestroyView)).subscribe()
    eventBus.observe(ViewOffset::class.java)
      .doOnNext { onViewAttachedOffset(it) }
      .compose(bindUntilEvent(untilDestroyView)).subscribe()
    eventBus.observe(CallLogViewPair::class.java)
      .doOnNext { showLongPressMenu(it) }
      .compose(bindUntilEvent(untilDestroyView)).subscribe()
    // The one-second throttle keeps a double tap from opening the sender's details twice.
    eventBus.observe(ViewCallLog::class.java)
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
    // The feature stream is subscribed only when the feature is enabled at this moment.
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
   * Saving needs the storage permission; the log's content must parse as an ROFileUrl, and
   * saveFile shows the result.
   */
  fun downloadFile(log: CallLog) {
    PermissionHelper.requestStorage(this)
      .filter { isStorageGranted(it) }
      .map { getFileUrl(log, it) }
      .flatMap { saveToAlbum(log, it) }
      .subscribe()
  }

  fun startVoiceCall() {
    // Flag 1 picks the voice wording of the block dialog.
    if (shouldBlockAction(this, person, 1)) {
      return
    }
    ImTracker.trackVoiceCallClick()
    CallHelper.startCall(this, person, false, "im_button")
  }

  /**
   * Every touch is checked for a tap outside the text panel, and a down inside flContent closes
   * the input panel; false lets the touch reach the children.
   */
  override fun onInterceptTouch(ev: MotionEvent): Boolean {
    handleTouch(ev)
    if (ev.action == MotionEvent.ACTION_DOWN && ViewUtils.isTouchInView(binding.flContent, ev)) {
      binding.bottomActionPanel.closePanel(false)
    }
    return false
  }

  /**
   * Undoes enterSelectionMode; the input is enabled again except in a group the user is no longer
   * in.
   */
  fun exitSelectionMode() {
    var enabled = false
    isSelectionMode = false
    selectedCallLogs.clear()
    binding.toolbar.setNavigationIcon(ResourceUtils.getDrawable(this, R.drawable.ic_back))
    invalidateOptionsMenuSupport()
    updateTitleBar(true, null)
    chatAdapter.setSelectMode(false)
    val panel = binding.bottomActionPanel
    if (UidUtils.isGroupUid(person.uid)) {
      if (person.isValidGroup) {
        enabled = true
      }
    } else {
      enabled = true
    }
    panel.isEnabled = enabled
  }

  /**
   * Mentions a member of the loaded group at the cursor; a uid that is not a member does nothing,
   * and atTextWatcher must exist, as it does in group chats.
   */
  fun insertAtMember(uid: String) {
    val group: ServerGroup? = groupResults?.first(null)
    val member: ServerMember? = group?.members?.where()?.equalTo("uid", uid)?.findFirst()
    if (member != null) {
      atTextWatcher!!.mentionPerson(
        Person.fromMember(member),
        binding.bottomActionPanel.editText.selectionStart
      )
    }
  }

  /**
   * The bar shows only with participants. Example: a video conference with 3 participants shows
   * the video text with "3".
   */
  fun refreshConfBar() {
    val size = confQuery?.participants?.size ?: 0
    if (size == 0) {
      binding.layoutConfNotification.llNotificationContent.visibility = View.GONE
      return
    }
    val isVideo = confQuery?.isVideo ?: false
    binding.layoutConfNotification.tvNotification.text =
      getString(if (isVideo) R.string.conf_notification_video else R.string.conf_notification_audio, size.toString())
    binding.layoutConfNotification.llNotificationContent.visibility = View.VISIBLE
  }

  fun updateStrangerTip() {
    // Person types 13 and 16 and groups never show the tip
    if (person.relationType != 13 && person.relationType != 16 && !UidUtils.isGroupUid(person.uid)) {
      // The tip is added once; a second call while it is shown does nothing.
      if (strangerTipView != null) {
        return
      }
      val view = View.inflate(requireContext(), R.layout.view_stranger_tip, null)
      val textView = view.findViewById<TextView>(R.id.tv_stranger_tip)
      textView.text = getString(R.string.stranger_tip, person.displayName)
      view.setOnClickListener { onStrangerTipClick() }
      // The 16 dp margin is applied left, top and right, with none at the bottom.
      val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
      val margin = ResourceUtils.dp2px(this, 16.0f)
      params.leftMargin = margin
      params.topMargin = margin
      params.rightMargin = margin
      binding.flContent.addView(view, params)
      strangerTipView = view
      return
    }
    // A chat that must not show the tip has an existing one removed.
    val view = strangerTipView
    if (view != null) {
      binding.flContent.removeView(view)
      strangerTipView = null
    }
  }

  /**
   * A blocked action returns true, which counts as handled; otherwise the named actions are
   * tracked and send, photo, camera and doodle are handled here.
   */
  override fun onPanelActionClick(v: View): Boolean {
    if (shouldBlockAction(this, person, 0)) {
      return true
    }
    val id = v.id
    val action: String? = if (id == R.id.action_photo) {
      "photo"
    } else if (id == R.id.action_camera) {
      "camera"
    } else if (id == R.id.action_voice) {
      "voice"
    } else if (id == R.id.action_expression) {
      "expression"
    } else if (id == R.id.action_doodle) {
      "doodle"
    } else {
      null
    }
    if (action != null) {
      ImEvents.trackPanelAction(getTrackFromPath(), person, action)
    }
    if (id == R.id.action_send) {
      // The text is read before the input is cleared.
      val inputText = binding.bottomActionPanel.inputText
      val infoType: String
      val infoData: String
      // Text with mentions goes as "At", with the watcher's segments converted and stored as JSON
      // user data; any other text goes as "Text" with empty user data.
      if (atTextWatcher?.hasMentions() == true) {
        infoType = "At"
        val info = AtInfo()
        info.data.addAll(AtDataConverter.convert(atTextWatcher!!.segments))
        infoData = JsonHelper.toJson(info)
      } else {
        infoType = "Text"
        infoData = ""
      }
      // The watcher is reset and the input cleared before the log is built, so the next message
      // starts empty.
      atTextWatcher?.reset()
      binding.bottomActionPanel.clearInput()
      val log = CallLog.create(person, infoType, inputText)
      log.setUserData(infoData)
      val replyCallLog = binding.bottomActionPanel.replyCallLog
      if (replyCallLog != null) {
        CallLogHelper.attachReply(log, replyCallLog)
        binding.bottomActionPanel.clearReply()
      }
      ImEvents.trackImSendAction(
        getTrackFromPath(),
        person,
        ImTracker.getTextInfoTypeValue(log.infoType, inputText)
      )
      MessageSender.sendText(log)
      return true
    }
    if (id == R.id.action_photo) {
      val launcher = mediaPickerLauncher
      val intent = MediaPickActivity.getLaunchIntent(requireContext(), 3, false, false, true, false, null, 2, false)
      launcher.launch(intent)
      return true
    }
    if (id == R.id.action_camera) {
      PermissionHelper.requestCamera(this)
        .filter { isGranted(it) }
        .doOnNext { openCamera(this, it) }
        .subscribe()
      return true
    }
    if (id == R.id.action_doodle) {
      // Request code 1 brings the drawing back through onFragmentResult.
      startForResult(DoodleSupportFragment(), 1)
      return true
    }
    // Ids not handled here return false.
    return false
  }

  override fun onFileUriSelected(fileUri: Uri) {
    sendFileByUri(fileUri)
  }

  lateinit var takeCameraLauncher: ActivityResultLauncher<Intent>

  var popup: ChatPopup? = null

  var messageHelper: MessageHelper? = null

  /**
   * A marker passed to checkGroupConference when a conference check is due.
   */
  class GroupCheckEvent

  private var guideView: View? = null

  private var messageResults: RealmResults<CallLog>? = null

  private var searchResults: RealmResults<CallLog>? = null

  private var scrollOffset = 0

  private var typingStarted = false

  private var isFirstLoad = false

  private var chatMenu: ChatMenu? = null

  private var isKeyboardShown = false

  /**
   * The getter gets its own JVM name because a plain adapter property would compile to
   * getAdapter() and clash with the getAdapter() declared above.
   */
  @get:JvmName("adapterValue")
  private val adapter by lazy {
    val adapter = ChatAdapter(this, binding.recyclerView, person, selectedCallLogs)
    // Announces a conference call log that shows up in a group chat
    adapter.setOnItemRangeInsertedListener { positionStart, itemCount ->
      if (UidUtils.isGroup(person.uid)) {
        for (position in positionStart until positionStart + itemCount) {
          val log = adapter.getItem(position) as CallLog?
          if (log != null && log.type == "Conf") {
            RxBus.post(ConferenceCallLogEvent())
            return@setOnItemRangeInsertedListener
          }
        }
      }
    }
    adapter
  }

  /**
   * The number sent with each typing status; it rises with every announcement and
   * resetTypingIfCleared sets it to 0 when the input is emptied.
   */
  private val typingCount = AtomicInteger()

  /**
   * Posting this on RxBus ends every stream passed through untilClosed.
   */
  class CloseEvent

  class ConferenceCallLogEvent

  private val groupChangeListenerLazy: Lazy<OrderedRealmCollectionChangeListener<RealmResults<ServerGroup>>> = lazy { createGroupListener(this) }

  private val callLogChangeListenerLazy: Lazy<RealmChangeListener<RealmResults<CallLog>>> =
    lazy { RealmChangeListener<RealmResults<CallLog>> { onCallLogsChanged(this, it) } }

  private val personResolverLazy: Lazy<CallLogPersonResolver> = lazy { adapter }

  private val listCallbackLazy: Lazy<ChatListCallback> = lazy { createChatCallback(this) }

  /**
   * 70% of the screen width, computed on first read and kept. Example: 1080 px wide gives 756.
   */
  private val bubbleMaxWidthLazy: Lazy<Int> = lazy { (resources.displayMetrics.widthPixels * 0.7f).toInt() }

  val selected: ArrayList<CallLog> get() = selectedCallLogs

  /**
   * Set to the server time at each buddy status of the peer.
   */
  var lastReadTime: Long = 0

  var isLoaded = false

  private val callLogPlaybackLazy: Lazy<CallLogPlayback> = lazy { voicePlayer }

  val scrollToBottomRunnable: Runnable = Runnable { scrollToBottom(this) }

  /**
   * Shares the screen's voice player; onLogMenuItem sets mode 0 for item 7 and mode 3 for item 11.
   */
  val inputModeController: InputModeController = InputModeController(voicePlayer)

  var isViewReady = false

  /**
   * String ids of messages that arrived while the list was scrolled away; the list's size is the
   * count in the reminder bubble.
   */
  val remindIds: ArrayList<String> = ArrayList()

  var remindPopup: com.zyyoona7.popup.EasyPopup? = null

  /**
   * Opens the member picker for a mention: the user's own uid cannot be picked, and the group must
   * be loaded since groupResults is dereferenced with !!.
   */
  override fun onAtTyped() {
    MemberPickerFragment.Builder(childFragmentManager, "type_members_at")
      .setGroupId(person.uid)
      .setDisabledUids(arrayListOf(JTProfileManager.getInstance().ueUid))
      .setGroupOwner(GroupMembers.getOwner(groupResults!!.first()!!)?.uid == JTProfileManager.getInstance().ueUid)
      .build()
      .createResultStream().let { it as Observable<*> }
      .doOnNext { onAtMemberPicked(it) }
      .doOnComplete { onAtPickerClosed() }
      .doOnSubscribe { onAtPickerSubscribed(it) }
      .compose(destroyTransformer())
      .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
      .subscribe()
  }

  override fun onStickerSelected(sticker: StickerItem) {
    // A locked sticker is not sent: the dialog's confirm opens the VIP page instead.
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
    // The sticker's id goes into the log's extra data as JSON.
    log.setExtra(JsonHelper.toJson(ImStickerInfo("Sticker", sticker.id)))
    val replyCallLog = binding.bottomActionPanel.replyCallLog
    if (replyCallLog != null) {
      CallLogReplies.attachReply(log, replyCallLog)
      binding.bottomActionPanel.clearReplyCallLog()
    }
    val trackFromPath = getTrackFromPath()
    ChatTracker.trackSend(trackFromPath, person, TrackValues.getTextInfoTypeValue(log.imType, sticker.content))
    MessageSender.send(log)
    if (!isTipRequired(sticker)) {
      return
    }
    // The tip is shown only once.
    if (!AppPrefs.isStickerTipShown()) {
      AppPrefs.markStickerTipShown()
      Toasts.show(getString(R.string.vj))
    }
  }

  /**
   * The bubble is updated only when there was something to clear.
   */
  fun clearRemindMessages() {
    if (remindIds.size > 0) {
      remindIds.clear()
      updateRemindPopup()
    }
  }

  fun showChoiceDialog(onChoice: (Int) -> Unit) {
    val choices = listOf(
      SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(11, getString(R.string.W3)),
      SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(12, getString(R.string.X3))
    )
    // The choice ids are 11 and 12; confirmDeleteCallLogs reads 12 as deleting for everyone.
    ChoiceSheet.show(this, choices, null).doOnNext { onChoice(it) }.subscribe()
  }

  val personResolver: CallLogPersonResolver
    get() = personResolverLazy.value

  /**
   * Shows the count of new messages above the input; hidden screens skip it, and a count of 0
   * dismisses the bubble.
   */
  fun updateRemindPopup() {
    if (!isSupportVisible()) {
      return
    }
    val size = remindIds.size
    if (size > 0) {
      val popup = remindPopup
      // A shown bubble is reused and measured again, since a longer count changes its width.
      if (popup != null) {
        (popup.contentView() as RemindMessageView).setText(size.toString())
        popup.setNeedReMeasureWH(true)
        popup.showAtAnchorView(binding.bottomActionPanel, 3, 1, dp(10.0f), -dp(10.0f))
      } else {
        val newPopup = com.zyyoona7.popup.EasyPopup.create(requireContext())
        val view = RemindMessageView(requireContext())
        view.minimumWidth = dp(15.0f)
        view.minimumHeight = dp(15.0f)
        view.setRadius(dp(6.0f).toFloat())
          .setBubbleColor(themeColor(R.attr.F2)).setText(size.toString())
          .setPadding(dp(4.0f), 0, dp(4.0f), 0)
        view.setOnClickListener { onRemindMessageClick(it) }
        // The dismiss listener clears remindPopup, so the next count builds a new bubble.
        remindPopup = newPopup.setContentView(view).setStyle(R.style.H).setFocusAndOutsideEnable(false)
          .setOnDismissListener { onRemindPopupDismissed() }
          .showAtAnchorView(binding.bottomActionPanel, 3, 1, dp(10.0f), -dp(10.0f))
      }
      return
    }
    remindPopup?.dismiss()
  }

  /**
   * An empty string when the chat has no draft.
   */
  fun getDraftText(): String {
    return DraftRepository.find(RealmProvider.get(), person.uid)?.text ?: ""
  }

  /**
   * The chat's whole history is removed only after a confirmation.
   */
  fun showDeleteConfirmation() {
    ConfirmDialog.Builder(this)
      .setTitle(getString(R.string.sc))
      .setMessage(getString(R.string.y9))
      .setPositiveText(getString(R.string.W8))
      .setPositiveColor(ColorStateList.valueOf(attrColor(R.attr.y)))
      .build()
      .show()
      .filter { it }
      .doOnNext { clearItems() }
      .compose(destroyTransformer())
      .subscribe()
  }

  val callLogChangeListener: RealmChangeListener<RealmResults<CallLog>>
    get() = callLogChangeListenerLazy.value

  fun removeRemindMessage(id: Int) {
    if (remindIds.remove(id.toString())) {
      updateRemindPopup()
    }
  }

  val groupChangeListener: OrderedRealmCollectionChangeListener<RealmResults<ServerGroup>>
    get() = groupChangeListenerLazy.value

  fun addRemindMessage(id: Int) {
    remindIds.add(id.toString())
    updateRemindPopup()
  }

  /**
   * An account with parental control and at least one parent must confirm first; any other account
   * clears at once.
   */
  fun clearPicker() {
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

  /**
   * Loads a chat: the log query and its listener, the list, the header and then the group or
   * friend record depending on the uid.
   */
  fun loadChatData() {
    val trackFromPath = getTrackFromPath()
    ChatTracker.trackOpen(trackFromPath, person)
    val results = CallLogQueries.queryByUid(RealmProvider.get(), person.uid)
    results.addChangeListener(callLogChangeListener)
    callLogResults = results
    setupList()
    // Posted so that it runs after the list has laid out its rows.
    binding.messageList.post(scrollToBottomRunnable)
    clearRemindMessages()
    loadMessages()
    updateHeader(true, null)
    if (UidUtils.isGroup(person.uid)) {
      val groups = GroupQueries.queryGroups(RealmProvider.get(), person.uid, true)
      groups.addChangeListener(groupChangeListener)
      groupResults = groups
    } else if (UidUtils.isUser(person.uid)) {
      updateHeader(false, person)
      val friends = RealmProvider.get().where(ServerFriend::class.java).equalTo("uid", person.uid).findAll()
      friends.addChangeListener(RealmChangeListener<RealmResults<ServerFriend>> { onFriendResultsChanged(it) })
      friendResults = friends
      // The friend is fetched from the server; an error is swallowed and the stored record stays.
      MessageSender.getFriendAsync(person.uid).onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty()).subscribe()
    } else {
      updateHeader(false, person)
    }
    updateBottomPanel()
    updateOptionsMenu()
    initTracking()
  }

  /**
   * Opens the sender's details; in a valid group the details also name the group and the user's
   * own nickname there.
   */
  fun openRelationDetails(log: CallLog) {
    val sender = personResolver.getSender(log)
    sender.setSource("Stranger").putUserInfoFromPath("im").withPreviousPage("chats")
    if (person.isValidGroup && UidUtils.isGroup(person.uid)) {
      val group = GroupQueries.findGroup(RealmProvider.get(), person.uid)
      val groupSender = sender.setSource("Group").withGroupName(group?.name)
      // Own nickname in the group, falling back to the profile name.
      val nickname = if (group != null) {
        GroupMembers.findMember(group, JTProfileManager.getInstance().ueUid)?.nickname
          ?: JTProfileManager.getInstance().name
      } else {
        JTProfileManager.getInstance().name
      }
      groupSender.withGroupMemberName(nickname)
    }
    JTRelationDetailsSupportFragment.start(this, sender!!)
  }

  /**
   * Builds a Gif log with the gif's url as content and its info as JSON extra data, attaches any
   * reply and sends it.
   */
  override fun onGifSelected(gifData: GifItem) {
    val log = CallLog.createSend(person, "Gif", gifData.getUrl(requireContext()))
    log.setExtra(JsonHelper.toJson(ImGifInfo.getImGifInfo(gifData)))
    val replyCallLog = binding.bottomActionPanel.replyCallLog
    if (replyCallLog != null) {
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
  fun ensureImageView(): ImageView {
    val view = requireView()
    val insets = view.systemBarInsets()
    val layout = binding.chatLayout as ConstraintLayout
    val id = R.id.X7
    var imageView: ImageView? = layout.findViewById(id)
    // An existing view only gets its height applied again, as after a rotation.
    if (imageView != null) {
      val set = ConstraintSet()
      set.clone(layout)
      // The height is the display height minus both system bar insets and two theme dimensions.
      // Example: 2400 px minus insets of 80 and 48 minus 150 and 170 gives 1952.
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
      val params = ConstraintLayout.LayoutParams(
        0,
        ScreenUtils.getDisplayMetrics(requireContext()).heightPixels - insets.top - insets.bottom -
          themeDimen(R.attr.F0).toInt() - themeDimen(R.attr.c2).toInt()
      )
      val parentId = R.id.Ud
      params.startToStart = parentId
      params.topToTop = parentId
      params.endToEnd = parentId
      // Index 0 puts the image behind every other child of the layout.
      layout.addView(imageView, 0, params)
    }
    return imageView
  }

  /**
   * While a conference is ongoing the join sheet opens instead of a new call; otherwise the group
   * must be loaded for the !!.
   */
  fun startGroupCall(type: Int) {
    val confQuery = this.confQuery
    if (confQuery != null) {
      ConfJoinSheet.show(childFragmentManager, confQuery)
      return
    }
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

  /**
   * Sets the toolbar title and avatar: changed rebuilds the title, and the avatar is set only from
   * a ServerGroup or a Person, so null leaves it as it is.
   */
  fun updateHeader(changed: Boolean, avatarSource: Any?) {
    if (changed) {
      val title: String = if (isEditing) {
        // In selection mode the title is the number of selected logs, for example "3".
        selected.size.toString()
      } else if (isRefreshing) {
        getString(R.string.ho)
      } else if (UidUtils.isGroup(person.uid)) {
        val group = groupResults?.first(null)
        // A group with members gets a suffix with their count; a group without any, or not loaded,
        // shows the name alone.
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
      // The status object is attached only in normal mode, so the typing or online status does not
      // show over a count.
      binding.titleView.setStatusObject(if (!isEditing && !isRefreshing) person else null)
    }
    if (isEditing) {
      binding.avatar.visibility = View.GONE
    } else {
      binding.avatar.visibility = View.VISIBLE
      if (avatarSource is ServerGroup) {
        binding.avatar.setPerson(Person.fromServerGroup(avatarSource))
      } else if (avatarSource is Person) {
        binding.avatar.setPerson(avatarSource)
      }
    }
  }

  fun startAudioGroupCall() {
    startGroupCall(2)
  }

  /**
   * Opens the media preview without a transition animation; the list is passed on unchecked.
   */
  fun onMediaSelected(viewList: List<*>, position: Int, callLogId: Long, width: Int, height: Int) {
    val launcher = mediaPreviewLauncher
    @Suppress("UNCHECKED_CAST")
    val intent = MediaPreviewActivity.createIntent(
      requireContext(), viewList as List<Nothing>, position, callLogId, width, height, 2, 1, 3, -1
    )
    launcher.launch(intent)
    requireActivity().overridePendingTransition(0, 0)
  }

  /**
   * Runs the menu ids of the log menu, numbered differently from onMenuItemClick; forward, delete,
   * download and resend first pass tryShowCallDetail.
   */
  fun onLogMenuItem(log: CallLog, action: Int) {
    when (action) {
      1 -> copyCallLog(log)
      2 -> {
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
        MessageSender.resend(RealmProvider.get().copyFromRealm(log))
      }
      // Cancels the running task of the message.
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
        // Returns before the dismiss at the end, so the panel stays open.
        return
      }
      10 -> {
        val text = actionPanel?.selectedText()
        if (text != null) {
          text.copyToClipboard(requireContext())
        }
      }
      11 -> {
        inputModeController.setMode(3)
        inputModeController.attach(log, null)
      }
      else -> {}
    }
    // Every other action closes the text panel.
    actionPanel?.dismiss()
  }

  // ==================== The screen's own steps that its code calls ====================

  /** A text bubble's long press opens the text selection panel, whose menu onLoadingChanged builds. */
  fun setTextPreview(view: TextView, log: CallLog) {
    // Any open panel is dismissed first, so only one exists at a time.
    actionPanel?.dismiss()
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    // The panel is placed at the view's position on screen.
    actionPanel = ActionPanel(view, log, view, location[0].toFloat(), location[1].toFloat(), this)
    onLoadingChanged(true)
  }

  /**
   * The message popup's items: 1 reply, 2 forward, 3 save, 4 share, 5 recall, 6 delete, 7 speaker,
   * 8 select, 11 earpiece.
   */
  fun onMenuItemClick(log: CallLog, id: Int) {
    when (id) {
      1 -> replyTo(log)
      2 -> forwardCallLog(log)
      3 -> downloadFile(log)
      4 -> openCallLogInActivity(log)
      // The recall runs on a detached copy, and only after the dialog is confirmed.
      5 -> showRecallConfirm { MessageSender.recall(RealmProvider.get().copyFromRealm(log)) }
      6 -> deleteCallLogs(true, arrayOf(log))
      7 -> voicePlayer.setSpeakerOn(true)
      8 -> {
        enterSelectionMode(log)
        invalidateOptionsMenuSupport()
      }
      11 -> voicePlayer.setSpeakerOn(false)
    }
  }


  /** What the reply bar quotes: the sender's name, then the message's text or its type. */
  fun getReplyContent(log: CallLog): CharSequence {
    // Text types quote their content and other types a label naming the type. Example: a Photo
    // reply reads as the sender's name, ": " and the label for "Photo".
    val text = when (log.type) {
      "Text", "At", "AtSelf", "AtAll" -> log.content ?: ""
      else -> getString(R.string.message_type_label, log.type)
    }
    return chatAdapter.getSender(log).displayName + ": " + text
  }

  fun onLocationControlResult(log: CallLog, allowed: Boolean) {
    if (allowed) {
      openLocation(log, this, allowed)
    }
  }

  fun onLiveLocationResult(allowed: Boolean) {
    if (allowed) {
      openLiveLocation(this, allowed)
    }
  }

  /** An accepted family request is marked so, and later taps only confirm it. */
  fun onFamilyApplyResult(log: CallLog, accepted: Boolean) {
    if (!accepted) return
    MainRealmHolder.obtainMainRealm().executeTransaction {
      val extra = try {
        JSONObject(log.extraData ?: "")
      } catch (e: JSONException) {
        JSONObject()
      }
      log.extraData = extra.put("accepted", true).toString()
    }
  }

  /** A friend who became a stranger (or the reverse) changes the menu and the stranger tip. */
  fun updateFriendStatusView() {
    invalidateOptionsMenuSupport()
    updateStrangerTip()
  }

  /** A blocked person's chat takes no input. */
  fun updateBlockView() {
    binding.bottomActionPanel.showDisabled(person.blocked)
    invalidateOptionsMenuSupport()
  }

  /** The list's scroll listener: it plays the first media row that comes to rest in view. */
  val sectionHelper: MessageListScrollListener by lazy { MessageListScrollListener(this) }

  @JvmName("sectionHelperOf")
  fun getSectionHelper(): MessageListScrollListener = sectionHelper

  /** The open text selection panel, which the list's scrolling hides. */
  fun getMentionPanel(): ActionPanel? = actionPanel

  /** An emoji picked for a message is a reaction to it. */
  fun sendTextForLog(fragment: ChatSupportFragment, log: CallLog, sequence: CharSequence) {
    fragment.sendReactionToLog(sequence.toString(), log)
  }

  /** Keeps the input's text as the chat's draft; an empty text drops it. */
  fun writeInTransaction(uid: String, text: String, realm: Realm) {
    DraftRepository.save(realm, uid, text)
  }

  /** Typing in the input tells the peer that the user is typing. */
  fun sendTypingIndicator(fragment: ChatSupportFragment, event: MessageText): ObservableSource<Boolean> =
    StatusSender.setBuddyTransientStatus(fragment.person.uid, "typing", fragment.typingCount.incrementAndGet().toString())

  fun isConfirmAccepted(confirmed: Boolean): Boolean = confirmed

  /** Each message goes to every person picked for it. */
  fun forwardToTargets(singleChoice: Boolean, messages: Array<CallLog>, fragment: ChatSupportFragment, t: PeopleGroup) {
    val persons = t.people.filterIsInstance<Person>()
    if (singleChoice) {
      CallLogForwarder.forwardLog(persons, messages[0])
    } else {
      CallLogForwarder.forwardChatLogs(persons, *messages)
    }
  }

  fun forwardCallLog(log: CallLog) {
    showForwardDialog(true, arrayOf(log)) {}
  }

  fun isRecallConfirmed(confirmed: Boolean): Boolean = confirmed

  /** The selection panel closes before the recall runs. */
  fun onRecallConfirmed(fragment: ChatSupportFragment, confirmed: Boolean) {
    fragment.actionPanel?.dismiss()
  }

  fun executeRecallCallback(callback: () -> Unit, confirmed: Boolean) = callback()

  /** The logs are taken off the list, for everyone (recall) when deleteAll, else only here. */
  fun deleteCallLogs(deleteAll: Boolean, logs: Array<CallLog>, onDone: (() -> Unit)? = null) {
    val realm = MainRealmHolder.obtainMainRealm()
    realm.executeTransaction {
      for (log in logs) {
        if (deleteAll && log.isOutgoing && isListableCallLog(log)) {
          MessageSender.recallInDb(log)
        }
        if (log.isValid) {
          log.deleteFromRealm()
        }
      }
    }
    // onDone runs after the transaction has finished.
    onDone?.invoke()
  }

  /**
   * vararg CallLog compiles to the same array parameter as the other overload, so a separate JVM
   * name keeps the two apart.
   */
  @JvmName("deleteCallLogsOf")
  fun deleteCallLogs(deleteAll: Boolean, vararg logs: CallLog, onDone: () -> Unit) =
    deleteCallLogs(deleteAll, arrayOf(*logs), onDone)

  /** With several logs the user chooses between deleting here and deleting for everyone. */
  fun confirmDeleteCallLogs(onChoice: (Boolean) -> Unit) {
    showChoiceDialog { choice -> onChoice(choice == 12) }
  }

  /**
   * A log without content copies nothing.
   */
  fun copyCallLog(log: CallLog) {
    log.content?.copyToClipboard(requireContext())
  }

  /** A media viewer's overlay: its close button closes the viewer, its more button opens the menu. */
  fun onOverlayClose(viewerHandle: Any?, v: View) {
    (viewerHandle as? android.content.DialogInterface)?.dismiss()
  }

  fun onOverlayMore(viewer: CallLogMediaViewer?, v: View) {
    viewer?.showMenu(viewer.currentCallLog())
  }

  /** A message that is recalled while the viewer shows it closes the viewer. */
  fun onCallLogChanged(viewerHandle: Any?, log: CallLog, changeSet: ObjectChangeSet?) {
    if (CallLogHelper.isRecalled(log)) {
      onOverlayClose(viewerHandle, binding.root)
    }
  }

  /** The panel and the screen's event streams are wired once the view exists. */
  fun bindViewEvents() {
    observeEvents()
    binding.bottomActionPanel.setPanelListener(this)
    panelController = InputPanelController(this)
    bindVoiceButton()
  }

  /**
   * The panel's voice button records while it is held: the touch listener follows the finger,
   * a long press starts the record view once the microphone may be used.
   */
  private fun bindVoiceButton() {
    // The touch listener follows the finger while the button is held and reports to
    // VoiceRecordCallback.
    val voiceListener = VoiceRecordTouchListener(requireActivity(), VoiceRecordCallback(this))
    val voiceButton = binding.bottomActionPanel.findViewById<View>(R.id.action_voice)
    voiceButton.setOnTouchListener(voiceListener)
    voiceButton.setOnLongClickListener { v ->
      PermissionHelper.requestRecordAudio(this)
        .filter { it.grantedBefore }
        .subscribe { voiceListener.show(v, v.height) }
      true
    }
  }

  /** The input panel's controller, which the panel hands its picks to. */
  val mediaController: InputPanelController?
    get() = panelController

  /**
   * Binds the emoji panel to the input's edit text and gives group chats a mention watcher when
   * they have none.
   */
  fun bindPanel(controller: InputPanelController?, person: Person, panelListener: BottomActionPanel.PanelListener,
    atListener: AtTriggerListener) {
    binding.bottomActionPanel.setPanelListener(panelListener)
    emojiPanel = EmojiPanel(requireContext(), binding.bottomActionPanel.editText, this, this)
    binding.bottomActionPanel.setExpressionPanel(emojiPanel, controller)
    if (UidUtils.isGroupUid(person.uid) && atTextWatcher == null) {
      initMentionWatcher()
    }
  }

  /** The open text selection panel, under the name that the lifecycle code uses. */
  val actionAdapter: ActionPanel?
    get() = actionPanel

  /** The screen stops its voice playback through itself. */
  val actionHandler: ChatSupportFragment
    get() = this

  /**
   * A null id stops whatever is playing; a given id stops the player only when that voice message
   * is playing.
   */
  fun stopIfPlaying(imdnId: String?) {
    if (imdnId == null || voicePlayer.isPlaying(imdnId)) {
      voicePlayer.stopPlayer()
    }
  }

  val receivedImCount: Int
    get() = receivedCount

  val sentImCount: Int
    get() = sentCount

  fun clearSelectedChat() = clearCurrentUid()

  /** The chat's messages count as read, which clears its badges. */
  fun clearBadges() {
    ImChatManager.resetReadStates(MainRealmHolder.obtainMainRealm(), person.uid)
    clearRemindMessages()
  }

  fun updateNotificationBar() = refreshConfBar()

  /** While the banner is being built, a second one is not started. */
  var bannerInflating = false

  /** The uid of the chat whose state is loaded; null after resetState. */
  var activeChatUid: String? = null

  /** The rows and the selection of the chat left behind are dropped. */
  fun resetList() {
    selectedCallLogs.clear()
    cachedItems.clear()
    remindIds.clear()
    remindPopup?.dismiss()
  }

  /** 1 when the screen picks one log for another screen, else 0 (see resolvePickMode). */
  fun getChatMode(): Int = maxCount

  fun updateTitleBar(changed: Boolean, avatarSource: Any?) = updateHeader(changed, avatarSource)

  fun updateTitle(changed: Boolean, avatarSource: Any?) = updateHeader(changed, avatarSource)

  fun onStrangerTipClick() = onRelationClick(this, binding.flContent)

  /**
   * A video mime type is sent as a movie; any other type, including an unknown one, is sent as a
   * photo.
   */
  fun sendFileByUri(fileUri: Uri) {
    val type = requireContext().contentResolver.getType(fileUri) ?: ""
    if (type.startsWith("video/")) {
      sendMovie(fileUri)
    } else {
      onImagePicked(fileUri)
    }
  }

  fun sendTakenPhoto(uri: Uri) = onImagePicked(uri)

  fun sendTakenVideo(uri: Uri) = sendMovie(uri)

  fun showCallLogPerson(callLog: CallLog) = openRelationDetails(callLog)

  fun onTextClick(callLog: CallLog, view: View, position: Int) {
    if (view is TextView) {
      setTextPreview(view, callLog)
    }
  }

  fun onItemLongClick(view: View, position: Int) {
    val callLog = chatAdapter.getItem(position) as CallLog? ?: return
    showLongPressMenu(CallLogViewPair(callLog, view))
  }

  /**
   * anchorView is cleared with the view, so updateBannerView can build the banner again.
   */
  fun removeChildView(fragment: ChatSupportFragment, view: View, clicked: View) {
    fragment.viewBinding().rootLayout.removeView(view)
    fragment.anchorView = null
  }

  /** The banner's text opens the VIP page. */
  fun openMessageChat(fragment: ChatSupportFragment, v: View) {
    fragment.startActivity(Intent(fragment.requireContext(), com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity::class.java))
  }

  // ==================== The screen's event handlers ====================

  fun onPersonUpdate(event: PersonUpdateEvent) {
    if (event.person.uid == person.uid) {
      person = event.person
      updateHeader(true, person)
    }
  }

  fun isMessageForChat(event: MessageReceivedEvent): Boolean = event.uid == person.uid

  /** The stored log of a received message; nothing when it is no longer stored. */
  fun loadMessage(event: MessageReceivedEvent): Observable<CallLog> {
    val log = MainRealmHolder.obtainMainRealm().where(CallLog::class.java).equalTo("logId", event.logId).findFirst()
    return if (log != null) Observable.just(log) else Observable.empty()
  }

  fun isDisplayableMessage(log: CallLog): Boolean = log.isVisible && isListableCallLog(log)

  /** Only a message from the peer is announced; the user's own come from this screen. */
  fun shouldNotify(log: CallLog): Boolean = log.isIncoming

  /** A message that arrives while the list is scrolled away is counted in the reminder; else the list shows it. */
  fun onMessageReceived(log: CallLog) {
    if (hasScrolled) {
      addRemindMessage(log.logId)
    } else {
      scrollToTop()
    }
  }

  fun markMessageRead(log: CallLog): Observable<CallLog> {
    ImChatManager.resetReadStates(MainRealmHolder.obtainMainRealm(), person.uid)
    return Observable.just(log)
  }

  fun isBuddyOfChat(info: MtcBuddyStatusInfo): Boolean = info.uid == person.uid

  fun updateBuddyStatus(info: MtcBuddyStatusInfo) = onBuddyStatusReceived(this, info)

  fun updateOnlineState(info: MtcBuddyStatusInfo) {
    if (isTypingFromPerson(this, info)) {
      markTyping(this, info)
    }
  }

  fun updateLastSeen(info: MtcBuddyStatusInfo) {
    lastReadTime = ServerTime.now()
  }

  /** Only the typing status changes the title. */
  fun isStatusChanged(info: MtcBuddyStatusInfo): Boolean = "typing" == info.key

  fun refreshTitle(info: MtcBuddyStatusInfo) = onBuddyStatusRefresh(this, info)

  /** The typing mark goes once the peer has said nothing for the debounce time. */
  fun refreshStatusView(info: MtcBuddyStatusInfo) {
    onBuddyStatusReset(this, info)
    isLoading = false
    updateHeader(true, null)
  }

  fun isGroupOfChat(event: GroupUpdateEvent): Boolean = event.groupId == person.uid

  fun onGroupUpdate(event: GroupUpdateEvent) = updateHeader(true, groupResults?.first(null))

  fun toUnreadCount(event: UnreadCountEvent): Int = event.count

  /** The other chats' unread count shows beside the back button. */
  fun updateUnreadCount(count: Int) {
    binding.toolbar.subtitle = if (count > 0) count.toString() else null
  }

  fun queryConferences(event: ConferenceDetected): ObservableSource<Boolean> =
    checkGroupConference(this, GroupCheckEvent())

  fun onViewAttachedPosition(event: ViewPosition) = onItemClick(event.view, event.position)

  /** A tap on a row's content that its holder leaves to the screen (a chat history, a location). */
  fun onViewAttachedOffset(event: ViewOffset) = onItemClick(event.view, event.offset)

  fun onViewAttachedCallLog(event: ViewCallLog) = onCallLogClicked(event.view, event.callLog)

  /**
   * Only a deletion in this chat redraws the list.
   */
  fun onMessageDeleted(event: MessageDeletedEvent) {
    if (event.uid == person.uid) {
      adapter.notifyDataSetChanged()
    }
  }

  fun isMessageOfChat(event: MessageUpdatedEvent): Boolean = event.uid == person.uid

  fun onMessageUpdated(event: MessageUpdatedEvent) = adapter.notifyDataSetChanged()

  fun openConference(v: View) = showQueryDialog(this, v)

  /**
   * A null uid applies to every chat.
   */
  fun isFeatureEventOfChat(event: FeatureEvent): Boolean = event.uid == null || event.uid == person.uid

  fun onFeatureEvent(event: FeatureEvent) = invalidateOptionsMenuSupport()

  fun isFeatureReady(event: FeatureEvent): Boolean = event.enabled

  fun applyFeatureEvent(event: FeatureEvent) = updateBottomPanel()

  fun isStorageGranted(state: PermissionHelper.PermissionState): Boolean = state.granted

  /**
   * The log's content must parse as an ROFileUrl, or the !! throws.
   */
  fun getFileUrl(log: CallLog, state: PermissionHelper.PermissionState): ROFileUrl =
    JsonUtils.fromJson(log.content, ROFileUrl::class.java)!!

  fun saveToAlbum(log: CallLog, fileUrl: ROFileUrl): ObservableSource<Boolean> = saveFile(this, log, fileUrl)

  /** The chat's whole history is removed from this device. */
  fun clearItems() {
    MainRealmHolder.obtainMainRealm().executeTransaction { realm ->
      realm.where(CallLog::class.java).equalTo("uid", person.uid).findAll().deleteAllFromRealm()
    }
  }

  /** The newest message is at the bottom, as row 0 of a reversed list. */
  fun setupList() {
    // Set only when the list has no layout manager, so loading again keeps the current one and its
    // scroll position.
    if (binding.messageList.layoutManager == null) {
      binding.messageList.layoutManager =
        androidx.recyclerview.widget.LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)
    }
  }

  /**
   * Marks the chat as loaded and redraws every row.
   */
  fun loadMessages() {
    isLoaded = true
    chatAdapter.notifyDataSetChanged()
  }

  fun onFriendResultsChanged(results: RealmResults<ServerFriend>) = syncFriend(this, results)

  /** A group chat takes input only while the user is in the group. */
  fun updateBottomPanel() {
    binding.bottomActionPanel.isEnabled = !UidUtils.isGroup(person.uid) || person.isValidGroup
    updateStrangerTip()
  }

  fun updateOptionsMenu() = invalidateOptionsMenuSupport()

  /** Time spent in the chat is counted from here. */
  fun initTracking() {
    enterTime = ServerTime.now()
  }

  /** A locked sticker's dialog leads to the VIP page. */
  fun onStickerUnlockConfirmed(from: String, confirmed: Boolean): ObservableSource<Boolean> {
    val intent = Intent(requireContext(), com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity::class.java)
      .putExtra("from", from)
    startActivity(intent)
    return Observable.just(confirmed)
  }

  /** The reminder of new messages takes the list to them. */
  fun onRemindMessageClick(v: View) {
    scrollToTop()
    clearRemindMessages()
  }

  /**
   * The next count builds a new bubble.
   */
  fun onRemindPopupDismissed() {
    remindPopup = null
  }

  /**
   * Sends the pending logs without asking, as an accepted confirmation does.
   */
  fun flushPending() = onConfirmFinished(this, true)

  fun updateConfBanner() = refreshConfBar()

  /**
   * A log already selected is not added twice; the title count and the menu follow the change.
   */
  fun selectItem(item: CallLog) {
    if (!selectedCallLogs.contains(item)) {
      selectedCallLogs.add(item)
    }
    updateHeader(true, null)
    invalidateOptionsMenuSupport()
  }

  fun deselectItem(item: CallLog) {
    selectedCallLogs.remove(item)
    updateHeader(true, null)
    invalidateOptionsMenuSupport()
  }

  /** Leaving closes an open panel first; the next back then leaves. */
  fun checkBeforeLeave(action: () -> Unit) {
    if (binding.bottomActionPanel.handleBackPressed(true)) {
      return
    }
    action()
  }

  /**
   * Long presses open the message menu; plain taps go to onItemClick.
   */
  fun onChatItemEvent(event: ChatItemEvent) {
    if (event.isLongClick) {
      onItemLongClick(event.view, event.position)
    } else {
      onItemClick(event.view, event.position)
    }
  }

  fun showMoreOptions() {
    binding.toolbar.showOverflowMenu()
  }

  /** A picked member is mentioned at the cursor. */
  fun onAtMemberPicked(result: Any) {
    if (result is PickResult && result.people.isNotEmpty()) {
      addPickedMention(this, result)
    }
  }

  fun onAtPickerClosed() {
    binding.bottomActionPanel.showKeyboard()
  }

  /** The keyboard goes while the member picker is open. */
  fun onAtPickerSubscribed(d: Disposable) {
    binding.bottomActionPanel.closePanel(true)
  }

  /**
   * Drops the typed text and the reply bar together.
   */
  fun resetInput() {
    binding.bottomActionPanel.clearInput()
    binding.bottomActionPanel.clearReplyCallLog()
  }

  fun closePanel() = binding.bottomActionPanel.closePanel(true)

  /** The text popup's items: 1 reply, 2 forward, 4 select, 5 recall, 6 delete, 9 select all, 10 copy. */
  fun onPopupItemClick(log: CallLog, id: Int) {
    when (id) {
      1 -> replyTo(log)
      2 -> forwardCallLog(log)
      4 -> {
        enterSelectionMode(log)
        invalidateOptionsMenuSupport()
      }
      5 -> showRecallConfirm { MessageSender.recall(RealmProvider.get().copyFromRealm(log)) }
      6 -> deleteCallLogs(true, arrayOf(log))
      9 -> {
        actionPanel?.selectAll()
        return
      }
      10 -> actionPanel?.selectedText()?.copyToClipboard(requireContext())
    }
    actionPanel?.dismiss()
  }

  /**
   * These members are process-wide and shared by every instance of the screen.
   */
  companion object {

    @JvmField
    var currentUri: String? = null

    @JvmField
    var currentName: String? = null

    @JvmField
    var lastActiveTime: Long = 0

    @JvmField
    var savedPosition: Int = 0

    @JvmField
    var savedOffset: Int = 0

    @JvmStatic
    fun onPopupCloseClick(popupRef: Ref.ObjectRef<PopupController?>, view: View) {
      popupRef.element!!.dismiss()
    }

    @JvmStatic
    fun onPopupLogAction(view: RxPopupFlexView, fragment: ChatSupportFragment, log: CallLog) {
      view.dismiss()
      fragment.showMoreActions(log)
    }

    /**
     * Outgoing logs get the sender's action state in the viewer overlay, incoming logs the other
     * one.
     */
    @JvmStatic
    fun bindOverlay(log: CallLog, view: JTChatOverlayView, it: View) {
      if (log.isOutgoing) {
        view.updateActionState(true)
      } else {
        view.updateActionState(false)
      }
      view.setInfoVisible(true)
    }

    @JvmStatic
    fun onBuddyStatusReceived(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
      // Example: a value "1" sets the flag, while "0", "" or null clear it.
      val value = info.value
      fragment.buddyStatusOn = !value.isNullOrBlank() && info.value != "0"
    }

    @JvmStatic
    fun hasSinglePending(fragment: ChatSupportFragment, it: SendStateEvent): Boolean {
      // True only when exactly one log is waiting.
      return fragment.pendingLogs.size == 1
    }

    @JvmStatic
    fun onLogMenuSelected(fragment: ChatSupportFragment, log: CallLog, index: Int?) {
      fragment.onLogMenuItem(log, index!!)
    }

    @JvmStatic
    fun updateRecordContent(id: String, content: String, realm: Realm?) {
      val record = MessageRecordStore.find(realm!!, id)
      if (record != null) {
        val charset = Charsets.UTF_8
        val bytes = content.toByteArray(charset)
        record.setContent(String(bytes, charset))
      }
    }

    @JvmStatic
    fun markLogRead(log: CallLog) {
      log.markRead()
    }

    @JvmStatic
    fun onLogReloaded(fragment: ChatSupportFragment, log: CallLog, position: Int, it: CallLog) {
      // Redraws the old position of the log and the given position; the adapter must have data for
      // the !!.
      val list = fragment.chatAdapter().data!!
      val indexOf = list.indexOf(log)
      fragment.chatAdapter().notifyItemChanged(indexOf)
      fragment.chatAdapter().notifyItemChanged(position)
    }

    @JvmStatic
    fun onBuddyStatusRefresh(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
      fragment.refreshHeader(true, null)
    }

    @JvmStatic
    fun onSendStateChanged(fragment: ChatSupportFragment, event: SendStateEvent) {
      fragment.flushPending()
    }

    @JvmStatic
    fun onLoadSubscribed(fragment: ChatSupportFragment, disposable: Disposable) {
      fragment.chatAdapter().setLoadEnabled(false)
    }

    /**
     * The viewer closes once the log is recalled; the log must not be null.
     */
    @JvmStatic
    fun onLogObjectChanged(viewerRef: Ref.ObjectRef<ViewerController>, log: CallLog?, changeSet: ObjectChangeSet?) {
      if (CallLogHelper.isRecalled(log!!)) {
        viewerRef.element.close()
      }
    }

    /**
     * A no needs no check and stays false; a yes asks the parental control, whose first answer
     * counts and whose error becomes false.
     */
    @JvmStatic
    fun mapConfirmResult(fragment: ChatSupportFragment, it: Boolean): ObservableSource<Boolean> {
      return if (it) {
        ProHelper.getInstance()
          .requestParentalControl(fragment, JTKidsParentControlManager.JTKidsParentControlFrom.Unknown)
          .firstOrError().toObservable().onErrorReturnItem(false)
      } else {
        Observable.just(false)
      }
    }

    @JvmStatic
    fun isBuddyStatusOn(fragment: ChatSupportFragment, it: MtcBuddyStatusInfo): Boolean {
      return fragment.buddyStatusOn
    }

    @JvmStatic
    fun onLoadFinished(fragment: ChatSupportFragment) {
      fragment.chatAdapter().setLoadEnabled(true)
    }

    /**
     * Opens the relation details, except in selection mode or for a group the user is no longer in.
     */
    @JvmStatic
    fun onHeaderClicked(fragment: ChatSupportFragment, view: View) {
      if (!fragment.isSelectionMode) {
        if (PersonUris.isGroup(fragment.person.uid)) {
          if (!fragment.person.isValidGroup()) {
            return
          }
        }
        JTRelationDetailsSupportFragment.start(fragment, fragment.person)
      }
    }

    @JvmStatic
    fun onConfirmResult(fragment: ChatSupportFragment, confirmed: Boolean) {
      if (!confirmed) {
        fragment.pendingLogs.clear()
      }
    }

    @JvmStatic
    fun onBuddyStatusReset(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
      fragment.buddyStatusOn = false
    }

    @JvmStatic
    fun onReactionTextPicked(fragment: ChatSupportFragment, log: CallLog, sequence: CharSequence) {
      fragment.sendReaction(sequence.toString(), log)
    }

    @JvmStatic
    fun isTrue(it: Boolean): Boolean {
      return it
    }

    @JvmStatic
    fun onBuddyStatusChanged(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
      fragment.refreshHeader(true, null)
    }

    @JvmStatic
    fun createCallLogsListener(fragment: ChatSupportFragment): RealmChangeListener<RealmResults<*>> {
      return RealmChangeListener { results -> onCallLogsChanged(fragment, results) }
    }

    @JvmStatic
    fun onCallLogsChanged(fragment: ChatSupportFragment, results: RealmResults<*>) {
      fragment.reloadCallLogs()
    }

    /**
     * The pending logs are copied before clearing, so the task gets its own list while new ones
     * can gather.
     */
    @JvmStatic
    fun onConfirmFinished(fragment: ChatSupportFragment, confirmed: Boolean) {
      val list: MutableList<Any?> = ArrayList()
      list.addAll(fragment.pendingLogs)
      fragment.pendingLogs.clear()
      DbTaskRunner.run(SendPendingTask(list))
    }

    /**
     * Only lets a check event through when it changes the current selection.
     */
    @JvmStatic
    fun shouldApplyCheck(fragment: ChatSupportFragment, it: CallLogCheckEvent): Boolean {
      // Example: checking a selectable log that is not yet selected passes; checking it again, or
      // unchecking one not selected, is dropped.
      return fragment.isSelectionMode && it.callLog.canSelect() && CallLogHelper.isSupported(it.callLog) &&
        (it.checked && !fragment.selectedLogs.contains(it.callLog) ||
          !it.checked && fragment.selectedLogs.contains(it.callLog))
    }

    @JvmStatic
    fun createGroupListener(fragment: ChatSupportFragment): OrderedRealmCollectionChangeListener<RealmResults<ServerGroup>> {
      return OrderedRealmCollectionChangeListener { results, changeSet ->
        onGroupResultsChanged(fragment, results, changeSet)
      }
    }

    /**
     * Keeps the person, input, header and menu in line with the group record whenever the group
     * query changes.
     */
    @JvmStatic
    fun onGroupResultsChanged(
      fragment: ChatSupportFragment,
      results: RealmResults<ServerGroup>,
      changeSet: OrderedCollectionChangeSet,
    ) {
      val group = results.first(null)
      val isInitial = changeSet.state == OrderedCollectionChangeSet.State.INITIAL
      // Sync from the server on the first load, or when a group appears for a chat not yet marked as group
      if (Connectivity.isNetworkAvailable() && (isInitial || (!fragment.person.isValidGroup() && group != null))) {
        if (group != null) {
          // Both the full group and its changes since the stored version are requested.
          GroupApi.fetchGroup(group.groupId()).subscribe()
          GroupApi.syncGroup(group.groupId(), group.version()).subscribe()
        } else {
          // With no group record, every group is synced.
          GroupApi.syncGroups(-1L).subscribe()
        }
      }
      // Read before the update so the transition to a valid group can be detected.
      val wasValidGroup = fragment.person.isValidGroup()
      fragment.person.setValidGroup(group != null)
      // The input is enabled only while the group record exists.
      fragment.binding.bottomActionPanel.isEnabled = group != null
      if (group != null) {
        fragment.person.setDisplayName(group.name)
      } else {
        fragment.binding.bottomActionPanel.showDisabled(true)
        if (fragment.menuHelper.isShowing()) {
          fragment.menuHelper.dismiss(true)
        }
      }
      val headerGroup = group ?: ServerGroup().apply {
        setGroupId(fragment.person.uid)
        setName(fragment.person.displayName)
      }
      fragment.refreshHeader(true, headerGroup)
      fragment.invalidateOptionsMenuSupport()
      // Becoming a valid group posts GroupJoinedEvent; losing the group drops the conference and
      // hides its bar.
      if (!wasValidGroup && group != null) {
        RxBus.post(GroupJoinedEvent())
      } else if (fragment.confQuery != null && group == null) {
        fragment.confQuery = null
        fragment.refreshConfBar()
      }
    }

    @JvmStatic
    fun onEmojiPicked(fragment: ChatSupportFragment, view: RxPopupFlexView, log: CallLog, emoji: String) {
      val panelController = fragment.panelController
      panelController?.hide()
      view.dismiss()
      fragment.sendReaction(emoji, log)
    }

    /**
     * The menu is prepared again only when the selection goes from empty to one or back to empty,
     * since the items' enabled state depends only on emptiness. Example: the first check and the
     * last uncheck refresh it.
     */
    @JvmStatic
    fun onCheckChanged(fragment: ChatSupportFragment, event: CallLogCheckEvent) {
      if (event.checked) {
        fragment.selectedLogs.add(event.callLog)
        if (fragment.selectedLogs.size == 1) {
          fragment.invalidateOptionsMenuSupport()
        }
      } else {
        fragment.selectedLogs.remove(event.callLog)
        if (fragment.selectedLogs.size == 0) {
          fragment.invalidateOptionsMenuSupport()
        }
      }
      fragment.refreshHeader(true, null)
    }

    @JvmStatic
    fun onPopupMoreClick(fragment: ChatSupportFragment, view: RxPopupFlexView, log: CallLog) {
      val panelController = fragment.panelController
      panelController?.hide()
      view.dismiss()
      fragment.showMoreActions(log)
    }

    @JvmStatic
    fun isTrueResult(it: Boolean): Boolean {
      return it
    }

    @JvmStatic
    fun invokeWithItem(callback: (Any?) -> Unit, items: List<*>, index: Int, view: View) {
      callback(items[index])
    }

    @JvmStatic
    fun onLogMenuItemSelected(fragment: ChatSupportFragment, log: CallLog, index: Int?) {
      fragment.onLogMenuItem(log, index!!)
    }

    /**
     * Saving stores each log, unsaving removes them all in one call; a snackbar reports the change
     * either way.
     */
    @JvmStatic
    fun applySaveState(save: Boolean, logs: Array<CallLog>, fragment: ChatSupportFragment, scope: RealmTransactionScope) {
      if (save) {
        for (log in logs) {
          SavedCallLogs.save(scope.realm(), log)
        }
      } else {
        SavedCallLogs.unsave(scope.realm(), *logs)
      }
      SnackbarHelper.show(fragment.binding.chatLayout!!.listContainer, R.string.chat_logs_updated)
    }

    /**
     * -1 when the adapter's data does not hold the log.
     */
    @JvmStatic
    fun indexOfUpdatedLog(fragment: ChatSupportFragment, it: CallLogUpdateEvent): Int {
      val list = fragment.chatAdapter().data!!
      return list.indexOf(it.callLog)
    }

    @JvmStatic
    fun invokeAction(action: () -> Unit, view: View) {
      action()
    }

    /**
     * The selected logs are removed by their log ids.
     */
    @JvmStatic
    fun removeSelected(fragment: ChatSupportFragment, confirmed: Boolean) {
      val ids = ArrayList<Int>()
      for (log in fragment.selectedLogs) {
        ids.add(log.logId)
      }
      CallLogStore.remove(*ids.toIntArray())
    }

    @JvmStatic
    fun resolvePickMode(fragment: ChatSupportFragment): Int {
      // The host activity decides, and maxCount reads this once through its lazy.
      return if (fragment.activity is ChatHistoryPickSupportActivity) 1 else 0
    }

    /** The list's header: the toolbar's avatar and title. */
    @JvmStatic
    fun createHeaderView(fragment: ChatSupportFragment): View = fragment.binding.headerView

    /** The list's taps and long presses go to the screen. */
    @JvmStatic
    fun createChatCallback(fragment: ChatSupportFragment): ChatListCallback = object : ChatListCallback {
      override fun onItemClick(view: View, position: Int) = fragment.onItemClick(view, position)

      override fun onItemLongClick(view: View, position: Int) = fragment.onItemLongClick(view, position)

      override fun onMediaClick(view: View, position: Int) = fragment.onMediaClick(view, position)
    }

    /** Every row is drawn again, for a change the list's own listener does not see. */
    @JvmStatic
    fun runRefresh(fragment: ChatSupportFragment) {
      fragment.adapter.notifyDataSetChanged()
    }

    /** The selected messages are forwarded; a kids account must pass the parental control first. */
    @JvmStatic
    fun checkPermissionGate(fragment: ChatSupportFragment) {
      val kids = StoreChannel.isKidsEdition()
      // Example: outside the kids edition the answer is false but the filter still passes, and the
      // forward picker opens; in the kids edition the parental control must allow it.
      Observable.wrap(mapConfirmResult(fragment, kids))
        .filter { allowed -> allowed || !kids }
        .doOnNext {
          // A finished forward leaves selection mode.
          fragment.showForwardDialog(false, fragment.selectedCallLogs.toTypedArray()) { fragment.exitSelectionMode() }
        }
        .subscribe()
    }

    /** In single-pick mode, Done returns the picked message to the screen that asked for it. */
    @JvmStatic
    fun refreshChatState(fragment: ChatSupportFragment) = fragment.finishWithHistoryJson()

    @JvmStatic
    fun onReloadSubscribed(fragment: ChatSupportFragment, disposable: Disposable) {
      fragment.chatAdapter().setLoadEnabled(false)
    }

    // Uid whose messages are counted, and the server time the counting started at
    private var countingUid: String? = null

    private var countingSince: Long = 0

    private var sentCount: Int = 0

    private var receivedCount: Int = 0

    private var currentUid: String? = null

    /**
     * Zeroes the counters for the rating prompt and stops counting.
     */
    fun resetState() {
      countingUid = null
      countingSince = 0L
      sentCount = 0
      receivedCount = 0
    }

    /**
     * Also tells listeners through TextHolder that no chat is on screen.
     */
    fun clearCurrentUid() {
      currentUid = null
      EventBus.post(TextHolder(null))
    }

    fun getCurrentUid(): String? = currentUid

    /** The uid of the chat on screen, under the names that ConfManager and MessageManager call. */
    fun getSupportUid(): String? = currentUid

    fun getChattingUid(): String? = currentUid

    /** The arguments that open a chat with [relation], as NavigationUtils hands them to the main activity. */
    fun createArgs(relation: Person): Bundle = newArgs(relation)

    fun prepareCallLog(callLog: CallLog) = notifyCallLogAdded(callLog)

    fun newArgs(person: Person): Bundle {
      return bundleOf("arg_person" to person)
    }

    /**
     * The arguments are also handed over as the fragment's new bundle.
     */
    fun newInstance(person: Person): ChatSupportFragment {
      val fragment = ChatSupportFragment()
      val args = newArgs(person)
      fragment.arguments = args
      fragment.putNewBundle(args)
      return fragment
    }

    /**
     * Counted only for the uid being counted and for logs not older than the start of counting.
     */
    fun onMessageSent(callLog: CallLog) {
      if (callLog.peerUid == countingUid &&
      callLog.timestamp >= countingSince) {
        sentCount = sentCount + 1
      }
    }

    /** An incoming log, before it is stored: counted for the open chat's uid. */
    fun notifyCallLogAdded(callLog: CallLog) {
      if (callLog.peerUid == countingUid &&
      callLog.timestamp >= countingSince) {
        receivedCount = receivedCount + 1
      }
    }

    /**
     * Points the counting at this uid from now on; the counts themselves are not zeroed here.
     */
    fun setCurrentUidAndSave(uid: String) {
      countingUid = uid
      countingSince = TimestampSync.getServerTime()
    }

    /**
     * Publishes the uid through TextHolder as well as storing it.
     */
    fun selectUid(uid: String) {
      currentUid = uid
      EventBus.post(TextHolder(uid))
    }

    /**
     * Shows an invite dialog titled with the person's name, whose notice carries the uid with its
     * prefix removed.
     */
    private fun shareContact(fragment: Fragment, person: Person) {
      val uid = MtcUserUtils.mtcRemoveIdsPrefix(person.uri) ?: ""
      val title = fragment.getString(R.string.invite) + " " + person.displayName
      val selfTitle = Description.selfTitle()
      val selfSubtitle = Description.selfSubtitle()
      val desc = Description.DescriptionBuilder(selfTitle, selfSubtitle).build()
      val notice = Notice.NoticeBuilder(2, desc).withTitle(uid).build()
      val dialogLauncher = DialogLauncher.Builder(fragment, title, notice).build()
      dialogLauncher.show()
        .compose(DialogLauncher.createTransformer(fragment.requireActivity()))
        .subscribe()
    }

    /**
     * Decides whether a call or panel action is refused: a reserved dash uid passes, any uid that
     * is not reserved underscore gets an invite dialog, and family mode refuses relation types
     * other than 13; flag 1 picks the voice text, 2 the video text, anything else the default.
     */
    fun shouldBlockAction(fragment: Fragment, person: Person, flag: Int): Boolean {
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

    @JvmField
    var currentTag: String? = null

    @JvmField
    var currentCount: Int = 0

    @JvmField
    var lastTimestamp: Long = 0

    @JvmField
    var lastCount: Int = 0

    var staticLabel: String? = null

    var staticTitle: String? = null

    var lastSyncTime = 0L

    var pendingIndex = 0

    var scrollToIndex = 0

    @JvmStatic
    fun runOnPicked(action: () -> Unit, result: PickResult) {
      action()
    }

    @JvmStatic
    fun notifyItemAt(fragment: ChatSupportFragment, index: Int?) {
      fragment.adapter.notifyItemChanged(index!!)
    }

    @JvmStatic
    fun isGranted(result: PermissionHelper.PermissionState): Boolean {
      return result.granted
    }

    @JvmStatic
    fun runOnResult(action: () -> Unit, value: Boolean?) {
      action()
    }

    @JvmStatic
    fun showAdapterLoading(fragment: ChatSupportFragment) {
      fragment.adapter.setLoading(true)
    }

    /**
     * A chat that is not a valid group clears the conference; a valid group asks the server after
     * a delay, and either way the bar is refreshed on the main thread.
     */
    @JvmStatic
    fun checkGroupConference(fragment: ChatSupportFragment, event: GroupCheckEvent): ObservableSource<Boolean> {
      val isValidGroup = UidUtils.isGroup(fragment.person.uid) && fragment.person.isGroupValid
      return Observable.just(isValidGroup)
        .flatMap { queryGroupConference(fragment, it) }
        .observeOn(RxSchedulers.mainThread())
        .doOnNext { updateConfBanner(fragment, it) }
    }

    @JvmStatic
    fun openCamera(fragment: ChatSupportFragment, result: PermissionHelper.PermissionState) {
      val activity = fragment.requireActivity()
      JTCameraActivity.start(activity, fragment.takeCameraLauncher)
    }

    @JvmStatic
    fun queryGroupConference(fragment: ChatSupportFragment, isValidGroup: Boolean): ObservableSource<Boolean> {
      return if (!isValidGroup) {
        Observable.just(false).observeOn(RxSchedulers.background())
          .doOnNext { clearConfQuery(fragment, it) }
      } else {
        // An error clears the conference and becomes false, so the stream keeps running for the
        // next check.
        Observable.just(false).compose(RxTransformers.applyDelay())
          .flatMap { requestConference(fragment, it) }
          .doOnNext { setConfQuery(fragment, it) }
          .map { mapConfToTrue(it) }
          .doOnError { onConfQueryError(fragment, it) }
          .onErrorReturnItem(false)
      }
    }

    @JvmStatic
    fun notifyStateMatches(callback: (Boolean) -> Unit, state: Int?) {
      // True only for state 12.
      callback(state != null && state == 12)
    }

    @JvmStatic
    fun clearConfQuery(fragment: ChatSupportFragment, value: Boolean?) {
      fragment.confQuery = null
    }

    /**
     * Clears the input and reply bar, then closes the panel.
     */
    @JvmStatic
    fun onCloseClick(fragment: ChatSupportFragment, view: View) {
      fragment.resetInput()
      fragment.closePanel()
    }

    @JvmStatic
    fun clearPopup(fragment: ChatSupportFragment) {
      fragment.popup = null
    }

    @JvmStatic
    fun requestConference(fragment: ChatSupportFragment, value: Boolean): ObservableSource<ConfQuery> {
      // The query's result is cast to ConfQuery, so any other item fails the stream.
      return (ConfRequests.queryGoingConf(fragment.person.uid) as Observable<*>).cast(ConfQuery::class.java)
    }

    @JvmStatic
    fun startCall(fragment: ChatSupportFragment, uid: String?, value: Boolean): ObservableSource<*> {
      return Observable.just(uid!!).map { CallHelper.startCall(fragment.requireContext(), fragment.person, value, "im_button") }
    }

    @JvmStatic
    fun clearMessageList(fragment: ChatSupportFragment) {
      fragment.messageList.clear()
    }

    @JvmStatic
    fun setConfQuery(fragment: ChatSupportFragment, query: ConfQuery?) {
      fragment.confQuery = query
    }

    @JvmStatic
    fun addPickedMention(fragment: ChatSupportFragment, result: PickResult) {
      // Only the first picked person is mentioned.
      fragment.atTextWatcher!!.mentionPerson(result.people[0] as Person, -1)
    }

    // Copies the changed friend fields into the chat person and refreshes the affected views.
    @JvmStatic
    fun syncFriend(fragment: ChatSupportFragment, results: RealmResults<*>) {
      val friend = results.first(null) as ServerFriend?
      if (friend != null) {
        // Each friend field is copied only when it differs, and only changes that show somewhere
        // redraw.
        if (fragment.person.name != friendDisplayName(friend)) {
          fragment.person.name = friendDisplayName(friend)
          val remark = friend.remark
          // The avatar is passed only when the friend has no remark.
          fragment.updateTitle(true, if (remark.isNullOrBlank()) fragment.person else null)
        }
        if (fragment.person.relationType != friend.relationType) {
          fragment.person.setRelationType(friend.relationType)
          fragment.updateFriendStatusView()
        }
        if (fragment.person.blocked != friend.isBlacklist) {
          fragment.person.setBlocked(friend.isBlacklist)
          fragment.updateBlockView()
        }
        if (fragment.person.avatarUrl != friend.avatarUrl) {
          fragment.person.avatarUrl = friend.avatarUrl
        }
        // The thumbnail is compared with the avatar url and takes the same value.
        if (fragment.person.thumbnailUrl != friend.avatarUrl) {
          fragment.person.setThumbnailUrl(friend.avatarUrl)
        }
        if (fragment.person.remark != friend.remark) {
          fragment.person.remark = friend.remark
          // A remark change redraws every row because rows show the name.
          fragment.adapter.notifyDataSetChanged()
          fragment.updateTitle(false, fragment.person)
        }
        // The VIP mark of the profile is copied when it differs.
        if (fragment.person.vipFlag != friend.vipFlag) {
          fragment.person.vipFlag = friend.vipFlag
          fragment.updateTitle(true, null)
        }
        if (fragment.person.state != friend.state) {
          fragment.person.state = friend.state
        }
      }
    }

    @JvmStatic
    fun mapConfToTrue(query: ConfQuery): Boolean {
      return true
    }

    @JvmStatic
    fun collapseBottomPanel(fragment: ChatSupportFragment) {
      fragment.binding.bottomPanel.collapse()
    }

    @JvmStatic
    fun createMenuHelper(fragment: ChatSupportFragment): SupportMenuHelper {
      val activity = fragment.requireActivity()
      val callback = MenuActionCallback(fragment)
      return SupportMenuHelper(activity, callback)
    }

    @JvmStatic
    fun disableBottomPanel(fragment: ChatSupportFragment, disposable: Disposable) {
      fragment.binding.bottomPanel.setPanelEnabled(false)
    }

    @JvmStatic
    fun onConfQueryError(fragment: ChatSupportFragment, error: Throwable) {
      fragment.confQuery = null
    }

    /**
     * Each picked file is sent as its own message, videos as movies and anything else as photos; a
     * missing list or result other than OK sends nothing.
     */
    @JvmStatic
    fun onMediaPickerResult(fragment: ChatSupportFragment, activityResult: ActivityResult) {
      if (activityResult.resultCode == Activity.RESULT_OK) {
        val data = activityResult.data
        if (data != null) {
          val files = IntentCompat.getParcelableArrayListExtra(data, "out_media_list", MediaFile::class.java)
          if (files != null) {
            for (file in files) {
              if (file.isVideo) {
                fragment.onVideoPicked(file.fileUriCompat)
                continue
              }
              fragment.onImagePicked(file.fileUriCompat)
            }
          }
        }
      }
    }

    @JvmStatic
    fun onMediaPreviewResult(fragment: ChatSupportFragment, activityResult: ActivityResult) {
      if (activityResult.resultCode == Activity.RESULT_OK) {
        val data = activityResult.data
        if (data != null) {
          val files = IntentCompat.getParcelableArrayListExtra(data, "out_media_list", MediaFile::class.java)
          if (files != null) {
            for (file in files) {
              if (file.isVideo) {
                fragment.onVideoPicked(file.fileUriCompat)
                continue
              }
              fragment.onImagePicked(file.fileUriCompat)
            }
          }
        }
      }
    }

    @JvmStatic
    fun updateConfBanner(fragment: ChatSupportFragment, value: Boolean?) {
      fragment.updateConfBanner()
    }

    @JvmStatic
    fun onCameraResult(fragment: ChatSupportFragment, activityResult: ActivityResult) {
      // RESULT_PICTURE sends the taken file as a photo and RESULT_VIDEO as a video. Any
      // other code, including RESULT_OK and RESULT_CANCELED, sends nothing. A missing
      // "taken_path" also sends nothing.
      if (activityResult.resultCode == JTCameraActivity.RESULT_PICTURE) {
        val data = activityResult.data
        if (data != null) {
          val path = data.getStringExtra("taken_path")
          if (path != null) {
            val uri: Uri? = Uri.fromFile(File(path))
            if (uri != null) {
              fragment.sendTakenPhoto(uri)
            }
          }
        }
      } else if (activityResult.resultCode == JTCameraActivity.RESULT_VIDEO) {
        val data = activityResult.data
        if (data != null) {
          val path = data.getStringExtra("taken_path")
          if (path != null) {
            val uri: Uri? = Uri.fromFile(File(path))
            if (uri != null) {
              fragment.sendTakenVideo(uri)
            }
          }
        }
      }
    }

    @JvmStatic
    fun onSelectionChanged(fragment: ChatSupportFragment, event: SelectionEvent) {
      if (event.isSelected) {
        fragment.selectItem(event.item)
      } else {
        fragment.deselectItem(event.item)
      }
    }

    /**
     * A group chat starts an audio group call (type 2); any other chat starts a voice call.
     */
    @JvmStatic
    fun startVoiceCall(fragment: ChatSupportFragment) {
      val trackFromPath = fragment.trackFromPath
      ChatTracker.trackCall(trackFromPath, fragment.person, "voiceCall")
      if (UidUtils.isGroup(fragment.person.uid)) {
        fragment.startGroupCall(2)
      } else {
        fragment.startVoiceCall()
      }
    }

    var savedUid: String? = null

    var savedText: String? = null

    var savedTime = 0L

    @JvmStatic
    fun isDownloadSucceeded(it: FileDownloader.Result): Boolean {
      return it.success
    }

    /**
     * A group chat starts a video group call (type 4); any other chat starts a video call.
     */
    @JvmStatic
    fun onVideoCallClick(fragment: ChatSupportFragment) {
      val trackFromPath = fragment.trackFromPath
      ChatTracker.trackClick(trackFromPath, fragment.person, "videoCall")
      if (UidUtils.isGroup(fragment.person.uid)) {
        fragment.startVideoGroupCall()
      } else {
        fragment.startVideoCall()
      }
    }

    @JvmStatic
    fun canSendTyping(fragment: ChatSupportFragment, it: InputTextChangedEvent): Boolean {
      // Only user chats announce typing.
      return UidUtils.isUserUid(fragment.person.uid)
    }

    /**
     * With more than one selected log the user picks delete here or for everyone, while a single
     * log is deleted for everyone at once; back then leaves selection mode.
     */
    @JvmStatic
    fun deleteSelectedLogs(fragment: ChatSupportFragment) {
      if (fragment.selectedCallLogs.size > 1) {
        fragment.confirmDeleteCallLogs { deleteAll ->
          val logs = fragment.selectedCallLogs.toTypedArray()
          fragment.deleteCallLogs(deleteAll, *logs) { fragment.onBackPressedSupport() }
        }
      } else {
        val logs = fragment.selectedCallLogs.toTypedArray()
        fragment.deleteCallLogs(true, *logs) { fragment.onBackPressedSupport() }
      }
    }

    @JvmStatic
    fun parseFileUrl(log: CallLog, it: FileDownloader.Result): ROFileUrl {
      return JsonUtils.fromJson(log.content, ROFileUrl::class.java)!!
    }

    @JvmStatic
    fun resetTypingIfCleared(fragment: ChatSupportFragment, event: InputTextChangedEvent): io.reactivex.rxjava3.core.ObservableSource<InputTextChangedEvent> {
      // Emptying the input after an announcement sends a typing value of "0" and restarts the
      // count. Example: after three announcements the count is 3, clearing sends "0" and sets it
      // to 0.
      return if (fragment.typingCount.get() > 0 && TextUtils.isEmpty(event.text)) {
        fragment.typingCount.set(0)
        StatusSender.setBuddyTransientStatus(fragment.person.uid, "typing", "0").map { _: Boolean -> event }
      } else {
        io.reactivex.rxjava3.core.Observable.just(event)
      }
    }

    @JvmStatic
    fun saveFile(fragment: ChatSupportFragment, log: CallLog, fileUrl: ROFileUrl): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
      val context = fragment.requireContext()
      val save = ImFileSaver.saveToLocal(
        context,
        FileUtils.getPathFromUri(fileUrl.localUriString),
        FileUrlHelper.getFileName(fileUrl),
        log.isMovie,
        log.uid
      )
      // Shows the loading dialog only when saving takes longer than 1.5 s
      val showLoading = io.reactivex.rxjava3.core.Observable.just(true).delay(1500L, TimeUnit.MILLISECONDS)
        .doOnNext { LoadingDialog.show(fragment, cancelable = true) }
      // firstElement takes the first result from save; the delayed branch never emits, so a save
      // done in under 1.5 s ends the stream before the dialog would show.
      return io.reactivex.rxjava3.core.Observable.merge(save, showLoading.flatMap { io.reactivex.rxjava3.core.Observable.empty<Boolean>() }).firstElement().toObservable()
        .doOnNext { success ->
          if (success) {
            ToastHelper.showWithIcon(R.string.save_success, R.drawable.ic_toast_success)
          } else {
            ToastHelper.show(R.string.save_failed)
          }
        }
        .compose(fragment.bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
        .doFinally { LoadingDialog.dismiss(fragment) }
    }

    @JvmStatic
    fun onRelationClick(fragment: ChatSupportFragment, view: View) {
      val person = fragment.person.setSource("Stranger").putUserInfoFromPath("im")
        .putUserInfoPreviousPage("chats")
      JTRelationDetailsSupportFragment.start(fragment, person)
    }

    @JvmStatic
    fun onLeaveRequested(fragment: ChatSupportFragment) {
      fragment.checkBeforeLeave { fragment.onBackPressedSupport() }
    }

    @JvmStatic
    fun removeOverlay(fragment: ChatSupportFragment, view: View, clicked: View) {
      fragment.binding.content.removeView(view)
    }

    @JvmStatic
    fun onProfileActionClick(fragment: ChatSupportFragment, view: View) {
      JTRelationDetailsSupportFragment.start(fragment, fragment.person)
    }

    @JvmStatic
    fun hasText(it: InputTextChangedEvent): Boolean {
      return !it.text.isNullOrBlank()
    }

    @JvmStatic
    fun handleChatItemEvent(fragment: ChatSupportFragment, event: ChatItemEvent?) {
      fragment.onChatItemEvent(event!!)
    }

    @JvmStatic
    fun onMoreOptions(fragment: ChatSupportFragment) {
      fragment.showMoreOptions()
    }

    // Typing is only announced after the user typed, or while an incoming call log is recent
    @JvmStatic
    fun shouldSendTyping(fragment: ChatSupportFragment, it: InputTextChangedEvent): Boolean {
      // Once typing has started, every change is announced; before that, the first incoming log in
      // the list must be under 10 s old or newer than the time the chat was entered. Example: the
      // chat is entered at 12:00:00 and an incoming log arrives at 12:00:30, so typing at 12:01 is
      // announced.
      var result = true
      if (!fragment.typingStarted) {
        val collection: RealmCollection<*> = fragment.adapter.data!!
        val log = collection.where().equalTo("incoming", true).findFirst() as CallLog?
        if (!(log != null && (ServerClock.currentTimeMillis() - log.time < 10000L || log.time > fragment.enterTime))) {
          result = false
        }
      }
      return result
    }

    @JvmStatic
    fun isGroupAvatarLongClick(fragment: ChatSupportFragment, it: AvatarClickEvent): Boolean {
      if (it.isLongClick) {
        if (UidUtils.isGroup(fragment.person.uid)) {
          if (fragment.person.isValidGroup) {
            return true
          }
        }
      }
      return false
    }

    @JvmStatic
    fun <T : Any> untilClosed(upstream: io.reactivex.rxjava3.core.Observable<T>): io.reactivex.rxjava3.core.ObservableSource<T> {
      // The stream ends when CloseEvent is posted on RxBus.
      return upstream.takeUntil(RxBus.toObservable(CloseEvent::class.java))
    }

    @JvmStatic
    fun openLocation(log: CallLog, fragment: ChatSupportFragment, it: Boolean) {
      // Missing coordinates come back from optDouble as NaN, and missing names as empty strings.
      val json = JSONObject(log.content)
      val data = JTIMLocationData(
        json.optString("name"), json.optString("address"),
        json.optDouble("latitude"), json.optDouble("longitude")
      )
      // Small screens with map support open the in-app location page; other devices open the
      // coordinates in an external map.
      if (!DeviceInfo.isLargeScreen() && MapSupport.isAvailable()) {
        val activity = fragment.requireActivity() as MainSupportActivity
        val navigator = activity.homeFragment
        val locationFragment = LocationDetailFragment()
        locationFragment.arguments = bundleOf("key_data" to data)
        navigator.start(locationFragment)
      } else {
        MapLauncher.open(fragment.requireContext(), data.latitude, data.longitude)
      }
    }

    @JvmStatic
    fun onTypingSent(fragment: ChatSupportFragment, event: InputTextChangedEvent) {
      // Counts the announcement and marks typing as started, so shouldSendTyping lets the next
      // changes through.
      fragment.typingCount.incrementAndGet()
      fragment.typingStarted = true
    }

    @JvmStatic
    fun onAvatarLongClick(fragment: ChatSupportFragment, event: AvatarClickEvent) {
      val trackFromPath = fragment.trackFromPath
      ChatTracker.trackClick(trackFromPath, fragment.person, "avatar")
      // A long press on an avatar mentions its sender and opens the keyboard.
      fragment.insertAtMember(event.message.senderUid)
      fragment.binding.bottomPanel.showKeyboard()
    }

    @JvmStatic
    fun openLiveLocation(fragment: ChatSupportFragment, it: Boolean) {
      // A tablet without the wide home layout routes to the live location page; a phone must get
      // the permission first and stops when it is not granted.
      if (DeviceInfo.isTablet() && !ProHelper.getInstance().isHomeLayoutW600dp(fragment.requireContext())) {
        PageRouter.open(fragment, MainSupportActivity.PAGE_LIVE_LOCATION)
      } else {
        if (!DeviceInfo.isTablet()) {
          val activity = fragment.requireActivity() as MainSupportActivity
          if (!ProHelper.getInstance().requestLiveLocationPermission(activity.homeFragment, 4)) {
            return
          }
        }
        val activity = fragment.requireActivity() as MainSupportActivity
        activity.homeFragment.start(JTLiveLocationSupportFragment())
      }
    }

    @JvmStatic
    fun sendTyping(fragment: ChatSupportFragment, it: InputTextChangedEvent): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
      // Every announcement carries the next number of the count.
      return StatusSender.setBuddyTransientStatus(fragment.person.uid, "typing", fragment.typingCount.incrementAndGet().toString())
    }

    @JvmField
    var currentChatUid: String? = null

    @JvmField
    var currentChatTime: Long = 0

    @JvmField
    var currentChatCount: Int = 0
  }
}

// The screen calls these CallLog extensions in plain form.
private fun isChatMessageLog(log: CallLog) = log.isChatMessageLog()

private fun isListableCallLog(log: CallLog) = log.isListableCallLog()

private fun isReactionStatusLog(log: CallLog) = log.isReactionStatusLog()

private fun isSpecialCallType(log: CallLog) = log.isSpecialCallType

private fun applyReplyField(log: CallLog, reply: CallLog) = log.applyReplyField(reply)

/** The message list and the input panel, under the names that the screen's code uses. */
private val FragmentSupportChatBinding.recyclerView get() = messageList

private val FragmentSupportChatBinding.bottomPanel get() = bottomActionPanel

/**
 * A log can be replied to exactly when it is a chat message log.
 */
private fun isReplyableLog(log: CallLog) = log.isChatMessageLog()

/** A log can be picked in selection mode when it is one that the list shows. */
private fun CallLog.canSelect() = isListableCallLog()

/** Photos, movies, voice messages and doodles are the media messages. */
private fun isMediaMessage(log: CallLog) = log.type == "Photo" || log.type == "Movie" || log.type == "Voice" || log.type == "Doodle"

/** A sticker of the VIP packs gets a one-time tip after it is sent. */
private fun isTipRequired(sticker: StickerItem) = "vip" == sticker.label

/** The message that a reaction log reacts to: its userData names that message's imdnId. */
private fun CallLog.getReactCallLog(): CallLog =
  MainRealmHolder.obtainMainRealm().where(CallLog::class.java)
    .equalTo("imdnId", JSONObject(userData).optString("imdnId")).findFirst()!!

/** A doodle's file is its drawing's JSON, which the suffix tells the receiver. */
private fun ROFileUrl.setDoodleInfoType() {
  // The suffix is set to "json".
  suffix = "json"
}
