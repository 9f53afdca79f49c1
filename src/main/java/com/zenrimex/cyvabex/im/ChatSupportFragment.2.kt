package com.zenrimex.cyvabex.im

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.IntentCompat
import calls.CallStarter
import com.zenrimex.cyvabex.base.BaseTrackFragment
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.ui.camera.JTCameraActivity
import com.zenrimex.cyvabex.view.JTConstraintLayout
import databinding.FragmentChatSupportBinding
import app.binding2.ViewBindingDelegate
import io.reactivex.rxjava3.disposables.Disposable
import helper.MessageHelper
import io.realm.RealmResults
import java.io.File
import media.MediaSendListener
import app.mention.AtTriggerListener
import app.mention.MentionWatcher
import app.friend2.friendDisplayName
import picker.PickResult
import popup.ChatPopup
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import rxutil.ConfRequests
import account.Schedulers as RxSchedulers
import account.NetworkTransformers as RxTransformers
import support.SelectionEvent
import support.SupportMenuHelper
import tracking.ChatTracker
import util.PermissionRequester
import app.util2.MtcUserUtils as UidUtils

/**
 * Chat screen fragment that listens to the bottom panel, messages, mentions, touches and media
 * sends; the companion helpers take the fragment as an explicit argument.
 */
class ChatSupportFragment : BaseTrackFragment(), BottomActionPanel.PanelListener, MessageHelper.Listener,
    MessageHelper.Callback, AtTriggerListener, JTConstraintLayout.TouchEventListener, MediaSendListener {

    lateinit var mediaPickerLauncher: ActivityResultLauncher<Intent>
    lateinit var mediaPreviewLauncher: ActivityResultLauncher<Intent>
    lateinit var takeCameraLauncher: ActivityResultLauncher<Intent>
    var popup: ChatPopup? = null
    lateinit var person: Person
    var friendResults: RealmResults<*>? = null
    var callLogResults: RealmResults<*>? = null
    var confQuery: ConfQuery? = null
    var isLoading = false
    var atTextWatcher: MentionWatcher? = null
    var messageHelper: MessageHelper? = null
    var disposable: Disposable? = null
    var isEditing = false
    val binding: FragmentChatSupportBinding by ViewBindingDelegate()
    lateinit var adapterLazy: Lazy<*>
    lateinit var toolbarLazy: Lazy<*>
    lateinit var avatarLazy: Lazy<*>
    var lastUpdateTime = 0L
    lateinit var statusLazy: Lazy<*>
    lateinit var scrollRunnable: Runnable
    val messageList: MutableList<Any> = ArrayList()
    val badgeIds = ArrayList<Any>()

    class ItemClickEvent(val view: View, val position: Int)

    class ItemLongClickEvent(val view: View, val position: Int)

    class CallLogClickEvent(val view: View, val callLog: CallLog)

    class ConferenceDetected(val uid: String?)

    class ReloadEvent

    class GroupCheckEvent

    /**
     * These fields live in the companion, so every instance of this fragment shares them.
     */
    companion object {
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
            // A null index throws here instead of skipping the refresh.
            fragment.adapter.notifyItemChanged(index!!)
        }

        @JvmStatic
        fun isGranted(result: PermissionRequester.Result): Boolean {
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

        @JvmStatic
        fun checkGroupConference(fragment: ChatSupportFragment, event: GroupCheckEvent): ObservableSource<Boolean> {
            // The conference query runs only for a group uid whose person is also marked
            // group-valid. Any other chat clears confQuery.
            val isValidGroup = UidUtils.isGroup(fragment.person.uid) && fragment.person.isGroupValid
            return Observable.just(isValidGroup)
                .flatMap { queryGroupConference(fragment, it) }
                .doOnNext { updateConfBanner(fragment, it) }
        }

        @JvmStatic
        fun openCamera(fragment: ChatSupportFragment, result: PermissionRequester.Result) {
            val activity = fragment.requireActivity()
            JTCameraActivity.start(activity, fragment.takeCameraLauncher)
        }

        @JvmStatic
        fun queryGroupConference(fragment: ChatSupportFragment, isValidGroup: Boolean): ObservableSource<Boolean> {
            return if (!isValidGroup) {
                Observable.just(false).observeOn(RxSchedulers.background())
                    .doOnNext { clearConfQuery(fragment, it) }
            } else {
                // On success the query result is stored and mapped to true. On error
                // onConfQueryError clears confQuery, so a failed query leaves no earlier result
                // behind.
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
            // The callback gets true only for the exact state 12. Null and every other value give
            // false.
            callback(state != null && state == 12)
        }

        @JvmStatic
        fun clearConfQuery(fragment: ChatSupportFragment, value: Boolean?) {
            fragment.confQuery = null
        }

        @JvmStatic
        fun isTrue(value: Boolean): Boolean {
            return value
        }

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
            return ConfRequests.queryByGroup(fragment.person.uid)
        }

        @JvmStatic
        fun startCall(fragment: ChatSupportFragment, uid: String?, value: Boolean): ObservableSource<*> {
            // A null uid throws before any call is started.
            return CallStarter(fragment).start(uid!!)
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
            // This needs atTextWatcher to be set and at least one picked item whose first entry is
            // a Person. Otherwise it throws.
            fragment.atTextWatcher!!.addMention(result.selected[0] as Person, -1)
        }

        // Copies the changed friend fields into the chat person and refreshes the affected views.
        @JvmStatic
        fun syncFriend(fragment: ChatSupportFragment, results: RealmResults<*>) {
            // A null friend leaves the person and all views untouched.
            val friend = results.first(null) as ServerFriend?
            if (friend != null) {
                // Each field is compared before it is copied, so a view refreshes only when its
                // own data changed.
                if (fragment.person.name != friendDisplayName(friend)) {
                    fragment.person.name = friendDisplayName(friend)
                    val remark = friend.remark
                    // The person is passed to the title only when the friend has no remark,
                    // meaning a null or blank one.
                    fragment.updateTitle(true, if (remark.isNullOrBlank()) fragment.person else null)
                }
                if (fragment.person.friendStatus != friend.friendStatus) {
                    fragment.person.friendStatus = friend.friendStatus
                    fragment.updateFriendStatusView()
                }
                // The change test uses isBlocked, but the copy uses blockType. A blockType change
                // that keeps isBlocked the same is not copied.
                if (fragment.person.isBlocked != friend.isBlocked) {
                    fragment.person.setBlockType(friend.blockType)
                    fragment.updateBlockView()
                }
                // The avatar, thumbnail and status code are copied without refreshing any view.
                if (fragment.person.avatarUrl != friend.avatarUrl) {
                    fragment.person.avatarUrl = friend.avatarUrl
                }
                if (fragment.person.thumbnailUrl != friend.thumbnailUrl) {
                    fragment.person.thumbnailUrl = friend.thumbnailUrl
                }
                if (fragment.person.remark != friend.remark) {
                    fragment.person.remark = friend.remark
                    // A remark change redraws every message row, not only the title.
                    fragment.adapter.notifyDataSetChanged()
                    fragment.updateTitle(false, fragment.person)
                }
                // The three profile fields are copied together when any one of them differs.
                if (fragment.person.profileFlag != friend.profileFlag
                    || fragment.person.profileType != friend.profileType
                    || fragment.person.profileLevel != friend.profileLevel
                ) {
                    fragment.person.profileFlag = friend.profileFlag
                    fragment.person.profileType = friend.profileType
                    fragment.person.profileLevel = friend.profileLevel
                    fragment.updateTitle(true, null)
                }
                if (fragment.person.statusCode != friend.statusCode) {
                    fragment.person.statusCode = friend.statusCode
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

        @JvmStatic
        fun onMediaPickerResult(fragment: ChatSupportFragment, activityResult: ActivityResult) {
            // Only RESULT_OK with a non-null media list sends anything. Files go out in list
            // order, videos as videos and everything else as images. An empty list sends nothing.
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
            // This is handled the same way as the media picker result, using the same
            // "out_media_list" extra.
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
            // Result code 101 sends the taken file as a photo and 102 sends it as a video. Any
            // other code, including RESULT_OK and RESULT_CANCELED, sends nothing. A missing
            // "taken_path" also sends nothing.
            if (activityResult.resultCode == 101) {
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
            } else if (activityResult.resultCode == 102) {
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

        @JvmStatic
        fun startVoiceCall(fragment: ChatSupportFragment) {
            // The call is tracked before the branch, so group calls and single calls are both
            // recorded as "voiceCall".
            val trackFromPath = fragment.trackFromPath
            ChatTracker.trackCall(trackFromPath, fragment.person, "voiceCall")
            if (UidUtils.isGroup(fragment.person.uid)) {
                fragment.startGroupCall()
            } else {
                fragment.startSingleCall()
            }
        }
    }
}
