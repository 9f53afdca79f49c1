/*
 * Lets the user pick a chat background for one person from three sources: a wallpaper list, a
 * gallery photo or a camera shot. The person comes lazily from the "arg_person" argument and keys
 * every analytics call and the saved setting. Throttled clicks open either the wallpaper fragment
 * or, after a granted permission, the picker or camera activity. onActivityResult then maps the
 * request code to a source label, tracks cancel or ok, saves the image URI string through
 * MessageChatUtil and pops back to ChatSupportFragment.
 */
package chatbackground

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf

import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.ui.camera.JTCameraActivity
import com.cyvabex.databinding.FragmentSupportChatBackgroundBinding

import app.analytics.events.ImEvents
import app.analytics.events.ImEvents as ImTracker
import app.binding2.ViewBindingDelegate
import app.group2.MessageChatUtil
import app.lifecycle.LifecycleEvent
import app.message.MainRealmHolder
import app.res.ResourceIds2
import app.ui.wallpaper.ChooseWallpaperSupportFragment
import util.PermissionHelper
import app.util2.setListItemBottomBackground
import app.util2.setListItemSingleBackground
import app.util2.setListItemTopBackground

import account.ViewClickObservables

import java.io.File

class ChatBackgroundFragment: BaseLayoutFragment2(ResourceIds2.chatBackgroundLayout) {

    private val binding: FragmentSupportChatBackgroundBinding by ViewBindingDelegate()

    /**
     * First read in onCreate, so a missing argument bundle or a missing "arg_person" entry fails
     * as soon as the fragment is created.
     */
    private val person: Person by lazy {
        loadPerson()
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getClassName(): String {
        return "JTChatBackgroundSupportFragment"
    }

    override fun getTrackFrom(): String {
        return "backgroundCategory"
    }

    /**
     * Receives results from both the media picker and the camera; request codes are compared with
     * the companion constants.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The same label fills both source and sourceType in the tracking calls below.
        val source = when (requestCode) {
            REQUEST_CODE_PICK_MEDIA -> "photo"
            REQUEST_CODE_CAMERA -> "camera"
            else -> "none"
        }

        // 101 is accepted as a successful result as well
        if (resultCode != Activity.RESULT_OK && resultCode != 101) {
            // Any other result code counts as a cancel and returns before saving, so the stored
            // background stays unchanged.
            ImTracker.trackImBackgroundResult(contactKind = ImEvents.person2value(person), source = source, sourceType = source, result = "cancel")
            return
        }

        val imageSource = when (requestCode) {
            // data!! throws if a successful result comes back without an intent.
            REQUEST_CODE_PICK_MEDIA -> data!!.getParcelableExtra<MediaFile>("out_media")?.let { it.getUri().toString() }
            REQUEST_CODE_CAMERA -> data!!.getStringExtra("taken_path")?.let {
                if (it.isBlank()) {
                    null
                } else {
                    Uri.fromFile(File(it)).toString()
                }
            }
            else -> null
        }.let { if (it.isNullOrBlank()) "" else it }

        // "ok" is tracked even when imageSource ended up as "".
        ImTracker.trackImBackgroundResult(contactKind = ImEvents.person2value(person), source = source, sourceType = source, result = "ok")

        // The background is stored per person uid.
        MessageChatUtil.saveMessageChat(requireContext(), person.getUid(), imageSource)

        popTo(ChatSupportFragment::class.java, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tracks the page once per fragment creation; this is also the first access to person.
        ImTracker.trackImBackgroundPage(ImEvents.person2value(person))
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Throttling drops rapid repeat taps, and binding to DESTROY_VIEW ends these subscriptions
        // with the view, so a recreated view subscribes afresh without doubling clicks.
        ViewClickObservables.throttledClicks(binding.tvChooseWallpaper)
            .doOnNext {
                openWallpaperPicker(it)
            }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()

        // The wallpaper row stands alone, while the photo (top) and camera (bottom) rows form a
        // two-row group.
        binding.tvChooseWallpaper.setListItemSingleBackground()

        ViewClickObservables.throttledClicks(binding.tvChoosePhoto)
            .doOnNext { onChoosePhotoClicked(it) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
        binding.tvChoosePhoto.setListItemTopBackground()

        ViewClickObservables.throttledClicks(binding.tvTakePhoto)
            .doOnNext { onTakePhotoClicked(it) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
        binding.tvTakePhoto.setListItemBottomBackground()
    }

    private fun openWallpaperPicker(it: View?) {
        ImTracker.trackImBackgroundAction(contactKind = ImEvents.person2value(person), action = "wallpaper")
        // first(null) gives null when no chat record exists for this uid, so no current background
        // is passed to the wallpaper list.
        val messageChat = MessageChatUtil.queryMessageChat(MainRealmHolder.obtainMainRealm(), person.getUid()).first(null)
        start(ChooseWallpaperSupportFragment().apply {
            arguments = bundleOf(
                "arg_person" to person,
                "extra_current_resource_large_name" to messageChat?.getBackground()
            )
        })
    }

    private fun onTakePhotoClicked(it: View?) {
        requestCameraPermission()
    }

    private fun requestCameraPermission() {
        // Only granted states reach launchCamera; a denial simply does nothing.
        PermissionHelper.requestCamera(this).filter { it.granted }
            .doOnNext { launchCamera(it) }
            .subscribe()

    }

    private fun requestPhotoPermission() {
        PermissionHelper.requestPhotos(this).filter { it.granted }
            .doOnNext { launchPhotoPicker(it) }
            .subscribe()
    }

    private fun launchCamera(it: PermissionHelper.PermissionState) {
        // The action is tracked only after permission is granted, not on the tap itself.
        ImTracker.trackImBackgroundAction(contactKind = ImEvents.person2value(person), action = "camera")
        JTCameraActivity.start(this, 1, true, false, 2)
    }

    private fun launchPhotoPicker(it: PermissionHelper.PermissionState) {
        ImTracker.trackImBackgroundAction(contactKind = ImEvents.person2value(person), action = "photo")
        MediaPickActivity.startPickFragment(this, 1, 1, false, false, true, false, null, 1, true)
    }

    private fun onChoosePhotoClicked(it: View?) {
        requestPhotoPermission()
    }

    private fun loadPerson(): Person {
        // Throws if the argument is absent or not a Person.
        return BundleCompat.getParcelable(requireArguments(), "arg_person", Person::class.java)!!
    }

    companion object {
        /**
         * These values are matched in onActivityResult to tell the picker result from the camera
         * result.
         */
        private const val REQUEST_CODE_PICK_MEDIA = 1
        private const val REQUEST_CODE_CAMERA = 2
    }

}
