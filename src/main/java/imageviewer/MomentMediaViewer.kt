/*
 * Shows a list of moment photos and videos in a full-screen pager with a shared overlay bar, and
 * lets the user forward, send or save the item on screen. show() builds the viewer from four
 * per-position callbacks, and onViewerDismissed undoes the registrations that show() makes.
 * createItemView picks a layout by media type and bindItem fills it: images load through Glide or
 * a subsampling view, and videos use the shared player. One main-thread handler keeps the delayed
 * timers for the overlay and the progress wheels. The loadedItems set records which images have
 * loaded, and that decides when the action menu may open.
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
import org.greenrobot.eventbus.Subscribe
import app.dialog2.SingleChoiceDialogs
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment
import com.zenrimex.cyvabex.im.IMUtils
import com.zenrimex.cyvabex.im.ImShareMessageSender
import com.zenrimex.cyvabex.imageviewer.moment.JTMomentOverlayView
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.isProfileUpdated
import com.zenrimex.cyvabex.video.JTGSYVideoView
import com.zenrimex.cyvabex.video.JTProxyCacheManager
import com.pnikosis.materialishprogress.ProgressWheel
import app.dialog.MessageDialogFragment
import videoplayer.VideoManager as FloatingWindowManager
import app.image.EncryptedUriCache
import app.image.GlideHelper
import java.io.File
import java.util.concurrent.TimeUnit
import app.lifecycle.LifecycleEvent
import app.lifecycle.LifecycleFragment
import listener.OnPageChangeListener
import listener.OnViewerDismissListener
import listener.ViewStateListener
import app.group.MessageSender
import app.group.PendingKeyTracker
import app.group.UrlKeyEvent
import app.media3.MomentMedia
import app.media3.toROFileUrl
import org.greenrobot.eventbus.ThreadMode
import com.bumptech.glide.request.RequestListener
import app.group3.PeopleGroup
import app.group3.PickUserDialogLauncher
import app.params.ParamMapReader
import app.params.VideoCallBack
import app.params.VideoPlayerHolder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import io.reactivex.rxjava3.core.Observable
import com.bumptech.glide.request.transition.Transition
import app.res.ResourceIds
import app.res.ResourceIds2
import app.res.StringIds
import app.res.ViewIds
import com.zenrimex.cyvabex.model.Person
import app.analytics.events.PayTracker as FeatureIds
import app.util2.MessageUtils
import util.PermissionHelper
import app.util2.SnackbarHolder
import app.ui.ImageEditor
import app.vip.BenefitGuideLauncher
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

/**
 * Drives one viewer session. show() must run before anything that reads imageViewer. The class is
 * also a fragment lifecycle callback on the host's parent fragment manager, so it can reset the
 * toolbar when another fragment is attached there.
 */
class MomentMediaViewer(
    private val fragment: LifecycleFragment,
    fileList: List<MomentMedia>,
    private val transitionView: View,
    private val startPosition: Int = 0,
    private val autoHideVideoControls: Boolean = false,
    private val overlayView: JTMomentOverlayView,
    private val pageListener: OnPageChangeListener? = null,
    private var viewCallback: ((View) -> Unit)? = null,
    private var dismissListener: OnViewerDismissListener? = null
) : FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * The viewer addresses items only by index, so positions passed to the callbacks index this
     * list directly.
     */
    private val items = fileList
    private lateinit var imageViewer: ImageEditor
    /**
     * Holds the root view from the first transition start; forwardToPersons needs it to anchor its
     * snackbar.
     */
    private var currentView: View? = null
    /**
     * Starts true and is cleared on the first transition end, so the one-time setup in
     * onTransitionEnd runs once per session.
     */
    private var rendered = true
    /**
     * Holds the URIs of images that have loaded. For images, isReady and onPageSelected use it to
     * decide whether the "more" action is offered.
     */
    private val loadedItems = mutableSetOf<String>()
    /**
     * When playback starts, the overlay is hidden at once, with no delay. When it stops, any
     * pending hide is dropped and the overlay is shown again.
     */
    private val playerCallback = object : VideoCallBack {
        override fun onPlayStarted(url: String, vararg objects: Any?) {
            setControlsVisible()
        }

        override fun onPlayStopped(url: String, vararg objects: Any?) {
            handler.removeMessages(101, overlayView)
            showControlsNow()
        }
    }

    /**
     * Runs on the main looper because every message it handles changes view visibility.
     */
    private val handler = ControlsHandler(Looper.getMainLooper())

    // A message with arg1 == 100 shows a delayed progress wheel; otherwise message 101 hides the overlay.
    internal class ControlsHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // arg1 is checked first because the wheel message uses the item position as its what
            // code, and that code can be any number, 101 included.
            if (msg.arg1 == 100) {
                val view = msg.obj as View
                view.visibility = View.VISIBLE
            } else if (msg.what == 101) {
                val view = msg.obj as View
                view.visibility = View.GONE
            }
        }
    }

    /**
     * The four function references give the viewer item binding, view type, optional size and view
     * creation. After the viewer is shown, its instance is stored and the lifecycle callbacks,
     * overlay actions and event bus subscription are registered; onViewerDismissed removes them
     * again.
     */
    fun show(): ImageEditor {
        return ImageEditor.Builder(
            transitionView.context,
            items,
            ::bindItem,
            ::getItemType,
            ::getItemSize,
            ::createItemView
        )
            .withMode(startPosition)
            .withParent(transitionView)
            .withOption(true)
            .withDismissCallback(::onPageSelected)
            .withView(overlayView)
            .withFlag(false)
            .withColorCallback(object : ViewStateListener {
                // Only the first root view is kept. The overlay, and the video controls if
                // auto-hide is on, are hidden for the length of the animation.
                override fun onTransitionStart(rootView: View, anchorShouldNotMove: Boolean) {
                    if (currentView == null) {
                        currentView = rootView
                    }
                    overlayView.setVisibleInternal(false)
                    if (!autoHideVideoControls) return
                    findVideoView(rootView)?.setControlUiVisible(false)
                }

                override fun onDragStart(v: View) {
                    overlayView.setVisibleInternal(false)
                    if (!autoHideVideoControls) return
                    findVideoView(v)?.setControlUiVisible(false)
                }

                // The rendered flag makes this block run only on the first transition end. The
                // shared video player is resumed here and paused again in onViewerDismissed.
                override fun onTransitionEnd(v: View, isEnter: Boolean) {
                    if (rendered) {
                        rendered = false
                        if (autoHideVideoControls) {
                            FloatingWindowManager.instance().setPaused(false)
                        }
                        viewCallback?.invoke(v)
                        updateTitle()
                        if (currentItem().isReady()) {
                            overlayView.setMoreVisible(true)
                        }
                    }
                    // An entering transition stops after the one-time setup. Only a non-enter end
                    // shows the overlay, and it then either schedules a hide in 3000 ms or
                    // restores the video controls.
                    if (isEnter) return
                    overlayView.setVisibleInternal(true)
                    if (!autoHideVideoControls) {
                        showControlsNow()
                        setControlsVisible(true)
                        return
                    }
                    findVideoView(v)?.setControlUiVisible(true)
                }

                override fun onDragRelease(view: View) {
                    // no-op
                }
            })
            .withCallback(::onViewerDismissed)
            .buildAndShow(fragment.childFragmentManager)
            .also {
                imageViewer = it
                fragment.parentFragmentManager.registerFragmentLifecycleCallbacks(this, false)
                overlayView.setupActions(autoHideVideoControls, ::onSpeedUpClick)
                overlayView.setMoreClickListener { showActionMenu() }
                org.greenrobot.eventbus.EventBus.getDefault().register(this)
            }
    }

    /**
     * The flow is subscribed to and not kept, so nothing here cancels it.
     */
    private fun onSpeedUpClick(it: View) {
        BenefitGuideLauncher(fragment)
            .createFlowWithPurchaseOptions(FeatureIds.formatFrom("speedUp", "moments"))
            .doOnSubscribe { FeatureIds.payShow("speedUp", "moments") }
            .subscribe()
    }

    /**
     * An item counts as ready when it has a local file URI, when it is an image that has finished
     * loading, or when it is a video whose proxy cache file exists on disk.
     */
    private fun MomentMedia.isReady(): Boolean {
        return !fileUri.isNullOrEmpty() || (isImageItem() && loadedItems.contains(itemUri())) ||
                (!isImageItem() && JTProxyCacheManager.getCacheFile(resolveLocalPath()).exists())
    }

    /**
     * Only media type 1 reports a size, and only when both dimensions are positive. Any other case
     * returns null.
     */
    private fun getItemSize(position: Int): IntArray? {
        val file = items[position]
        return if (file.mediaType == 1 && file.width > 0 && file.height > 0) intArrayOf(file.width, file.height) else null
    }

    /**
     * The media type doubles as the view type, so createItemView receives 1, 2 or 3.
     */
    private fun getItemType(position: Int): Int {
        return items[position].mediaType
    }

    /**
     * Forwards load events from the subsampling view. A successful load marks the item ready and
     * hides its wheel; a failed load hides the wheel and shows the error view.
     */
    private inner class ImageLoadListener(
        private val poster: MomentMedia,
        private val errorView: View,
        private val progressWheel: View
    ) : SubsamplingScaleImageView.OnImageEventListener {

        override fun onReady() {
        }

        override fun onImageLoaded() {
            loadedItems.add(poster.itemUri())
            overlayView.setMoreVisible(true)
            hideWheel(items.indexOf(poster), progressWheel)
            errorView.visibility = View.GONE
        }

        override fun onPreviewLoadError(e: Exception?) {
        }

        override fun onImageLoadError(e: Exception?) {
            hideWheel(items.indexOf(poster), progressWheel)
            errorView.visibility = View.VISIBLE
        }

        override fun onTileLoadError(e: Exception?) {
        }

        override fun onPreviewReleased() {
        }
    }

    /**
     * With the default false, the overlay is hidden at once. With true, a hide is scheduled 3000
     * ms later. Either way, a hide already pending is cancelled first.
     */
    private fun setControlsVisible(visible: Boolean = false) {
        handler.removeMessages(101, overlayView)
        if (visible) {
            handler.sendMessageDelayed(handler.obtainMessage(101, overlayView), 3000L)
        } else {
            overlayView.visibility = View.GONE
        }
    }

    /**
     * The pending wheel message is matched by both position and view. For example, binding
     * position 4 posts what=4, and a load that finishes within 1500 ms removes it before it fires,
     * so the wheel never appears.
     */
    private fun hideWheel(position: Int, v: View) {
        handler.removeMessages(position, v)
        v.visibility = View.GONE
    }

    /**
     * Every type except 3 counts as an image, so types 1 and 2 take the photo paths.
     */
    private fun MomentMedia.isImageItem(): Boolean {
        return mediaType != 3
    }

    private fun MomentMedia.getKey(): String {
        return ParamMapReader.resolveUrl(itemUri())
    }

    /**
     * Reads the viewer's selected index, so it needs show() to have run.
     */
    private fun currentItem(): MomentMedia {
        return items[imageViewer.selectedIndex]
    }

    /**
     * ViewPager2 keeps its pages in a RecyclerView as its first child, and the view at the current
     * position is looked up there. The result is null while that page is not laid out.
     */
    private fun findVideoView(v: View): JTGSYVideoView? {
        val pager = findViewPager(v)
        val child = pager.getChildAt(0) as RecyclerView
        val current = child.layoutManager!!.findViewByPosition(pager.currentItem)
        return current?.findViewById(ViewIds.P6)
    }

    /**
     * Returns an empty string when the item has no URL.
     */
    private fun MomentMedia.resolveLocalPath(): String {
        return if (!url.isNullOrEmpty()) ParamMapReader.resolveUrl(url) else ""
    }

    /**
     * The ids 1 to 3 are the values that showActionMenu switches on.
     */
    private fun buildMenuItems(): ArrayList<SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData> {
        val context = fragment.requireContext()
        return arrayListOf(
            SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(1, context.getString(StringIds.V3)),
            SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(2, context.getString(StringIds.Gb)),
            SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(3, context.getString(StringIds.Dc))
        )
    }

    private fun showActionMenu() {
        val file = currentItem()
        // The menu stays closed until the item is ready, whether it was opened by the "more"
        // button or by a long press.
        if (!file.isReady()) return
        SingleChoiceDialogs
            .createForFragmentWithHeader(fragment, buildMenuItems())
            .doOnNext { choice ->
                when (choice) {
                    1 -> {
                        showForwardPicker(file)
                    }
                    2 -> {
                        pickForwardTarget(file)
                    }
                    else -> {
                        saveMedia(file)
                    }
                }
            }
            .subscribe()
    }

    /**
     * Each result from the picker is treated as a PeopleGroup and forwarded.
     */
    private fun showForwardPicker(file: MomentMedia) {
        PickUserDialogLauncher.Builder(
            fragment.childFragmentManager,
            "type_share_forward"
        )
            .build()
            .createResultStream()
            .doOnNext { forwardToPersons(file, it as PeopleGroup) }
            .subscribe()
    }

    /**
     * sendMedia runs only when the storage permission is granted. A denial ends the stream with
     * nothing sent.
     */
    private fun pickForwardTarget(file: MomentMedia) {
        PermissionHelper.requestStorage(fragment)
            .filter { checked ->
                checked.granted
            }
            .doOnNext {
                sendMedia(file)
            }
            .subscribe()
    }

    /**
     * The local file path is used when fileUri is set; otherwise null is passed along with the
     * resolved URL.
     */
    private fun saveMedia(file: MomentMedia) {
        val fromFile =
            IMUtils.createLocalFileObservable(
                fragment.requireContext(),
                if (file.fileUri.isNullOrEmpty()) null else Uri.parse(file.fileUri).path,
                file.resolveLocalPath(),
                file.isImageItem()
            )
        // The timer branch never emits, and firstElement takes the path from the file source. Once
        // that path arrives, the timer is disposed, so the progress dialog appears only if
        // fetching the file takes longer than 1500 ms.
        Observable.merge(
            fromFile,
            Observable.just(true)
                .delay(1500L, TimeUnit.MILLISECONDS)
                .doOnNext {
                    MessageDialogFragment.showProgress(fragment, "", true)
                }
                .flatMap {
                    Observable.empty<String>()
                }
        )
            .firstElement()
            .toObservable()
            .doOnNext {
                sendToChat(file, it)
            }
            .doOnError {
                MessageUtils.showErrorMessage(StringIds.Fc)
            }
            .onErrorResumeWith(Observable.empty<String>())
            .compose(fragment.bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .doFinally {
                MessageDialogFragment.dismissProgress(fragment)
            }
            .subscribe()
    }

    /**
     * Uses the same delayed-progress merge as saveMedia, but the source emits a success flag
     * instead of a path.
     */
    private fun sendMedia(file: MomentMedia) {
        Observable.merge(
            IMUtils.buildFileSourceWithFallback(
                fragment.requireContext(),
                if (file.fileUri.isNullOrEmpty()) null else Uri.parse(file.fileUri).path,
                file.resolveLocalPath(),
                file.isImageItem()
            ),
            Observable.just(true)
                .delay(1500L, TimeUnit.MILLISECONDS)
                .doOnNext {
                    MessageDialogFragment.showProgress(fragment, "", true)
                }
                .flatMap {
                    Observable.empty<Boolean>()
                }
        )
            .firstElement()
            .toObservable()
            .doOnNext { flag ->
                if (flag) {
                    MessageUtils.showMessage(StringIds.Lb, ResourceIds.a2)
                } else {
                    MessageUtils.showErrorMessage(StringIds.Ib)
                }
            }
            .compose(fragment.bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .doFinally {
                MessageDialogFragment.dismissProgress(fragment)
            }
            .subscribe()
    }

    /**
     * Only entries that are Person instances get a message. The type label and the send call both
     * depend on whether the item is an image.
     */
    private fun forwardToPersons(file: MomentMedia, peopleGroup: PeopleGroup) {
        val type = if (file.isImageItem()) "Photo" else "Movie"
        peopleGroup.people.filterIsInstance<Person>().forEach {
            val log = CallLog.createFromPerson(it, type, "")
            if (file.isImageItem()) {
                MessageSender.sendPhotoFile(
                    log,
                    file.toROFileUrl()
                )
            } else {
                MessageSender.sendVideoFile(
                    log,
                    file.toROFileUrl()
                )
            }
        }
        // The snackbar is shown once, after all sends, whatever the number of recipients.
        SnackbarHolder.showSnackbar(currentView!!, StringIds.Ak)
    }

    /**
     * Images and videos open different share dialogs for the same path.
     */
    private fun sendToChat(file: MomentMedia, path: String) {
        if (file.isImageItem()) {
            ImShareMessageSender.showInfoDialog(fragment.activity, path)
        } else {
            ImShareMessageSender.showImageDialog(fragment.activity, path)
        }
    }

    /**
     * Despite its name, position carries the view type from getItemType. Any type other than 1, 2
     * or 3 throws.
     */
    private fun createItemView(context: Context, position: Int): View {
        return when (position) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(ResourceIds2.I2, null)
                view.findViewById<PhotoView>(ViewIds.Mc).run {
                    setOnClickListener {
                        imageViewer.refreshToolbar()
                    }
                    // Image long presses return true and consume the event. The video long press
                    // below returns false, so the video view still receives it.
                    setOnLongClickListener {
                        showActionMenu()
                        true
                    }
                }
                view
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(ResourceIds2.J2, null)
                view.findViewById<SubsamplingScaleImageView>(ViewIds.Ye).run {
                    // Scaling starts from the top-left and allows up to 8x zoom.
                    setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START)
                    maxScale = 8f
                    setOnClickListener {
                        imageViewer.refreshToolbar()
                    }
                    setOnLongClickListener {
                        showActionMenu()
                        true
                    }
                }
                view
            }
            3 -> {
                LayoutInflater.from(context).inflate(ResourceIds2.K2, null).apply {
                    (this as JTGSYVideoView).run {
                        addVideoCallBack(playerCallback)
                        setOnLongClickListener {
                            showActionMenu()
                            false
                        }
                    }
                }
            }
            else -> throw RuntimeException("Unknown viewType - $position")
        }.apply {
            // Every page fills the pager, whatever layout was inflated.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * The default argument reads the current item's key when the call is made, so it needs a
     * selected index.
     */
    private fun updateTitle(title: String = currentItem().getKey()) {
        overlayView.updateActionState(PendingKeyTracker.hasReported(title))
    }

    /**
     * Cancels a pending hide so the overlay stays visible.
     */
    private fun showControlsNow() {
        handler.removeMessages(101, overlayView)
        overlayView.visibility = View.VISIBLE
    }

    /**
     * Despite its name, it makes the given view visible after 1500 ms, and hideWheel cancels it if
     * loading ends first.
     */
    private fun postHideControls(position: Int, v: View) {
        handler.sendMessageDelayed(handler.obtainMessage(
            position,
            100,
            0,
            v
        ), 1500L)
    }

    /**
     * Receives the new page position. The overlay is shown, a hide is scheduled 3000 ms later, and
     * the action state is refreshed. For images, the "more" action is shown only once that image
     * has loaded.
     */
    private fun onPageSelected(position: Int) {
        val currentMedia = items[position]
        pageListener?.onPageSelected(position)
        showControlsNow()
        setControlsVisible(true)
        updateTitle(currentMedia.getKey())
        if (currentMedia.isImageItem()) {
            overlayView.setMoreVisible(loadedItems.contains(currentMedia.itemUri()))
        }
    }

    /**
     * Undoes each registration made in show() and pauses the shared player. It also drops all
     * handler messages, so no delayed visibility change reaches views after dismissal.
     */
    private fun onViewerDismissed() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        FloatingWindowManager.instance().setPaused(true)
        handler.removeCallbacksAndMessages(null)
        fragment.parentFragmentManager.unregisterFragmentLifecycleCallbacks(this)
        dismissListener?.onDismiss()
    }

    /**
     * Runs for fragments attached to the host's parent fragment manager, but not to its children,
     * because the callbacks were registered without recursion.
     */
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        super.onFragmentAttached(fm, f, context)
        imageViewer.resetToolbar()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        if (isProfileUpdated(event)) {
            updateTitle()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeoutStatusChangedEvent(event: UrlKeyEvent) {
        // Only an event for the item on screen refreshes the action state; events for other keys
        // are ignored.
        val key = currentItem().getKey()
        if (key == event.key) {
            updateTitle(key)
        }
    }

    /**
     * Types 1 and 2 hide the error view and schedule the wheel before loading. items.indexOf
     * returns the first matching index, and the same lookup is used when posting and removing, so
     * they match.
     */
    private fun bindItem(v: View, it: MomentMedia) {
        when (it.mediaType) {
            1 -> {
                val photoView = v.findViewById<PhotoView>(ViewIds.Mc)
                val wheel = v.findViewById<ProgressWheel>(ViewIds.Yc)
                val errorView = v.findViewById<View>(ViewIds.bk)
                errorView.visibility = View.GONE
                postHideControls(items.indexOf(it), wheel)
                GlideHelper.withView(photoView)
                    .load(it.itemUri())
                    .centerInside()
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            loadedItems.add(it.itemUri())
                            overlayView.setMoreVisible(true)
                            hideWheel(items.indexOf(it), wheel)
                            errorView.visibility = View.GONE
                            // Returning false lets Glide still set the drawable into the target.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            hideWheel(items.indexOf(it), wheel)
                            errorView.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(DrawableImageViewTarget(photoView))
            }
            2 -> {
                val url = it.itemUri()
                val photoView = v.findViewById<SubsamplingScaleImageView>(ViewIds.Ye)
                val wheel = v.findViewById<ProgressWheel>(ViewIds.Yc)
                val errorView = v.findViewById<View>(ViewIds.bk)
                errorView.visibility = View.GONE
                postHideControls(items.indexOf(it), wheel)
                // A download started by an earlier bind of this reused view is cancelled, so it
                // cannot set its picture on this item.
                (photoView.tag as? Target<*>)?.let { GlideHelper.withView(photoView).clear(it) }
                // Encrypted and network URIs are first downloaded to a file, with the returned
                // target kept in the tag for later clearing. Other URIs go straight to the
                // subsampling view.
                if (EncryptedUriCache.isEncryptedUri(url) || URLUtil.isNetworkUrl(url)) {
                    // Frees the picture left from an earlier bind before the new download begins.
                    photoView.recycle()
                    photoView.tag = GlideHelper.withView(photoView)
                        .downloadOnly()
                        .load(url)
                        .into(object : CustomTarget<File>() {
                            override fun onResourceReady(
                                resource: File,
                                transition: Transition<in File>?
                            ) {
                                // The item is marked ready once the file arrives, before the
                                // subsampling view decodes it.
                                loadedItems.add(url)
                                overlayView.setMoreVisible(true)
                                hideWheel(items.indexOf(it), wheel)
                                photoView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                                photoView.setOnImageEventListener(ImageLoadListener(it, errorView, wheel))
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                hideWheel(items.indexOf(it), wheel)
                                errorView.visibility = View.VISIBLE
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                } else {
                    photoView.setImage(ImageSource.uri(it.itemUri()))
                    photoView.setOnImageEventListener(ImageLoadListener(it, errorView, wheel))
                }
            }
            3 -> {
                val itemView = v as JTGSYVideoView
                // The thumbnail is always reloaded, even when the video takes over an active
                // player.
                val poster = itemView.ivThumb!!
                GlideHelper.withView(poster)
                    .load(it.itemUri())
                    .centerInside()
                    .into(DrawableImageViewTarget(poster))
                // If the shared player is active, this view takes over its playback. Otherwise a
                // new session is set up with the resolved key and started.
                if (VideoPlayerHolder.isActive()) {
                    itemView.takeOverPlayback()
                } else {
                    val key = ParamMapReader.resolveUrl(it.itemUri())
                    itemView.setUpWithPosition(key)
                    itemView.startPlayLogic()
                }
            }
            else -> return
        }
    }

    companion object {
        /**
         * Throws if rootView has no view with this id.
         */
        fun findViewPager(rootView: View): ViewPager2 = rootView.findViewById(ViewIds.view_pager)
    }
}
