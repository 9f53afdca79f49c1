/*
 * Hosts a camera preview alongside an inflated image view and video view, and swaps between them
 * as a captured picture or video is shown or discarded. showPicture and playVideo record the
 * capture's path and size and reveal the matching view. clearPicture, clearVideo and clearCapture
 * delete the file, hide that view and show the preview again. previewView and captureControlView
 * are assigned from outside and may be null, in which case their updates are skipped.
 */
package com.zenrimex.cyvabex.ui.camera

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.zenrimex.cyvabex.video.JTGSYVideoView
import app.image.GlideApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.shuyu.gsyvideoplayer.GSYVideoManager as VideoPlayback
import res.LayoutIds
import app.res.ViewIds
import java.io.File

class JTCameraLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The lookup runs on first use, after init has inflated the layout, so the view exists by
     * then.
     */
    private val ivPicture by lazy { findViewById<ImageView>(ViewIds.ivPicture) }
    private val gsyVideoView by lazy {
        findViewById<JTGSYVideoView>(ViewIds.gsyVideoView).apply {
            // Attached once, when the lazy view is first accessed.
            addVideoCallBack(PreviewHideCallback(this@JTCameraLayout))
        }
    }

    var previewView: View? = null
    var captureControlView: JTCaptureControlView? = null

    var picturePath: String? = null
    var pictureWidth = 0
    var pictureHeight = 0

    var videoPath: String? = null
    var videoWidth = 0
    var videoHeight = 0

    init {
        View.inflate(context, LayoutIds.jtCameraLayout, this)
    }

    /**
     * Returns false and changes nothing when picturePath is null; otherwise it deletes the file,
     * restores the preview and returns true.
     */
    fun clearPicture(): Boolean {
        picturePath?.let {
            previewView?.visibility = VISIBLE
            ivPicture.visibility = GONE
            ivPicture.setImageBitmap(null)
            File(it).delete()
            picturePath = null
            return true
        }
        return false
    }

    fun clearVideo(): Boolean {
        videoPath?.let {
            previewView?.visibility = VISIBLE
            gsyVideoView.visibility = GONE
            // Releases every video held by the shared player manager, not only this view's, before
            // the file is deleted.
            VideoPlayback.releaseAllVideos()
            File(it).delete()
            videoPath = null
            return true
        }
        return false
    }

    // Decodes the picture off the main thread, then shows it over the preview.
    suspend fun showPicture(filePath: String?, photoWidth: Int, photoHeight: Int) {
        picturePath = filePath
        pictureWidth = photoWidth
        pictureHeight = photoHeight
        // get() blocks until Glide has decoded the file, which is why it runs on the IO
        // dispatcher; the bitmap is then set after withContext returns to the caller's context.
        ivPicture.setImageBitmap(withContext(Dispatchers.IO) {
            GlideApp.with(ivPicture)
                .asBitmap()
                .load(filePath)
                .centerInside()
                .submit(measuredWidth, measuredHeight)
                .get() as Bitmap
        })
        // INVISIBLE keeps the preview in the layout, unlike GONE.
        previewView?.visibility = INVISIBLE
        ivPicture.visibility = VISIBLE
    }

    /**
     * Unlike showPicture, this leaves previewView's visibility as it is.
     */
    fun playVideo(filePath: String, photoWidth: Int, photoHeight: Int) {
        val videoUri = Uri.fromFile(File(filePath)).toString()

        gsyVideoView.setVideoUri(videoUri)
        gsyVideoView.startPlayLogic()
        gsyVideoView.visibility = VISIBLE
        videoPath = filePath
        videoWidth = photoWidth
        videoHeight = photoHeight
    }

    fun clearCapture(): Boolean {
        // Short-circuits: if a picture was cleared, clearVideo is not called, so each call clears
        // at most one capture.
        if (clearPicture() || clearVideo()) {
            captureControlView?.showControls()
            return true
        }
        return false
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        // Only the picture size is saved; both paths and the video size are not restored.
        return SavedState(superState, pictureWidth, pictureHeight)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            pictureWidth = state.pictureWidth
            pictureHeight = state.pictureHeight
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    class SavedState : BaseSavedState {

        val pictureWidth: Int
        val pictureHeight: Int

        constructor(superState: Parcelable?, pictureWidth: Int, pictureHeight: Int) : super(superState) {
            this.pictureWidth = pictureWidth
            this.pictureHeight = pictureHeight
        }

        constructor(parcel: Parcel) : super(parcel) {
            // Reads the ints in the same order writeToParcel wrote them: width, then height.
            this.pictureWidth = parcel.readInt()
            this.pictureHeight = parcel.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(pictureWidth)
            dest.writeInt(pictureHeight)
        }

        companion object {
            /**
             * Parcelable requires this static CREATOR field to rebuild SavedState from a parcel.
             */
            @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }
}
