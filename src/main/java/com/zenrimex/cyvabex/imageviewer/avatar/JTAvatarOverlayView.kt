/*
 * Shows a full-screen avatar overlay whose toolbar edit action opens a choice sheet. The sheet can
 * save the current large avatar image to the media store or, when photo editing is allowed, let
 * the user pick and crop a new image and upload it. Both flows are RxJava chains that cast the
 * context to FragmentActivity, show a message on success or failure, swallow errors, and are
 * disposed with this view through AutoDisposeHelper. A finished upload reports the new avatar URL
 * through onUpdateAvatar.
 */
package com.zenrimex.cyvabex.imageviewer.avatar

import account.ActivityResultSource
import account.Schedulers
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import app.dialog2.SingleChoiceDialogs
import app.group.AvatarUploader
import app.image.GlideHelper
import app.lifecycle.AutoDisposeHelper
import app.media2.MediaFiles
import app.oss.normalizeUrl
import app.res.R
import app.util2.AvatarCropSize
import app.util2.MessageUtils
import util.PermissionHelper
import avatar.AvatarImage
import com.zenrimex.cyvabex.avatar.ImageCropActivity
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.friend.ServerFriend
import io.reactivex.rxjava3.core.Observable
import recyclerview.insets.applyPaddingDefaults
import java.io.File

/**
 * avatarFile is read with !! when saving, so it must be set before the save option runs; a null
 * onUpdateAvatar means an upload result goes nowhere.
 */
class JTAvatarOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var avatarFile: AvatarImage? = null,
    val canEditPhoto: Boolean = false,
    val onUpdateAvatar: ((AvatarImage) -> Unit)? = null
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Lazy so the lookup runs after init has inflated the layout, and only once.
     */
    private val loadingViewLazy = lazy { findViewById<View>(R.id.loading_view) }

    init {
        // Inflating with this view as root is what lets the findViewById calls below find the
        // toolbar and loading view.
        inflate(context, R.layout.jt_view_avatar_overlay, this)
        findViewById<Toolbar>(R.id.toolbar).apply {
            applyPaddingDefaults(bottom = false)
            // The listener returns true to mark the click as handled.
            menu.add(0, 1, 0, context.getString(R.string.edit_photo)).apply {
                setIcon(ContextCompat.getDrawable(context, R.drawable.ico_member_edit))
            }.setOnMenuItemClickListener {
                showAvatarOptions()
                true
            }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    /**
     * Option 0 (save) is always offered and option 1 (choose photo) only when canEditPhoto is
     * true, so a read-only overlay shows a single choice.
     */
    fun showAvatarOptions(): Boolean {
        val data = arrayListOf(
            BaseQuickSingleChoiceData(0, context.getString(R.string.save))
        ).apply {
            if (canEditPhoto) {
                add(BaseQuickSingleChoiceData(1, context.getString(R.string.choose_photo)))
            }
        }
        SingleChoiceDialogs.factory.createForActivity(context as FragmentActivity, data)
            .doOnNext {
                // Option 0 saves the current avatar, any other option picks and uploads a new one
                when (it) {
                    0 -> chooseAvatarPhoto()
                    else -> pickAvatarFromMedia()
                }
            }.subscribe()
        return true
    }

    fun chooseAvatarPhoto() {
        // A denied permission is filtered out, so the chain just completes with no message.
        PermissionHelper.factory.requestWriteStorageOnActivity(context as FragmentActivity).filter { it.granted }
            .observeOn(Schedulers.factory.io2)
            .map {
                // submit().get() blocks until Glide has the file, which is why observeOn(io2)
                // comes first; the result is the path of Glide's downloaded copy.
                val pathList = GlideHelper.withContext(context).downloadOnly().load(avatarFile!!.avatarLarge.normalizeUrl()).onlyRetrieveFromCache(false).submit().get().path
                pathList
            }
            .doOnNext { path ->
                val srcFile = File(path)
                // The copy goes to a new unique path, leaving the downloaded source file in place.
                val dstFilePath = MediaFiles.createUniqueFilePath(path, true)
                MediaFiles.copyFileToMediaStore(srcFile, File(dstFilePath))
            }.observeOn(Schedulers.factory.mainThread2)
            .doOnNext {
                // Runs on the main thread because of the observeOn just above.
                MessageUtils.showMessage(
                    R.string.photo_saved_success,
                    R.drawable.ico_done_circle
                )
            }
            .doOnError {
                // After this message, onErrorResumeWith drops the error, so subscribe() without an
                // error handler does not crash.
                MessageUtils.showErrorMessage(R.string.save_origin_photo_fail)
            }
            .onErrorResumeWith(Observable.empty())
            .compose(AutoDisposeHelper.autoDispose(this))
            .subscribe()
    }


    fun pickAvatarFromMedia() {
        val activity = context as FragmentActivity
        // The same crop size is used for width and height, so the picked image is cropped square.
        Observable.just(AvatarCropSize.of(context))
            .flatMap { photoSize ->
                ActivityResultSource.factory.create(
                    activity.supportFragmentManager,
                    MediaPickActivity.getLaunchIntent(
                        activity, 1, true,
                        true, false, true,
                        ImageCropActivity.CropParams().withWidth(photoSize).withHeight(photoSize),
                        1, false, 300000L, 9
                    )
                )
            }
            .filter { it.resultCode == Activity.RESULT_OK }
            .map { result ->
                val media = IntentCompat.getParcelableExtra(result.data!!, "out_media", MediaFile::class.java)!!
                // A missing data intent or out_media extra throws here; onErrorResumeWith then
                // drops it silently, because the failure message is attached only to the upload.
                media.path
            }
            .flatMap { image ->
                AvatarUploader.uploadAvatar(image).doOnError {
                    // The failure message shows here, then the error is dropped by
                    // onErrorResumeWith.
                    MessageUtils.showErrorMessage(R.string.picture_upload_fail)
                }.doOnNext {
                    // The upload result is cast to ServerFriend and its avatarUrl becomes the new
                    // AvatarImage; avatarFile itself is not changed here unless the callback sets
                    // it.
                    onUpdateAvatar?.invoke(AvatarImage((it as ServerFriend).avatarUrl))
                }.doOnSubscribe {
                    // Shown only once the upload is subscribed, not while the picker is open.
                    getLoadingView().visibility = View.VISIBLE
                }.doFinally {
                    // doFinally also runs on error or disposal, so the loading view is hidden on
                    // every exit.
                    getLoadingView().visibility = View.GONE
                }
            }
            .onErrorResumeWith(Observable.empty())
            .compose(AutoDisposeHelper.autoDispose(this))
            .subscribe()
    }

    private fun getLoadingView(): View {
        return loadingViewLazy.value
    }

}
