/*
 * Shows a list of MediaFile items in a full-screen pager built through ImageEditor.Builder, and
 * supplies the builder's callbacks for creating, binding, typing and sizing each page. Item type 1
 * is a PhotoView image, type 2 a SubsamplingScaleImageView image, and type 3 a JTGSYVideoView
 * video. A main-looper OverlayHandler shares two delayed jobs: hiding overlayView 3000 ms after it
 * appears, and showing a page's progress wheel if loading takes longer than 1500 ms.
 * createImageViewer must run first, because it sets imageViewer and registers the lifecycle
 * callbacks that read it; the dismiss callback undoes the registration and clears every pending
 * message.
 */
package imageviewer

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import videoplayer.VideoManager as Controller
import app.image.EncryptedUriCache
import app.image.GlideHelper
import app.params.VideoCallBack
import app.params.VideoPlayerHolder
import app.res.ResourceIds2
import app.res.ViewIds
import app.ui.ImageEditor
import app.viewer.PageListener
import listener.TouchListener as ViewListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.zenrimex.cyvabex.imageviewer.moment.JTMomentPublishOverlayView
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.video.JTGSYVideoView
import com.pnikosis.materialishprogress.ProgressWheel
import java.io.File

/**
 * Also acts as FragmentLifecycleCallbacks on the host fragment's parentFragmentManager, but only
 * between createImageViewer and dismissal.
 */
class MomentImageViewer(
    private val fragment: Fragment,
    private val fileList: List<MediaFile>,
    private val transitionView: View,
    private val startIndex: Int,
    private val autoHide: Boolean,
    private val overlayView: JTMomentPublishOverlayView,
    private val pageListener: PageListener?,
    private var tapListener: ((View) -> Unit)?
) : FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * Set only by createImageViewer. Reading it earlier, for example in onFragmentAttached, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageViewer: ImageEditor
    /**
     * True until the first transition ends, so playback is unpaused and tapListener fires only
     * once per viewer.
     */
    private var pendingShow = true

    companion object {
        /**
         * Looks up ViewIds.view_pager inside rootView. findViewById is not null-checked, so a root
         * without that id fails at the non-null ViewPager2 return.
         */
        fun findPager(rootView: View): ViewPager2 {
            return rootView.findViewById(ViewIds.view_pager)
        }

        /**
         * Delegates to findPager and behaves the same way.
         */
        fun findViewPager(rootView: View): ViewPager2 = findPager(rootView)
    }

    /**
     * Builds and shows the viewer on the host fragment's childFragmentManager, starting at
     * startIndex. Only after that does it register for parent lifecycle events, so
     * onFragmentAttached never sees an unset imageViewer.
     */
    fun createImageViewer(

    ):ImageEditor{
        val mIvHolder:ImageEditor = ImageEditor.Builder(
            transitionView.context,
            fileList,
            ::bindItem,
            ::getItemType,
            ::getImageSize,
            ::createItemView
        )
            .withMode(startIndex)
            .withParent(transitionView)
            .withOption(true)
            .withDismissCallback { onPageSelected(it) }
            .withView(overlayView)
            .withFlag(false)
            .withColorCallback(object : ViewListener {
                override fun onTransitionEnd(view: View, exiting: Boolean) {
                    // The first transition end after showing unpauses the shared Controller and
                    // passes the view to tapListener. Later transitions skip this block.
                    if (pendingShow) {
                        pendingShow = false
                        Controller.instance().setPaused(false)
                        tapListener?.invoke(view)
                    }

                    // On an exit transition nothing else is done, so neither the overlay nor the
                    // video controls reappear.
                    if (exiting) return
                    // When autoHide is false, the overlay is shown and a hide is queued for 3000
                    // ms later. When it is true, the current page's video controls are shown
                    // instead, if that page is a video.
                    if (!autoHide) {
                        overlayView.visibility = View.VISIBLE
                        scheduleAutoHide()
                        return
                    }
                    findCurrentVideoView(view)?.setControlUiVisible(true)
                }

                // Mirrors onTransitionEnd: whichever UI that method would show is hidden while the
                // transition runs.
                override fun onTransitionStart(view: View, exiting: Boolean) {
                    if (!autoHide) {
                        overlayView.visibility = View.GONE
                        return
                    }
                    findCurrentVideoView(view)?.setControlUiVisible(false)
                }

                // Dragging hides the same UI as a transition start does. onDragEnd restores
                // nothing, so the UI stays hidden until something else shows it.
                override fun onDragStart(view: View) {
                    if (!autoHide) {
                        overlayView.visibility = View.GONE
                        return
                    }
                    findCurrentVideoView(view)?.setControlUiVisible(false)
                }
                override fun onDragEnd(view: View) { }
            })
            .withCallback { onDismiss() }
            .buildAndShow(fragment.childFragmentManager)
        imageViewer = mIvHolder
        // The second argument is false, so only fragments attached directly to
        // parentFragmentManager trigger onFragmentAttached, not their nested children.
        fragment.parentFragmentManager.registerFragmentLifecycleCallbacks(this, false)

         return mIvHolder
    }
    /**
     * Runs from the builder's withCallback. It pauses video through the shared Controller and
     * cancels all queued messages, both overlay hides and progress-wheel shows, so nothing fires
     * on views that are going away.
     */
    private fun onDismiss() {
        Controller.instance().setPaused(true)
        handler.removeCallbacksAndMessages(null)
        // Unregisters the callbacks added in createImageViewer, ending the onFragmentAttached
        // resets.
        fragment.parentFragmentManager.unregisterFragmentLifecycleCallbacks(this)
    }

    /**
     * Receives the Int delivered through withDismissCallback. Values at or beyond fileList.size
     * are ignored; any other value is reported to pageListener, and the overlay is shown with a
     * fresh auto-hide.
     */
    private fun onPageSelected(i: Int) {
        if (i >= fileList.size) return
        pageListener?.onPageSelected(i)
        overlayView.visibility = View.VISIBLE
        scheduleAutoHide()
    }

    /**
     * Every direct fragment attach on the parent manager resets the viewer's toolbar.
     */
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        super.onFragmentAttached(fm, f, context)
        imageViewer.resetToolbar()
    }


    /**
     * Removing first means repeated calls restart the 3000 ms countdown instead of queueing
     * several hides. Calls at 0 ms and at 2000 ms leave a single hide at 5000 ms.
     */
    private fun scheduleAutoHide() {
        handler.removeMessages(101, overlayView)
        handler.sendMessageDelayed(handler.obtainMessage(101, overlayView), 3000)
    }

    /**
     * Registered on every video page in createItemView. Starting playback hides the overlay.
     * Stopping cancels any pending auto-hide and shows the overlay with no timeout, so it stays
     * until toggled or hidden by another event.
     */
    private val videoListener = object : VideoCallBack {
        override fun onPlayStarted(url: String, vararg objects: Any?) {
            overlayView.visibility = View.GONE
        }

        override fun onPlayStopped(url: String, vararg objects: Any?) {
            handler.removeMessages(101, overlayView)
            overlayView.visibility = View.VISIBLE
        }
    }

    private val handler = OverlayHandler(Looper.getMainLooper())

    /**
     * A message with arg1 100 is a delayed progress-wheel show, and its what is the media
     * position. Otherwise what 101 hides the overlay passed in obj.
     */
    class OverlayHandler(looper: Looper) : Handler(looper) {
        // arg1 is checked before what, so a progress message for media position 101 still shows
        // its wheel rather than being taken for an overlay hide. The two kinds also differ in obj,
        // which keeps removeMessages(101, overlayView) from cancelling that wheel.
        override fun handleMessage(msg: Message) {
            if (msg.arg1 == 100) {
                (msg.obj as View).visibility = View.VISIBLE
            } else if (msg.what == 101) {
                (msg.obj as View).visibility = View.GONE
            }
        }
    }

    /**
     * Takes ViewPager2's first child as its internal RecyclerView and asks its layout manager for
     * the current item's view. The result is null if that page is not laid out or has no
     * ViewIds.videoView.
     */
    private fun findCurrentVideoView(view: View): JTGSYVideoView? {
        val pager = findPager(view)
        val itemView = (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(pager.currentItem)
        return itemView?.findViewById(ViewIds.videoView)
    }

    /**
     * Returns a size only for type-1 items whose width and height are both positive. A 1080x0
     * image, or any type-2 or type-3 item, yields null.
     */
    private fun getImageSize(position: Int): IntArray? {
        val file = fileList[position]
        return if (file.itemType() == 1) {
            if (file.width > 0 && file.height > 0) intArrayOf(file.width, file.height) else null
        } else {
            null
        }
    }

    private fun getItemType(position: Int): Int {
        return fileList[position].itemType()
    }

    /**
     * Item types other than 1, 2 and 3 are not bound, so the page is left as inflated.
     */
    private fun bindItem(view: View, media: MediaFile) {
        when (media.itemType()) {
            1 -> { // Image

                val imageView = view.findViewById<PhotoView>(ViewIds.photoView)
                val progressWheel = view.findViewById<ProgressWheel>(ViewIds.progressWheel)
                val errorView = view.findViewById<View>(ViewIds.errorView)
                errorView.setVisibility(View.GONE)
                // indexOf returns the first equal element, or -1 if there is none. Each callback
                // below recomputes it the same way so that its hideLoadingView removes exactly the
                // message queued here.
                val mediaPos = fileList.indexOf(media)
                // The wheel appears only if no load callback arrives within 1500 ms. An image that
                // loads in 200 ms removes the message first, so the wheel never shows.
                sendLoadingMessage(mediaPos, progressWheel)
                GlideHelper.withView(imageView)
                    .load(media.itemUri())
                    .centerInside()
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            hideLoadingView(fileList.indexOf(media), progressWheel)
                            errorView.visibility = View.GONE
                            // Returning false lets Glide still put the drawable into the target.
                            // In onLoadFailed it likewise lets Glide apply its normal failure
                            // handling to the target.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            hideLoadingView(fileList.indexOf(media), progressWheel)
                            errorView.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(DrawableImageViewTarget(imageView))
            }

            2 -> { // Subsampled image

                val imagePath: String = media.itemUri()
                val imageView = view.findViewById<SubsamplingScaleImageView>(ViewIds.scaleImageView)
                val progressWheel = view.findViewById<ProgressWheel>(ViewIds.progressWheel)
                val errorView = view.findViewById<View>(ViewIds.errorView)
                errorView.visibility = View.GONE
                val mediaPos = fileList.indexOf(media)
                sendLoadingMessage(mediaPos, progressWheel)
                // A path that is neither an EncryptedUriCache URI nor a network URL is handed
                // straight to the subsampling view. Anything else is first downloaded to a file by
                // Glide.
                if (!EncryptedUriCache.isEncryptedUri(imagePath) && !URLUtil.isNetworkUrl(
                        imagePath
                    )
                ) {
                    // local file
                    imageView.setImage(ImageSource.uri(media.itemUri()))
                    imageView.setOnImageEventListener(
                        ImageLoadListener(
                            media,
                            errorView,
                            progressWheel
                        )
                    )
                } else {
                    // Clears the previous image from this recycled page before the asynchronous
                    // download, so the old content does not stay visible while loading.
                    imageView.recycle()
                    GlideHelper.withView(imageView)
                        .downloadOnly()
                        .load(imagePath)
                        .into(object : CustomTarget<File>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                hideLoadingView(fileList.indexOf(media), progressWheel)
                                errorView.visibility = View.VISIBLE
                            }

                            // The wheel is hidden as soon as the file has downloaded, before
                            // decoding. ImageLoadListener later hides it again and sets the error
                            // view according to the decode result.
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                hideLoadingView(fileList.indexOf(media), progressWheel)
                                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                                imageView.setOnImageEventListener(
                                    ImageLoadListener(
                                        media,
                                        errorView,
                                        progressWheel
                                    )
                                )
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                }
            }

            // The page must itself be a JTGSYVideoView with a thumbnail view, as inflated for type
            // 3. The thumbnail is loaded in every case.
            3 -> { // Video
                val moviePlayer = view as JTGSYVideoView
                val imageView = moviePlayer.ivThumb!!
                GlideHelper.withView(imageView)
                    .load(media.itemUri())
                    .centerInside()
                    .into(DrawableImageViewTarget(imageView))
                // If VideoPlayerHolder reports an active player, this page takes over that
                // playback. Otherwise it sets up the item's URI and starts from scratch.
                if (VideoPlayerHolder.isActive()) {
                    moviePlayer.takeOverPlayback()
                } else {
                    moviePlayer.setUpVideo(media.itemUri())
                    moviePlayer.startPlayLogic()
                }
            }
        }

    }

    /**
     * Handles subsampling load results for one item. Only full image load and full image error
     * change the UI. onReady, preview and tile events are ignored, so a tile failure after loading
     * leaves the error view hidden.
     */
    inner class ImageLoadListener(
        val poster: MediaFile,
        private val errorView: View,
        private val progressWheel: View
    ) :
        SubsamplingScaleImageView.OnImageEventListener {
        override fun onReady() {
        }

        override fun onImageLoaded() {
            hideLoadingView(fileList.indexOf(poster), progressWheel)
            errorView.visibility = View.GONE
        }

        override fun onPreviewLoadError(e: Exception?) {
        }

        override fun onImageLoadError(e: Exception?) {
            hideLoadingView(fileList.indexOf(poster), progressWheel)
            errorView.visibility = View.VISIBLE
        }

        override fun onTileLoadError(e: Exception?) {
        }

        override fun onPreviewReleased() {
        }
    }


    /**
     * Removes the pending show for this position and wheel, then hides the wheel. This also covers
     * the case where the delayed show has already run.
     */
    private fun hideLoadingView(mediaPos: Int, progressWheel: View) {
        handler.removeMessages(mediaPos, progressWheel)
        progressWheel.visibility = View.GONE
    }

    /**
     * Packs the media position into what, the marker 100 into arg1 and the wheel into obj,
     * matching what OverlayHandler and hideLoadingView expect.
     */
    private fun sendLoadingMessage(mediaPos: Int, progressWheel: View) {
        val message: Message =
            handler.obtainMessage(mediaPos, 100, 0, progressWheel)
        handler.sendMessageDelayed(message, 1500)
    }

    /**
     * Pages are inflated with no parent, so the layout params are replaced below. ViewPager2
     * rejects pages that do not fill it with MATCH_PARENT in both directions.
     */
    private fun createItemView(parent: Context, itemViewType: Int): View {
        val itemView: View
        when (itemViewType) {
            1 -> {
                itemView = LayoutInflater.from(parent)
                        .inflate(
                                ResourceIds2.imageItem,
                                null
                        )
                        .apply {
                            findViewById<PhotoView>(
                                    ViewIds.photoView
                            ).setOnClickListener {
                                toggleOverlayFromVideo(
                                        it
                                )
                            }
                        }

            }
            2 -> {
                itemView = LayoutInflater.from(parent)
                        .inflate(ResourceIds2.largeImageItem, null)
                        .apply {
                            findViewById<SubsamplingScaleImageView>(
                                    ViewIds.scaleImageView
                            ).apply {
                                setMinimumScaleType(
                                        SubsamplingScaleImageView.SCALE_TYPE_START)
                                // Large images start aligned to the top-left at minimum scale and
                                // can be zoomed up to 8x.
                                maxScale = 8f
                            }.setOnClickListener(
                                    ::toggleOverlay
                            )
                        }

            }
            3 -> {
                itemView = LayoutInflater.from(parent)
                        .inflate(ResourceIds2.videoItem, null)
                        .apply {
                            (this as JTGSYVideoView).addVideoCallBack(
                                    videoListener
                            )
                        }

            }
            else -> {
                // Any view type other than 1, 2 or 3 from getItemType stops page creation with
                // this exception.
                throw RuntimeException("Unknown viewType - $itemViewType")
            }
        }
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return itemView
    }

    /**
     * Tapping a large image hides a visible overlay immediately. If the overlay is hidden, the tap
     * shows it and queues the 3000 ms auto-hide.
     */
    private fun toggleOverlay(view: View) {
        if (overlayView.visibility == View.VISIBLE) overlayView.visibility = View.GONE else {
            overlayView.visibility = View.VISIBLE
            scheduleAutoHide()
        }
    }

    /**
     * Used for PhotoView taps and behaves the same as toggleOverlay.
     */
    private fun toggleOverlayFromVideo(view: View) {
        if (overlayView.visibility == View.VISIBLE) overlayView.visibility = View.GONE else {
            overlayView.visibility = View.VISIBLE
            scheduleAutoHide()
        }
    }
}
