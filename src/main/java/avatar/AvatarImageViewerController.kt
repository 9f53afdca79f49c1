package avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.databinding.PhotoProgressBinding
import app.image.GlideHelper
import app.image.ImageLoader
import app.oss.normalizeUrl
import app.res.ResourceIds2
import app.res.ViewIds
import app.ui.ImageEditor
import app.util2.LogUtil
import app.viewer.ViewerStateCallback
import com.github.chrisbanes.photoview.PhotoView
import com.zenrimex.cyvabex.imageviewer.avatar.JTAvatarOverlayView
import com.pnikosis.materialishprogress.ProgressWheel
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

/**
 * 查看图片
 */
class AvatarImageViewerController(
        private val fragment: Fragment,
        private val avatarFile: AvatarImage,
        private val transitionView: View,
        overlayView: JTAvatarOverlayView? = null
) {

    /**
     * Set only after buildAndShow returns; the photo click handler reads it and throws if it is
     * still unset.
     */
    private lateinit var imageViewer: ImageEditor
    private val overlayView = overlayView ?: JTAvatarOverlayView(fragment.requireContext(), avatarFile = avatarFile)
    /**
     * Main-looper handler, so the delayed spinner post and its removal run on the UI thread.
     */
    private var handler = Handler(Looper.getMainLooper())

    private fun loadAvatar(bindingRoot: View, avatarFile: AvatarImage) {
        val photoView = bindingRoot.findViewById<PhotoView>(ViewIds.photo_view)
        val indeterminateProgressView: ProgressWheel? = bindingRoot.findViewById(ViewIds.progress_wheel)
        val iv: View? = bindingRoot.findViewById(ViewIds.load_failed_view)
        // The failure view starts hidden; only the load-failed callback shows it.
        iv!!.visibility = View.GONE

        // The spinner appears only if loading takes over 1500 ms; either load callback cancels
        // that pending show.
        showProgressAfterDelay(indeterminateProgressView!!)
        val requestListener = object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, photoTarget: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                hideViewAndCancel(indeterminateProgressView!!)
                iv!!.visibility = View.GONE
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                LogUtil.errorWithThrowable("JTAvatarImageViewer", "onLoadFailed", e)
                hideViewAndCancel(indeterminateProgressView!!)
                iv!!.visibility = View.VISIBLE
                return false
            }
        }
        ImageLoader.loadWithCallback(
                GlideHelper.withView(photoView)
                        .loadUrl(avatarFile.avatarLarge.normalizeUrl())
                        .listener(requestListener),
                true,
                DrawableImageViewTarget(photoView)
        )
    }

    private fun hideViewAndCancel(viewToHide: View) {
        // Removes every pending callback on this handler, not only this view's spinner post.
        handler.removeCallbacksAndMessages(null)
        viewToHide.visibility = View.GONE
    }

    private fun showProgressAfterDelay(view: View) {
        handler.postDelayed({ view.visibility = View.VISIBLE }, 1500L)
    }

    private fun getInitialBounds(position: Int): IntArray? {
        return null
    }

    private fun getPageSize(position: Int): Int {
        return 1
    }

    private fun createItemView(context: Context, position: Int): View {
        // Inflated without a parent, so the fill-parent layout params are set below.
        val binding = DataBindingUtil.inflate<PhotoProgressBinding>(
                LayoutInflater.from(context),
                ResourceIds2.photo_progress,
                null,
                false
        )
        binding.photoView.setOnClickListener {
            imageViewer.refreshToolbar()
        }
        binding.photoView.setOnLongClickListener {
            overlayView.showAvatarOptions()
            // Returning false leaves the long press unconsumed, so the click listener can still
            // fire afterwards.
            false
        }
        return binding.root.apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    fun createImageViewer(): ImageEditor {
        return ImageEditor.Builder(
                transitionView.context,
                listOf(avatarFile),
                { view, item -> loadAvatar(view, item) },
                { getPageSize(it) },
                { getInitialBounds(it) },
                { context, position -> createItemView(context, position) })
                .withParent(transitionView)
                .withView(overlayView)
                .withOption(true)
                .withColorCallback(object : ViewerStateCallback {
                    override fun onStartShowing(view: View) {
                    }

                    override fun onStartHiding(view: View, rate: Boolean) {
                        overlayView.visibility = View.GONE
                    }

                    override fun onShown(view: View, isInit: Boolean) {
                        // When isInit is true, the overlay's visibility is left unchanged.
                        if (isInit) return
                        overlayView.visibility = View.VISIBLE
                    }

                    override fun onHidden(view: View) {
                        overlayView.visibility = View.GONE
                    }
                })
                .withCallback {
                    // Drops pending delayed work, such as the 1500 ms spinner show.
                    handler.removeCallbacksAndMessages(null)
                }
                .buildAndShow(fragment.childFragmentManager).apply {
                    // Stored so the photo click handler can refresh this viewer's toolbar.
                    this@AvatarImageViewerController.imageViewer = this
                }
    }

    /** Builds and shows the viewer, as createImageViewer. */
    fun show(): ImageEditor = createImageViewer()

    companion object
}
