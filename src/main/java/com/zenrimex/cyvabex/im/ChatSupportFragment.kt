package com.zenrimex.cyvabex.im

import android.graphics.PointF
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import api.GroupApi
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
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChatBinding
import dbtask.DbTaskRunner
import dialog.WaitingDialog
import emoji.EmojiPanel
import emoji.EmojiPickListener
import event.SendStateEvent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposable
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
import popup.PopupController
import record.MessageRecordStore
import time.ServerTime
import transaction.RealmTransactionScope
import util.Connectivity
import util.PersonUris
import util.SnackbarHelper
import viewer.ViewerController

class ChatSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_chat), BottomActionPanel.PanelListener,
  InputPanelController.Listener, InputPanelController.Callback, EmojiPickListener,
  JTConstraintLayout.TouchEventListener, FilePickListener {

  class ViewPositionEvent(val view: View, val position: Int)

  class ViewPositionLongEvent(val view: View, val position: Int)

  class CallLogViewEvent(val view: View, val callLog: CallLog)

  class ChatStateEvent

  class GroupJoinedEvent

  var pickLauncher: ActivityResultLauncher<*>? = null
  var captureLauncher: ActivityResultLauncher<*>? = null
  var documentLauncher: ActivityResultLauncher<*>? = null
  var anchorView: View? = null
  var isAnchorShown: Boolean = false
  var footerView: View? = null

  /**
   * Waiting dialog
   */
  var waitingDialog: WaitingDialog? = null
  lateinit var person: Person
  var callLogResults: RealmResults<*>? = null
  var groupResults: RealmResults<*>? = null
  var buddyResults: RealmResults<*>? = null
  var pendingPosition: Int = 0
  var lastInput: String? = null
  var confQuery: ConfQuery? = null
  var hasLoaded: Boolean = false
  var buddyStatusOn: Boolean = false

  /** Keyboard and emoji handling */
  var emojiPanel: EmojiPanel? = null
  var panelController: InputPanelController? = null
  var touchPoint: PointF? = null
  var loadDisposable: Disposable? = null
  var isSelectionMode: Boolean = false

  val binding: FragmentSupportChatBinding by FragmentBindingProperty()
  /**
   * Each lazy listener, view or helper is created on first access and then reused for the life of
   * the fragment.
   */
  val groupListener by lazy { createGroupListener(this) }
  val callLogsListener by lazy { createCallLogsListener(this) }
  val headerView by lazy { createHeaderView(this) }
  val chatCallback by lazy { createChatCallback(this) }
  val pickMode by lazy { resolvePickMode(this) }
  val selectedLogs: ArrayList<CallLog> = ArrayList()
  /**
   * Taken from server time when the fragment object is created, not when it is shown.
   */
  var enterTime: Long = ServerTime.now()
  val requestCounter: AtomicInteger = AtomicInteger()
  val menuHelper by lazy { createMenuHelper(this) }
  val refreshRunnable: Runnable = Runnable { runRefresh(this) }
  val pendingLogs: MutableList<Any?> = ArrayList()
  val listHelper: ChatListHelper = ChatListHelper()
  val extraItems: ArrayList<Any?> = ArrayList()

  /**
   * These fields are static, so every instance of this fragment shares them.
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

    @JvmStatic
    fun showOverlaySide(log: CallLog, view: JTChatOverlayView, it: View) {
      if (log.isSentByMe()) {
        view.showOutgoingInfo(true)
      } else {
        view.showIncomingInfo(true)
      }
      view.setInfoVisible(true)
    }

    @JvmStatic
    fun onBuddyStatusReceived(fragment: ChatSupportFragment, info: MtcBuddyStatusInfo) {
      val value = info.value
      // Any value except null, blank or "0" turns buddy status on, for example "1" or "on".
      fragment.buddyStatusOn = !value.isNullOrBlank() && info.value != "0"
    }

    @JvmStatic
    fun hasSinglePending(fragment: ChatSupportFragment, it: SendStateEvent): Boolean {
      // True only when exactly one log is queued; zero or several give false.
      return fragment.pendingLogs.size == 1
    }

    @JvmStatic
    fun onLogMenuSelected(fragment: ChatSupportFragment, log: CallLog, index: Int?) {
      fragment.onLogMenuItem(log, index!!)
    }

    @JvmStatic
    fun updateRecordContent(id: String, content: String, realm: Realm?) {
      // realm must not be null; a missing record is ignored.
      val record = MessageRecordStore.find(realm!!, id)
      if (record != null) {
        // Encoding to UTF-8 and decoding again gives back the same text, except that an unpaired
        // surrogate comes back as '?'.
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
      // The log's current index and the given position may differ if the list has shifted, so both
      // rows are redrawn.
      val list = fragment.chatAdapter().items()!!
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
      // Loading stays disabled from subscription until onLoadFinished turns it back on.
      fragment.chatAdapter().setLoadEnabled(false)
    }

    @JvmStatic
    fun onLogObjectChanged(viewerRef: Ref.ObjectRef<ViewerController>, log: CallLog?, changeSet: ObjectChangeSet?) {
      // A recalled message closes the viewer that is showing it.
      if (CallLogHelper.isRecalled(log!!)) {
        viewerRef.element.close()
      }
    }

    @JvmStatic
    fun requestParentalControlIfNeeded(fragment: ChatSupportFragment, it: Boolean): ObservableSource<Boolean> {
      // Parental control is only asked for when the flag is true; otherwise false is emitted at
      // once.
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
    fun onTitleClick(fragment: ChatSupportFragment, view: View) {
      if (!fragment.isSelectionMode) {
        if (PersonUris.isGroup(fragment.person.uri())) {
          if (!fragment.person.isValidGroup()) {
            return
          }
        }
        JTRelationDetailsSupportFragment.start(fragment, fragment.person)
      }
    }

    @JvmStatic
    fun onPendingConfirmed(fragment: ChatSupportFragment, confirmed: Boolean) {
      // Declining drops every queued log; accepting leaves the list alone.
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

    @JvmStatic
    fun resendPending(fragment: ChatSupportFragment, confirmed: Boolean) {
      // The batch is copied and the shared list cleared before the task runs, so logs queued later
      // are not part of this send.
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
      // Together with onCheckChanged this keeps selectedLogs free of duplicates and stops a remove
      // for a log that was never selected.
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

    @JvmStatic
    fun onGroupResultsChanged(
      fragment: ChatSupportFragment,
      results: RealmResults<ServerGroup>,
      changeSet: OrderedCollectionChangeSet,
    ) {
      val group = results.first(null)
      val isInitial = changeSet.state == OrderedCollectionChangeSet.State.INITIAL
      // Sync from the server on the first load, or when a group appears for a chat not yet marked as group
      if (Connectivity.isOnline() && (isInitial || (!fragment.person.isValidGroup() && group != null))) {
        // A known group has its details and members refreshed, and the members request carries the
        // stored version; with no group the whole group list is requested instead.
        if (group != null) {
          GroupApi.refreshGroup(group.groupId()).subscribe()
          GroupApi.refreshMembers(group.groupId(), group.version()).subscribe()
        } else {
          GroupApi.refreshGroups(-1L).subscribe()
        }
      }
      // Read before setValidGroup so the join event below fires only when the chat changes from
      // not being a valid group to being one.
      val wasValidGroup = fragment.person.isValidGroup()
      fragment.person.setValidGroup(group != null)
      fragment.binding.bottomActionPanel.isEnabled = group != null
      if (group != null) {
        fragment.person.setDisplayName(group.name())
      } else {
        fragment.binding.bottomActionPanel.showDisabled(true)
        if (fragment.menuHelper.isShowing()) {
          fragment.menuHelper.dismiss(true)
        }
      }
      // Once the group is gone the header still needs a group, so a placeholder is built from the
      // chat's own uri and display name.
      val headerGroup = group ?: ServerGroup().apply {
        setUri(fragment.person.uri())
        setName(fragment.person.displayName())
      }
      fragment.refreshHeader(true, headerGroup)
      fragment.invalidateOptionsMenuSupport()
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

    @JvmStatic
    fun onCheckChanged(fragment: ChatSupportFragment, event: CallLogCheckEvent) {
      // The options menu is rebuilt only when the selection goes from empty to one item or from
      // one item to empty; the header is refreshed on every change.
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

    @JvmStatic
    fun applySaveState(z: Boolean, logs: Array<CallLog>, fragment: ChatSupportFragment, scope: RealmTransactionScope) {
      // Saving goes one log at a time, while unsaving passes all logs in a single call; the
      // snackbar appears either way.
      if (z) {
        for (log in logs) {
          SavedCallLogs.save(scope.realm(), log)
        }
      } else {
        SavedCallLogs.unsave(scope.realm(), *logs)
      }
      SnackbarHelper.show(fragment.binding.chatLayout.listContainer, R.string.chat_logs_updated)
    }

    @JvmStatic
    fun indexOfUpdatedLog(fragment: ChatSupportFragment, it: CallLogUpdateEvent): Int {
      val list = fragment.chatAdapter().items()!!
      return list.indexOf(it.callLog)
    }

    @JvmStatic
    fun invokeAction(action: () -> Unit, view: View) {
      action()
    }

    @JvmStatic
    fun removeSelected(fragment: ChatSupportFragment, confirmed: Boolean) {
      // The selected logs are deleted by their log ids; the confirmed flag does not change what is
      // removed.
      val ids = ArrayList<Int>()
      for (log in fragment.selectedLogs) {
        ids.add(log.logId())
      }
      CallLogStore.remove(*ids.toIntArray())
    }

    @JvmStatic
    fun resolvePickMode(fragment: ChatSupportFragment): Int {
      // 1 when the host activity is ChatHistoryPickSupportActivity, otherwise 0; as it is lazy,
      // the value is fixed on first access, so the fragment must be attached by then.
      return if (fragment.activity is ChatHistoryPickSupportActivity) 1 else 0
    }

    @JvmStatic
    fun onReloadSubscribed(fragment: ChatSupportFragment, disposable: Disposable) {
      // Same as onLoadSubscribed: blocks a second load while a reload is running.
      fragment.chatAdapter().setLoadEnabled(false)
    }
  }
}
