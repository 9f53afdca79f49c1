/*
 * Shows a list of call-log media items (photos, large images and videos) in a full-screen pager
 * and handles the actions a user can take on the item in view. `show()` builds the `ImageViewer`
 * and must run first, because every lookup of the current page goes through `imageViewer`. The
 * pager then calls back into `getMediaTypeAt`, `createPageView` and `bindMediaView` to build and
 * fill each page. Page changes, viewer transitions and video playback events decide whether the
 * overlay is shown, hidden at once or hidden after 3 s, all through one main-thread handler. Long
 * presses open a forward/save/share menu that calls into the share picker, storage permission,
 * file export and loading-dialog streams, and `onDismissed` undoes the registrations that `show()`
 * made.
 */
package app.calllog.media

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.R
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment
import com.zenrimex.cyvabex.im.IMUtils
import com.zenrimex.cyvabex.im.ImShareMessageSender as MediaShare
import com.zenrimex.cyvabex.imageviewer.chat.JTChatOverlayView
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.isProfileUpdated as isDisplayInfoChanged
import com.zenrimex.cyvabex.video.JTGSYVideoView
import com.zenrimex.cyvabex.video.JTProxyCacheManager
import com.pnikosis.materialishprogress.ProgressWheel
import app.dialog2.SingleChoiceDialogs as ChoiceSheet
import app.calllog.playback.CallLogForwarder as Forwarder
import com.trello.rxlifecycle4.android.FragmentEvent
import app.lifecycle.LifecycleFragment as RxFragment
import app.image.ImageLoadListener
import app.image.GlideHelper as ImageRequests
import app.image.ImageEventListener as LargeImageListener
import app.image.ImageLoader2 as MediaImageLoader
import app.image.ImageLoader as MediaSize
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import app.dialog.MessageDialogFragment as LoadingDialog
import org.greenrobot.eventbus.ThreadMode
import app.image.EncryptedUriCache as PlayUrl
import app.params.VideoCallBack as VideoStateCallback
import app.vip.BenefitGuideLauncher as PremiumGuide
import com.bumptech.glide.request.target.Target
import app.system.AppUtils as ScreenUtils
import app.group3.PickUserDialogLauncher as SharePicker
import app.group3.PeopleGroup as ShareResult
import app.group.UrlKeyEvent as TimeoutStatusChangedEvent
import app.group.PendingKeyTracker
import com.zenrimex.cyvabex.model.Person
import app.analytics.events.PayTracker as Sources
import util.PermissionHelper as Permissions
import time.ServerTime
import app.util2.SnackbarHolder as Snackbars
import util.Toasts
import videoplayer.VideoManager
import app.ui.ImageEditor as ImageViewer
import listener.OnPageChangeListener as OnPageChangedListener
import listener.OnViewerDismissListener
import viewercallback.ViewerStateListener

/**
 * The lifecycle-callback base class lets the viewer react to fragments attaching to the host
 * fragment's parent manager, where `show()` registers it. `callLogList` is indexed by pager
 * position throughout, so positions and list indexes must stay in step.
 */
class CallLogMediaViewer(
    private val fragment: RxFragment,
    private val callLogList: List<CallLog>,
    private val transitionView: View,
    private val index: Int = 0,
    private var videoSelected: Boolean = false,
    private val overlayView: JTChatOverlayView,
    private var longPressEnabled: Boolean = true,
    var onPageListener: OnPageChangedListener? = null,
    var onViewTappedListener: ((View) -> Unit)? = null,
    var onDismissListener: OnViewerDismissListener? = null,
    var onRemoteImageLoadedListener: ((CallLog) -> Unit)? = null
): FragmentManager.FragmentLifecycleCallbacks() {

    /**
     * Java-friendly overload that leaves long press enabled and all listeners unset.
     */
    constructor(
        fragment: RxFragment,
        callLogList: List<CallLog>,
        transitionView: View,
        index: Int,
        videoSelected: Boolean,
        overlayView: JTChatOverlayView
    ) : this(
        fragment, callLogList, transitionView, index, videoSelected, overlayView, longPressEnabled = true
    )

    companion object {
        // message "what" used to hide the overlay after a delay
        private const val WHAT_OVERLAY_HIDE = -101

        // arg1 marking a delayed "show progress wheel" message; "what" is the page position
        private const val WHAT_WHEEL_SHOW = -100

        // Looks up the `ViewPager2` inside the container view that the viewer passes to its state
        // listener.
        private fun findViewPager(view: View): ViewPager2 {
            return view.findViewById(R.id.view_pager)
        }
    }

    private lateinit var imageViewer: ImageViewer
    /**
     * Holds the video whose playback callbacks are attached. It is a weak reference, so a recycled
     * page view can still be collected while the viewer is open.
     */
    private var playingVideoRef: WeakReference<JTGSYVideoView>? = null
    /**
     * True until the first enter transition ends, so auto-play and the first overlay update run
     * once per viewer.
     */
    private var pendingFirstPlay = true

    /**
     * Captured on the first enter transition. Forwarding snackbars and the image-request cleanup
     * in `onDismissed` depend on it.
     */
    private var pagerContainer: View? = null

    /**
     * Message ids added by `blockMessage`. Forward, save and share are checked against this list
     * when the user acts, not when the menu opens.
     */
    private val blockedIds = arrayListOf<Int>()
    /**
     * Keyed by `imdnId`, so two call logs with the same id share one entry. Changes such as the
     * cached `localUri` set while binding a video persist for later lookups.
     */
    private val infoCache = mutableMapOf<String, CallLogMedia>()

    /**
     * Image-request targets for photo pages (type 1), kept so `onDismissed` can clear them.
     */
    private val photoLoaders = arrayListOf<Target<*>>()
    /**
     * Despite the name, holds the targets of large-image loads (type 2).
     */
    private val videoLoaders = arrayListOf<Target<*>?>()

    /**
     * Attached to each video page. Starting playback hides the overlay at once, and stopping
     * playback shows it again without a hide timer.
     */
    private val mediaCallback = object : VideoStateCallback {
        override fun onPlayStarted(url: String, vararg objects: Any?) {
            setOverlayVisible()
        }

        override fun onPlayStopped(url: String, vararg objects: Any?) {
            showOverlay()
        }

        override fun onPlayError(url: String, vararg objects: Any?) {
            // Reads the media info for the current page, not for the view that reported the error,
            // so the message reflects whatever page is selected.
            val info = getMediaInfo()
            // The media counts as expired only when it has a positive expiry time that is already
            // earlier than the server-adjusted current time. A zero expiry always gives the
            // generic failure text.
            val msg = if (info.expireTime > 0L && info.expireTime < ServerTime.fromLocal(
                    System.currentTimeMillis()
                )
            ) R.string.media_expired else R.string.load_failed
            ((objects[1] as JTGSYVideoView).errorView as TextView).setText(msg)
        }
    }

    /**
     * Handles two kinds of delayed messages. `WHAT_OVERLAY_HIDE` hides the overlay. Any other
     * message tagged with `arg1 == WHAT_WHEEL_SHOW` shows the progress wheel for the page whose
     * position is in `what`. Page positions come from `indexOf`, so they are never below -1 and
     * cannot collide with -101.
     */
    private val uiHandler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == WHAT_OVERLAY_HIDE) {
            (msg.obj as View).visibility = View.GONE
        } else if (msg.arg1 == WHAT_WHEEL_SHOW) {
            (msg.obj as View).visibility = View.VISIBLE
        }
        true
    }

    /**
     * Removing messages whose `what` equals the position cancels a wheel that has not appeared
     * yet. A load finishing within 1.5 s therefore never shows the wheel.
     */
    fun hideProgressWheel(position: Int, wheel: View) {
        uiHandler.removeMessages(position)
        wheel.visibility = View.GONE
    }

    /**
     * Resolves the type through the cached media info, so the first query for a position also
     * creates its cache entry.
     */
    fun getMediaTypeAt(position: Int): Int {
        return getMediaInfo(callLogList[position]).type
    }

    /**
     * Fills a page that `createPageView` built for the same type. Type 1 loads a sized thumbnail
     * into a `PhotoView`, type 2 loads a full image into a subsampling view, and type 3 prepares
     * the video player. Any other type binds nothing.
     */
    fun bindMediaView(itemView: View, callLog: CallLog) {
        val info = getMediaInfo(callLog)
        when (info.type) {
            1 -> {
                val photoView: PhotoView = itemView.findViewById(R.id.photo_view)
                val wheel: ProgressWheel = itemView.findViewById(R.id.progress_wheel)
                val text: TextView = itemView.findViewById(R.id.tv_error)
                text.visibility = View.GONE
                // Uses the position of the first matching item in the list, so a duplicate call
                // log shares its wheel messages with the earlier entry.
                val position = callLogList.indexOf(callLog)
                showProgressWheelDelayed(position, wheel)
                // The thumbnail size feeds both the loader and the initial zoom. The listener
                // receives the same array, so zoom is applied again once the image arrives.
                val size = MediaSize.computeThumbnailSize(itemView.context, info.width, info.height)
                photoLoaders.add(
                    MediaImageLoader.loadImage(
                        info.thumbUri,
                        info.localUri,
                        info.remoteUrl,
                        info.fileToken,
                        size[0],
                        size[1],
                        photoView,
                        MediaLoadListener(
                            text, this, position, wheel, photoView, size, callLog
                        )
                    )
                )
                // Runs right after the load starts, before the image is known to be ready.
                // `MediaLoadListener.onSuccess` repeats it.
                adjustPhotoScale(photoView, size[0], size[1])
            }

            2 -> {
                val mediaImageView: SubsamplingScaleImageView = itemView.findViewById(R.id.large_image_view)
                val wheel: ProgressWheel = itemView.findViewById(R.id.progress_wheel)
                val text: TextView = itemView.findViewById(R.id.tv_error)
                text.visibility = View.GONE
                val position = callLogList.indexOf(callLog)
                showProgressWheelDelayed(position, wheel)
                // The loader reports success in two steps: `onImageReady` fires the remote-load
                // listener, and `onImageLoaded` clears the wheel and the error text.
                videoLoaders.add(
                    MediaImageLoader.loadHdImage(
                        info.localUri,
                        info.remoteUrl,
                        info.fileToken,
                        mediaImageView,
                        object : LargeImageListener() {
                            override fun onImageLoadError(e: Exception?) {
                                hideProgressWheel(position, wheel)
                                text.visibility = View.VISIBLE
                                var error = R.string.load_failed
                                // Only a Glide failure whose first root cause is an HTTP 410
                                // (Gone) shows the expired text. Every other error shows the
                                // generic failure.
                                if (e is com.bumptech.glide.load.engine.GlideException) {
                                    val t = e.getRootCauses().firstOrNull()
                                    if (t is com.bumptech.glide.load.HttpException && t.getStatusCode() == 410) {
                                        error = R.string.file_expired
                                    }
                                }
                                text.setText(error)
                            }

                            override fun onImageReady() {
                                onRemoteImageLoadedListener?.invoke(callLog)
                            }

                            override fun onImageLoaded() {
                                hideProgressWheel(position, wheel)
                                text.visibility = View.GONE
                            }
                        })
                )
            }

            3 -> {
                // With no local file, the proxy cache's file for the remote URL is checked. If it
                // exists, its file URI is stored in the cached info, so the thumbnail, menu and
                // save paths use it from then on.
                if (TextUtils.isEmpty(info.localUri)) {
                    val cacheFile = JTProxyCacheManager.getCacheFile(info.remoteUrl)
                    if (cacheFile.exists()) {
                        info.localUri = Uri.fromFile(cacheFile).toString()
                    }
                }
                val videoView = itemView as JTGSYVideoView
                val size = MediaSize.computeThumbnailSize(videoView.context, info.width, info.height)
                // Blank remote URL and token arguments restrict the thumbnail to the thumb or
                // local URI, and no listener is passed, so a failure shows no error text.
                MediaImageLoader.loadImage(
                    info.thumbUri,
                    info.localUri,
                    "",
                    "",
                    size[0],
                    size[1],
                    videoView.ivThumb!!,
                    null
                )
                // The playable URI and file token are wrapped together by `PlayUrl.create` and
                // handed to the player with the known duration.
                videoView.setUpWithPosition(
                    PlayUrl.create(info.getPlayableUri(), info.fileToken), info.durationMillis
                )
            }
        }
    }

    /**
     * The name reads inverted. `true` schedules the overlay to hide after 3 s, while `false` hides
     * it immediately. Either way a pending hide is cancelled first, so only the latest request
     * counts.
     */
    fun setOverlayVisible(isVisible: Boolean = false) {
        uiHandler.removeMessages(WHAT_OVERLAY_HIDE)
        if (isVisible) {
            uiHandler.sendMessageDelayed(
                uiHandler.obtainMessage(WHAT_OVERLAY_HIDE, overlayView), 3000L
            )
        } else {
            overlayView.visibility = View.GONE
        }
    }

    /**
     * The default position is read from `imageViewer` at call time, so this needs `show()` to have
     * run. It returns null when the page at that position is not currently laid out.
     */
    fun findVideoViewAt(
        pagerContainer: View,
        position: Int = imageViewer.currentPosition()
    ): JTGSYVideoView? {
        // `ViewPager2` keeps its pages in an internal `RecyclerView` as its first child, and the
        // layout manager finds the laid-out view for an adapter position there.
        val rv = findViewPager(pagerContainer).getChildAt(0) as RecyclerView
        val childAt = rv.layoutManager!!.findViewByPosition(position)
        return childAt?.findViewById(R.id.video_view)
    }

    /**
     * mediaType comes from getMediaTypeAt. 2 gives a large image, 3 gives a video, and any other
     * value gives a photo page.
     */
    fun createPageView(context: Context, mediaType: Int): View {
        val itemView: View
        if (mediaType == 2) {
            // Inflated without a parent, so the layout params set at the end are the only ones the
            // page gets. `ViewPager2` requires pages to match its size.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_media_large_image, null)
            val mediaImageView = itemView.findViewById<SubsamplingScaleImageView>(R.id.large_image_view)
            // Starts the image at its top-left edge and allows zooming up to 8x.
            mediaImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START)
            mediaImageView.setMaxScale(8f)
            mediaImageView.setOnClickListener {
                onImageClicked()
            }
            if (longPressEnabled) {
                mediaImageView.setOnLongClickListener {
                    onImageLongClicked()
                }
            }
        } else if (mediaType == 3) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_media_video, null)
            val videoView = itemView as JTGSYVideoView
            // Attached here and detached again when the page stops being the playing one.
            // `onPageSelected` re-attaches it for the newly selected video.
            videoView.addVideoCallBack(mediaCallback)
            if (longPressEnabled) {
                videoView.setOnLongClickListener {
                    onVideoLongClicked()
                }
            }
            // The start button and the centre play button both route through `clickStartButton`.
            videoView.startButton.setOnClickListener {
                clickStartButton(videoView)
            }
            videoView.centerPlayBtn!!.setOnClickListener {
                clickStartButton(videoView)
            }
        } else {
            // The fallback for every type other than 2 and 3, which covers type 1.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_media_photo, null)
            val photoView = itemView.findViewById<PhotoView>(R.id.photo_view)
            photoView.setOnClickListener {
                onImageClicked()
            }
            if (longPressEnabled) {
                photoView.setOnLongClickListener {
                    onImageLongClicked()
                }
            }
        }
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return itemView
    }

    /**
     * A single tap on any image page closes the viewer.
     */
    fun onImageClicked() {
        imageViewer.close()
    }

    /**
     * Returning true consumes the long press on image pages.
     */
    fun onImageLongClicked(): Boolean {
        onMediaLongClicked()
        return true
    }

    /**
     * Returning false reports the long press on video pages as not consumed.
     */
    fun onVideoLongClicked(): Boolean {
        onMediaLongClicked()
        return false
    }

    /**
     * Opens the multi-select share picker. Each result it emits is forwarded, and the subscription
     * is not tied to the fragment lifecycle.
     */
    fun forward(callLog: CallLog) {
        SharePicker.Builder(fragment.childFragmentManager, "type_share_forward")
            .setMultipleMode(true).build()
            .createResultStream()
            .doOnNext {
                onForwardResult(callLog, it as ShareResult)
            }.subscribe()
    }

    private fun onForwardResult(callLog: CallLog, result: ShareResult) {
        // Checked when the picker returns, so a message blocked while the picker was open is
        // refused. `pagerContainer` must already be set by the viewer's enter transition.
        if (blockedIds.contains(callLog.messageId)) {
            Snackbars.showSnackbar(pagerContainer!!, R.string.forward_not_allowed)
        } else {
            // Only entries of type `Person` in the picked group receive the forwarded log.
            Forwarder.forwardLog(result.people.filterIsInstance<Person>(), callLog)
            Snackbars.showSnackbar(pagerContainer!!, R.string.forward_success)
        }
    }

    /**
     * Despite the name, this opens the full action menu, with `single` false, for outgoing logs,
     * and saving from it shows the info dialog variant.
     */
    fun delete(callLog: CallLog) {
        val info = getMediaInfo(callLog)
        ChoiceSheet.createForFragmentWithHeader(
            fragment,
            this.buildMenuItems(callLog, info, false)
        ).doOnNext {
            onMenuChoice(callLog, info, it)
        }.subscribe()
    }

    /**
     * 1 forwards and 2 saves. Any other choice, null included, takes the share path.
     */
    private fun onMenuChoice(callLog: CallLog, info: CallLogMedia, type: Int?) {
        if (type == 1) {
            forward(callLog)
        } else if (type == 2) {
            checkPermissionAndSave(info, callLog, true)
        } else {
            checkAndExport(info, callLog, true)
        }
    }

    /**
     * Outgoing logs get the full menu, in which save and share are always offered. Incoming logs
     * get the reduced menu built by `showMenu`.
     */
    fun onMediaLongClicked() {
        val callLog = currentCallLog()
        if (callLog.isOutgoing) {
            delete(callLog)
        } else {
            showMenu(callLog)
        }
    }

    fun clickStartButton(videoView: JTGSYVideoView) {
        videoView.clickStartIcon()
    }

    /**
     * Only granted results pass the filter, so a denial ends silently with no save and no message.
     */
    fun checkPermissionAndSave(info: CallLogMedia, callLog: CallLog, toast: Boolean) {
        Permissions
            .requestStorage(fragment)
            .filter { it.granted }
            .doOnNext {
                onPermissionResult(info, callLog, toast, it)
            }.subscribe()
    }

    private fun onPermissionResult(
        info: CallLogMedia,
        callLog: CallLog,
        toast: Boolean,
        result: Permissions.PermissionState
    ) {
        // The block list is checked again after the permission prompt, since the message may have
        // been blocked meanwhile.
        if (blockedIds.contains(callLog.messageId)) {
            Toasts.show(R.string.save_failed)
        } else {
            saveMedia(info, toast)
        }
    }

    /**
     * Records the id and, if it belongs to the current page, detaches the playing video. It pauses
     * that video only when the video is the shared manager's active listener, so playback owned by
     * another view is left alone.
     */
    fun blockMessage(messageId: Int) {
        blockedIds.add(messageId)
        val position = imageViewer.currentPosition()
        if (callLogList[position].messageId == messageId) {
            playingVideoRef?.get()?.apply {
                playingVideoRef = null
                removeVideoCallBack(mediaCallback)
                if (gsyVideoManager.listener() == this) {
                    onVideoPause()
                }
            }
        }
    }

    /**
     * Uses the local file path when there is one. The flag passed is true for every type except
     * video (3), and the remote URL and token are the fallback source.
     */
    fun saveMedia(info: CallLogMedia, toast: Boolean) {
        var path: String? = null
        if (info.localUri.isNotEmpty()) {
            path = Uri.parse(info.localUri).path
        }
        val saveObservable = IMUtils.buildFileSourceWithFallback(
            fragment.requireContext(), path, info.remoteUrl, info.type != 3, info.fileToken
        )
        // the loading dialog only appears if the work takes longer than 1.5 s
        val loadingObservable = io.reactivex.rxjava3.core.Observable.just(true)
            .delay(1500L, TimeUnit.MILLISECONDS)
            .doOnNext {
                LoadingDialog.show(fragment, "", true)
            }
            .flatMap { io.reactivex.rxjava3.core.Observable.empty<Boolean>() }
        // The first result ends the merged stream, which cancels the pending delay. For example, a
        // save finishing in 400 ms shows no dialog, while a 3 s save shows it at 1.5 s and
        // `doFinally` dismisses it at 3 s.
        io.reactivex.rxjava3.core.Observable.merge(saveObservable, loadingObservable)
            .firstElement()
            .toObservable()
            .doOnNext {
                onCopyResult(it)
            }
            .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .doFinally {
                clearSendState()
            }.subscribe()
    }

    /**
     * The result is the boolean the file source emits: true for saved and false for failed.
     */
    private fun onCopyResult(result: Boolean) {
        if (result) {
            Toasts.showWithIcon(R.string.saved_to_album, R.drawable.ic_toast_success)
        } else {
            Toasts.show(R.string.save_failed)
        }
    }

    private fun clearSendState() {
        LoadingDialog.dismiss(fragment)
    }

    /**
     * Blocked messages cannot be shared. The check runs at selection time.
     */
    fun checkAndExport(info: CallLogMedia, callLog: CallLog, toast: Boolean) {
        if (blockedIds.contains(callLog.messageId)) {
            Toasts.show(R.string.share_failed)
        } else {
            exportMedia(info, toast)
        }
    }

    /**
     * The reduced menu only offers save and share when the media is already on the device, either
     * as a local URI or as a proxy cache file.
     */
    fun showMenu(callLog: CallLog) {
        val info = getMediaInfo(callLog)
        val list = buildMenuItems(callLog, info, true)
        ChoiceSheet.createForFragmentWithHeader(
            fragment,
            list
        ).doOnNext {
            onSingleMenuChoice(callLog, info, it)
        }.subscribe()
    }

    /**
     * Same routing as `onMenuChoice`, but passes `toast = false`, which selects the image dialog
     * when sharing.
     */
    private fun onSingleMenuChoice(callLog: CallLog, info: CallLogMedia, type: Int?) {
        if (type == 1) {
            forward(callLog)
        } else if (type == 2) {
            checkPermissionAndSave(info, callLog, false)
        } else {
            checkAndExport(info, callLog, false)
        }
    }

    /**
     * Follows the same delayed-dialog pattern as `saveMedia`. The stream emits the path of a local
     * copy of the media.
     */
    fun exportMedia(info: CallLogMedia, toast: Boolean) {
        var path: String? = null
        if (info.localUri.isNotEmpty()) {
            path = Uri.parse(info.localUri).path
        }
        val exportObservable = IMUtils.createLocalFileObservable(
            fragment.requireContext(), path, info.remoteUrl, info.type != 3, info.fileToken
        )
        // the loading dialog only appears if the work takes longer than 1.5 s
        val loadingObservable = io.reactivex.rxjava3.core.Observable.just(true)
            .delay(1500L, TimeUnit.MILLISECONDS)
            .doOnNext {
                LoadingDialog.show(fragment, "", true)
            }
            .flatMap { io.reactivex.rxjava3.core.Observable.empty<String>() }
        io.reactivex.rxjava3.core.Observable.merge(exportObservable, loadingObservable)
            .firstElement()
            .toObservable()
            .doOnNext {
                onSaveResult(toast, it)
            }.doOnError {
                onSaveError(it)
            }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .doFinally {
                clearSendState()
            }.subscribe()
    }

    /**
     * `toast` is true on the outgoing-menu path and picks the info dialog. Otherwise the image
     * dialog is shown.
     */
    private fun onSaveResult(toast: Boolean, filePath: String) {
        if (toast) {
            MediaShare.showInfoDialog(fragment.activity, filePath)
        } else {
            MediaShare.showImageDialog(fragment.activity, filePath)
        }
    }

    private fun onSaveError(e: Throwable) {
        Toasts.show(R.string.share_failed)
    }

    /**
     * Must be called before any method that reads `imageViewer`, since that field is `lateinit`.
     * Each registration made here, with the lifecycle callbacks, the EventBus subscriber and the
     * overlay action, is paired with an unregister in `onDismissed` except for the action
     * listener.
     */
    fun show(): ImageViewer {
        imageViewer = ImageViewer.Builder(
            transitionView.context,
            callLogList,
            { view, callLog -> bindMediaView(view, callLog) },
            { position -> getMediaTypeAt(position) },
            { position -> getItemLocation(position) },
            { context, type -> createPageView(context, type) }
        ).startPosition(index)
            .transitionView(transitionView)
            .fullScreen(true)
            .pageListener { position -> onPageSelected(position) }
            .overlayView(overlayView)
            .showIndicator(false)
            .stateListener(object : ViewerStateListener {
                override fun onEnterStart(view: View, keepHidden: Boolean) {
                    // Keeps the first container seen so later lookups and snackbars have a view.
                    if (pagerContainer == null) {
                        pagerContainer = view
                    }
                    overlayView.setInfoVisible(false)
                    // Video control UI stays hidden during the enter animation and is only shown
                    // in `onEnterEnd`.
                    if (!videoSelected) {
                        return
                    }
                    findVideoViewAt(view)?.setControlUiVisible(false)
                }

                override fun onExitStart(view: View) {
                    overlayView.setInfoVisible(false)
                    // When leaving from a non-video page, the overlay hides immediately rather
                    // than on a timer.
                    if (!videoSelected) {
                        setOverlayVisible()
                        return
                    }
                    findVideoViewAt(view)?.setControlUiVisible(false)
                }

                override fun onEnterEnd(view: View, keepHidden: Boolean) {
                    // On the first enter only, the shared player is unpaused and, if the viewer
                    // opened on a video, that video is started and tracked as the playing one.
                    if (pendingFirstPlay) {
                        pendingFirstPlay = false
                        VideoManager.instance().setPaused(false)
                        onViewTappedListener?.invoke(view)
                        if (videoSelected) {
                            findVideoViewAt(view)?.let {
                                playingVideoRef = WeakReference(it)
                                clickStartButton(it)
                            }
                        }
                        updateOverlayInfo()
                    }
                    // `keepHidden` leaves the overlay info and controls as they were after the
                    // enter animation.
                    if (keepHidden) {
                        return
                    }
                    overlayView.setInfoVisible(true)
                    if (!videoSelected) {
                        // Shows the overlay on a photo page and schedules its hide 3 s later.
                        showOverlay()
                        setOverlayVisible(true)
                        return
                    }
                    findVideoViewAt(view)?.setControlUiVisible(true)
                }

                override fun onExitEnd(view: View) {
                }
            })
            .dismissListener { onDismissed() }
            .show(fragment.childFragmentManager)
        // Registered non-recursively on the parent manager, so only fragments attached directly
        // there trigger `onFragmentAttached`. The viewer itself lives in the child manager.
        fragment.parentFragmentManager.registerFragmentLifecycleCallbacks(this, false)
        overlayView.setActionClickListener { onSpeedUpClicked() }
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        return imageViewer
    }

    /**
     * The selected page's type decides `videoSelected`, which the state listener and this method
     * use to choose between video controls and the timed overlay.
     */
    private fun onPageSelected(position: Int) {
        val callLog = callLogList[position]
        videoSelected = callLog.isMovie
        onPageListener?.onPageSelected(position)
        // Detaches the previously tracked video. It is completed only if it still owns the shared
        // player, which stops its playback when leaving the page.
        playingVideoRef?.get()?.let { videoView ->
            playingVideoRef = null
            videoView.removeVideoCallBack(mediaCallback)
            if (videoView.gsyVideoManager.listener() == videoView) {
                videoView.onCompletion()
            }
        }
        // A newly selected video is tracked but not started. Its current UI state is replayed so
        // the controls match, except when `currentState` is -1.
        if (videoSelected) {
            pagerContainer?.let { container ->
                findVideoViewAt(container, position)?.let { videoView ->
                    playingVideoRef = WeakReference(videoView)
                    videoView.addVideoCallBack(mediaCallback)
                    if (videoView.currentState != -1) {
                        videoView.dispatchUiStateChange(videoView.currentState)
                    }
                }
            }
        } else {
            showOverlay()
            setOverlayVisible(true)
        }
        // Refreshes the overlay action state using the resolved URL of the new page as the key.
        updateOverlayInfo(getMediaInfo(callLog).getResolvedUrl())
    }

    private fun onSpeedUpClicked() {
        // The same "from" string is used for the paywall flow and the show event, which is
        // recorded when the flow is subscribed.
        val from = Sources.formatFrom("speedUp", "im")
        PremiumGuide(fragment)
            .createFlowWithPurchaseOptions(from)
            .doOnSubscribe {
                Sources.payShow("speedUp", from)
            }.subscribe()
    }

    /**
     * Any fragment attaching directly to the parent manager while the viewer is open dismisses the
     * viewer.
     */
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        super.onFragmentAttached(fm, f, context)
        imageViewer.dismiss()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        // Only profile changes that `isDisplayInfoChanged` accepts refresh the overlay.
        if (isDisplayInfoChanged(event)) {
            updateOverlayInfo()
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeoutStatusChangedEvent(event: TimeoutStatusChangedEvent) {
        // Only a status change for the media on the current page refreshes the overlay.
        val key = getMediaInfo().getResolvedUrl()
        if (key == event.key) {
            updateOverlayInfo(key)
        }
    }

    /**
     * Cancels a pending timed hide, so the overlay stays visible until something hides it again.
     */
    fun showOverlay() {
        uiHandler.removeMessages(WHAT_OVERLAY_HIDE)
        overlayView.visibility = View.VISIBLE
    }

    /**
     * Posts the wheel-show message 1.5 s ahead with the page position as `what` and the wheel as
     * `obj`, which lets `hideProgressWheel` cancel it by position.
     */
    fun showProgressWheelDelayed(index: Int, wheel: View) {
        uiHandler.sendMessageDelayed(
            uiHandler.obtainMessage(index, WHAT_WHEEL_SHOW, 0, wheel), 1500
        )
    }

    // zooms images narrower than the screen's aspect ratio so that they fill the width
    fun adjustPhotoScale(photoView: PhotoView, width: Int, height: Int) {
        val sw = ScreenUtils.getScreenWidth(transitionView.context)// screen width
        val sh = ScreenUtils.getScreenHeight(transitionView.context)// screen height
        val w = width * sh
        val h = height * sw
        if (w < h) {
            val ratio = h.toFloat() / w
            if (ratio > photoView.maximumScale) {// 缩放系数过大时，重置为最大
                photoView.setScale(
                    photoView.maximumScale, (photoView.right.toFloat()) / 2, 0f, true
                )
            } else {
                photoView.setScale(
                    ratio, (photoView.right.toFloat()) / 2, 0f, true
                )
            }
        }
    }

    /**
     * Creates and caches the media info for a call log on first use. The default argument reads
     * the current page, which requires `show()` to have run.
     */
    fun getMediaInfo(callLog: CallLog = currentCallLog()): CallLogMedia {
        var info = infoCache[callLog.imdnId]
        if (info == null) {
            info = CallLogMedia(callLog, transitionView.context)
            infoCache[callLog.imdnId] = info
        }
        return info
    }

    /**
     * The action state reflects whether `PendingKeyTracker` has reported the given key. By default
     * the key is the current page's resolved URL.
     */
    fun updateOverlayInfo(uid: String = getMediaInfo().getResolvedUrl()) {
        overlayView.updateActionState(PendingKeyTracker.hasReported(uid))
    }

    /**
     * Builds the menu choices as numbered items that `onMenuChoice` and `onSingleMenuChoice` route
     * on. Forward (1) needs a non-zero message id. Save (2) and share (3) are added together,
     * always when `single` is false and otherwise only when a local or proxy-cached file exists.
     * For example, an incoming log with message id 5 and nothing on disk gets only forward.
     */
    fun buildMenuItems(
        callLog: CallLog,
        info: CallLogMedia,
        single: Boolean
    ): ArrayList<SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData> {
        val context = fragment.requireContext()
        val result = arrayListOf<SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData>()
        if (callLog.messageId != 0) {
            result.add(
                SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(
                    1, context.getString(R.string.forward)
                )
            )
        }
        if (!single || info.localUri.isNotEmpty() || JTProxyCacheManager.getCacheFile(info.remoteUrl).exists()) {
            result.add(
                SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(
                    2, context.getString(R.string.save)
                )
            )
            result.add(
                SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(
                    3, context.getString(R.string.share)
                )
            )
        }
        return result
    }

    /**
     * Reads the viewer's current position into the list, which requires `show()` to have run.
     */
    fun currentCallLog(): CallLog {
        return callLogList[imageViewer.currentPosition()]
    }

    /**
     * Handed to the viewer builder as the per-position location provider, and it returns null for
     * every position.
     */
    fun getItemLocation(position: Int): IntArray? {
        return null
    }

    /**
     * Runs when the viewer is dismissed. It stops event delivery, pauses and releases every video,
     * drops pending overlay and wheel messages so none fire on detached views, and unregisters the
     * lifecycle callbacks before clearing image requests.
     */
    fun onDismissed() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        VideoManager.instance().setPaused(true)
        VideoManager.releaseAll()
        uiHandler.removeCallbacksAndMessages(null)
        fragment.parentFragmentManager.unregisterFragmentLifecycleCallbacks(this)

        // Any failure while clearing requests, including a container that was never set, is caught
        // and ignored, so the dismiss listener below is still called.
        try {
            photoLoaders.forEach {
                ImageRequests.with(pagerContainer!!)
                    .clear(it)
            }
            videoLoaders.forEach {
                ImageRequests.with(pagerContainer!!)
                    .clear(it)
            }
        } catch (t: Throwable) {

        }
        onDismissListener?.onDismiss()

    }

    /**
     * Receives the result of one photo-page load and updates that page's error text, progress
     * wheel and zoom using the position, size and call log captured at bind time.
     */
    class MediaLoadListener(
        private val textView: TextView,
        private val viewer: CallLogMediaViewer,
        private val index: Int,
        private val wheel: ProgressWheel,
        private val photo: PhotoView,
        private val size: IntArray,
        private val log: CallLog
    ) : ImageLoadListener {
        override fun onSuccess(dataSource: com.bumptech.glide.load.DataSource) {
            textView.visibility = View.GONE
            viewer.hideProgressWheel(index, wheel)
            viewer.adjustPhotoScale(photo, size[0], size[1])
            // The remote-load listener fires only when the image came from the network, not from a
            // cache.
            if (dataSource == com.bumptech.glide.load.DataSource.REMOTE) {
                viewer.onRemoteImageLoadedListener?.invoke(log)
            }
        }

        override fun onFailure(q: com.bumptech.glide.load.engine.GlideException?) {
            textView.visibility = View.VISIBLE
            // A null exception or a root cause other than HTTP 410 shows the generic failure text.
            val e = q?.getRootCauses()?.firstOrNull()
            val msg = if (e is com.bumptech.glide.load.HttpException && e.getStatusCode() == 410) R.string.file_expired else R.string.load_failed
            textView.setText(msg)
            viewer.hideProgressWheel(index, wheel)
        }
    }

}
