package com.zenrimex.cyvabex.im

import android.graphics.PointF
import android.text.TextUtils
import android.view.View
import androidx.core.os.bundleOf
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.supportNavigator
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.location.JTIMLocationData
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment
import com.zenrimex.cyvabex.location.LocationDetailFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.JTConstraintLayout
import databinding.FragmentChatSupportBinding
import dialog.LoadingDialog
import file.FileUrlHelper
import account.EventBus as RxBus
import helpers.StatusSender
import io.realm.RealmCollection
import io.realm.RealmResults
import json.JsonParser as JsonUtils
import menu.ChatMenu
import message.AvatarClickEvent
import message.ChatAdapter
import message.ChatItemEvent
import message.InputTextChangedEvent
import org.json.JSONObject
import panel.InputCallback
import picker.FilePickListener
import res.R
import time.ServerTime as ServerClock
import track.ChatTracker
import util.DeviceInfo
import util.FileDownloader
import app.util2.FileUtils
import util.MapLauncher
import util.MapSupport
import util.PageRouter
import util.ProfileHelper
import util.ToastHelper
import app.util2.MtcUserUtils as UidUtils
import app.binding2.ViewBindingDelegate as FragmentBindingDelegate
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ChatSupportFragment : BaseLayoutFragment2(), BottomActionPanel.PanelListener, ChatMenu.Callback, ChatMenu.Listener,
    InputCallback, JTConstraintLayout.TouchEventListener, FilePickListener {
    private var guideView: View? = null
    private lateinit var person: Person
    private var callLogResults: RealmResults<CallLog>? = null
    private var messageResults: RealmResults<CallLog>? = null
    private var searchResults: RealmResults<CallLog>? = null
    private var scrollOffset = 0
    private var typingStarted = false
    private var isFirstLoad = false
    private var chatMenu: ChatMenu? = null
    private var touchPoint: PointF? = null
    private var disposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var isKeyboardShown = false
    private val binding: FragmentChatSupportBinding by FragmentBindingDelegate()
    private val adapter by lazy {
        // The lambda reads person, so the adapter must not be touched before person is assigned.
        // Being lazy, it also reads selectedCallLogs only after that field is initialised.
        val adapter = ChatAdapter(this, binding.recyclerView, person, selectedCallLogs)
        // Announces a conference call log that shows up in a group chat
        adapter.setOnItemRangeInsertedListener { positionStart, itemCount ->
            if (UidUtils.isGroup(person.uid)) {
                // Stops at the first "Conf" log, so one inserted range posts at most one event.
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
    private val selectedCallLogs = ArrayList<CallLog>()
    private var enterTime = 0L
    private val typingCount = AtomicInteger()

    class ItemClickEvent(val view: View, val position: Int)

    class ItemLongClickEvent(val view: View, val position: Int)

    class CallLogClickEvent(val view: View, val callLog: CallLog)

    class CloseEvent

    class ConferenceCallLogEvent

    companion object {
        /**
         * These fields live in the companion object, so every instance of the fragment shares
         * them.
         */
        var savedUid: String? = null
        var savedText: String? = null
        var savedTime = 0L
        var savedPosition = 0
        var savedOffset = 0

        @JvmStatic
        fun isDownloadSucceeded(it: FileDownloader.Result): Boolean {
            return it.success
        }

        @JvmStatic
        fun onVideoCallClick(fragment: ChatSupportFragment) {
            val trackFromPath = fragment.trackFromPath
            ChatTracker.trackClick(trackFromPath, fragment.person, "videoCall")
            if (UidUtils.isGroup(fragment.person.uid)) {
                fragment.startGroupVideoCall()
            } else {
                fragment.startVideoCall()
            }
        }

        @JvmStatic
        fun canSendTyping(fragment: ChatSupportFragment, it: InputTextChangedEvent): Boolean {
            // Typing status goes only to plain user uids, never to groups.
            return UidUtils.isUserUid(fragment.person.uid)
        }

        @JvmStatic
        fun handleItemLongClick(fragment: ChatSupportFragment, event: ItemLongClickEvent) {
            fragment.onItemLongClick(event.view, event.position)
        }

        @JvmStatic
        fun onClearCallLogsClick(fragment: ChatSupportFragment) {
            // With more than one selected log, the user chooses through a confirmation whether to
            // delete everywhere. A single log is deleted with deleteAll = true without asking.
            // Either way the page closes after deletion.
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
            // Throws NullPointerException when the content does not parse into an ROFileUrl.
            return JsonUtils.fromJson(log.content, ROFileUrl::class.java)!!
        }

        @JvmStatic
        fun resetTypingIfCleared(fragment: ChatSupportFragment, event: InputTextChangedEvent): io.reactivex.rxjava3.core.ObservableSource<InputTextChangedEvent> {
            // A reset is sent only if something was already counted and the text is now null or
            // empty. The counter goes back to 0 and the status "0" is sent. The same event is then
            // passed on once the send completes; in every other case it passes through unchanged.
            return if (fragment.typingCount.get() > 0 && TextUtils.isEmpty(event.text)) {
                fragment.typingCount.set(0)
                StatusSender.send(fragment.person.uid, "typing", "0").map { _: Boolean -> event }
            } else {
                io.reactivex.rxjava3.core.Observable.just(event)
            }
        }

        @JvmStatic
        fun handleItemClick(fragment: ChatSupportFragment, event: ItemClickEvent) {
            fragment.onItemClick(event.view, event.position)
        }

        @JvmStatic
        fun saveFile(fragment: ChatSupportFragment, log: CallLog, fileUrl: ROFileUrl): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
            val context = fragment.requireContext()
            val save = ImFileSaver.saveToLocal(
                context,
                FileUtils.getPathFromUri(fileUrl.localUriString),
                FileUrlHelper.getFileName(fileUrl),
                log.isVideo,
                log.uid
            )
            // Shows the loading dialog only when saving takes longer than 1.5 s
            val showLoading = io.reactivex.rxjava3.core.Observable.just(true).delay(1500L, TimeUnit.MILLISECONDS)
                .doOnNext { LoadingDialog.show(fragment, cancelable = true) }
            return io.reactivex.rxjava3.core.Observable.merge(save, showLoading.flatMap { io.reactivex.rxjava3.core.Observable.empty<Boolean>() }).firstElement().toObservable()
                .doOnNext { success ->
                    if (success) {
                        ToastHelper.showSuccess(R.string.save_success, R.drawable.ic_toast_success)
                    } else {
                        ToastHelper.showError(R.string.save_failed)
                    }
                }
                .compose(fragment.bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .doFinally { LoadingDialog.dismiss(fragment) }
        }

        @JvmStatic
        fun onRelationClick(fragment: ChatSupportFragment, view: View) {
            // Tags the person with source, entry and previous page before opening the relation
            // details.
            val person = fragment.person.putUserInfoSource("Stranger").putUserInfoEntry("im")
                .putUserInfoPreviousPage("chats")
            JTRelationDetailsSupportFragment.start(fragment, person)
        }

        @JvmStatic
        fun handleCallLogClick(fragment: ChatSupportFragment, event: CallLogClickEvent) {
            fragment.onCallLogClick(event.view, event.callLog)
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
            ProfileHelper.open(fragment.requireContext(), fragment.person.uid, "message")
        }

        @JvmStatic
        fun hasText(it: InputTextChangedEvent): Boolean {
            // Null, empty and whitespace-only text all count as no text.
            return !it.text.isNullOrBlank()
        }

        @JvmStatic
        fun handleChatItemEvent(fragment: ChatSupportFragment, event: ChatItemEvent?) {
            // Throws NullPointerException on a null event.
            fragment.onChatItemEvent(event!!)
        }

        @JvmStatic
        fun onMoreOptions(fragment: ChatSupportFragment) {
            fragment.showMoreOptions()
        }

        // Typing is only announced after the user typed, or while an incoming call log is recent
        @JvmStatic
        fun shouldSendTyping(fragment: ChatSupportFragment, it: InputTextChangedEvent): Boolean {
            var result = true
            if (!fragment.typingStarted) {
                // Throws if the adapter has no data yet.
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
            // True only for a long click in a group chat whose person is marked as a group member.
            if (it.isLongClick) {
                if (UidUtils.isGroup(fragment.person.uid)) {
                    if (fragment.person.isGroupMember) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun <T> untilClosed(upstream: io.reactivex.rxjava3.core.Observable<T>): io.reactivex.rxjava3.core.ObservableSource<T> {
            return upstream.takeUntil(RxBus.toObservable(CloseEvent::class.java))
        }

        @JvmStatic
        fun openLocation(log: CallLog, fragment: ChatSupportFragment, it: Boolean) {
            // Invalid JSON throws JSONException. Missing keys give "" for name and address and NaN
            // for the coordinates.
            val json = JSONObject(log.content)
            val data = JTIMLocationData(
                json.optString("name"), json.optString("address"),
                json.optDouble("latitude"), json.optDouble("longitude")
            )
            // Small screens with map support push the in-app detail page onto the home navigator.
            // All others hand the coordinates to an external map.
            if (!DeviceInfo.isLargeScreen() && MapSupport.isAvailable()) {
                // Throws ClassCastException when the host activity is not MainSupportActivity.
                val activity = fragment.requireActivity() as MainSupportActivity
                val navigator = activity.homeFragment.supportNavigator()
                val locationFragment = LocationDetailFragment()
                locationFragment.arguments = bundleOf("key_data" to data)
                navigator.start(locationFragment)
            } else {
                MapLauncher.open(fragment.requireContext(), data.latitude, data.longitude)
            }
        }

        @JvmStatic
        fun onTypingSent(fragment: ChatSupportFragment, event: InputTextChangedEvent) {
            // Setting typingStarted lets shouldSendTyping pass from now on, whatever the incoming
            // logs are.
            fragment.typingCount.incrementAndGet()
            fragment.typingStarted = true
        }

        @JvmStatic
        fun onAvatarLongClick(fragment: ChatSupportFragment, event: AvatarClickEvent) {
            val trackFromPath = fragment.trackFromPath
            ChatTracker.trackClick(trackFromPath, fragment.person, "avatar")
            fragment.insertMention(event.message.senderUid)
            fragment.binding.bottomPanel.showKeyboard()
        }

        @JvmStatic
        fun openLiveLocation(fragment: ChatSupportFragment, it: Boolean) {
            // Tablets without the w600dp home layout open the page through the router. All other
            // devices push the fragment onto the home navigator.
            if (DeviceInfo.isTablet() && !ProHelper.getInstance().isHomeLayoutW600dp(fragment.requireContext())) {
                PageRouter.open(fragment, MainSupportActivity.PAGE_LIVE_LOCATION)
            } else {
                if (!DeviceInfo.isTablet()) {
                    val activity = fragment.requireActivity() as MainSupportActivity
                    // Phones must pass the permission check (request code 4) first; when it
                    // returns false nothing opens.
                    if (!ProHelper.getInstance().requestLiveLocationPermission(activity.homeFragment, 4)) {
                        return
                    }
                }
                val activity = fragment.requireActivity() as MainSupportActivity
                activity.homeFragment.supportNavigator().start(JTLiveLocationSupportFragment())
            }
        }

        @JvmStatic
        fun sendTyping(fragment: ChatSupportFragment, it: InputTextChangedEvent): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
            // The counter is incremented before sending, so a counter at 0 sends "1". Each send
            // carries a higher value until a reset.
            return StatusSender.send(fragment.person.uid, "typing", fragment.typingCount.incrementAndGet().toString())
        }
    }
}
