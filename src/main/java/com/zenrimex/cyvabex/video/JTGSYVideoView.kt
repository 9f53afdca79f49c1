/*
 * Provides a video player view on top of GSYVideoPlayer's StandardGSYVideoPlayer. It reads its
 * layout, icons, looping and start-button options from styled attributes before it runs the base
 * init. Playback state changes reach the changeUiTo* methods through setStateAndUi and
 * resolveUIState. Each of those methods sets visibility through setViewShowState, then tells the
 * registered VideoCallBack listeners that the controls were shown or hidden, except while a state
 * is being resolved. Progress and total time are cached so cloneParams can copy them when one view
 * hands playback to another. A pause cover bitmap is loaded or released in response to FeatureFlag
 * events, which are debounced while the view is attached.
 */
package com.zenrimex.cyvabex.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.params.FeatureFlag
import app.params.VideoCallBack
import app.params.VideoPlayerHolder
import app.group.PendingKeyTracker
import app.group.SessionManager
import account.EventBus
import account.Schedulers
import app.lifecycle.AutoDisposeHelper
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.StyleableAttrs
import app.res.ViewIds
import app.util2.DensityUtils
import app.util2.MediaUtils
import com.zenrimex.cyvabex.audio.JTAudioBecomingNoisyManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import moe.codeest.enviews.ENDownloadView
import recyclerview.insets.getInsets2
import java.util.concurrent.TimeUnit

/**
 * Custom GSYVideoPlayer with playback state management, cover loading,
 * audio focus handling, and callback-based UI state dispatch.
 */
@SuppressLint("ClickableViewAccessibility")
class JTGSYVideoView(
    context: Context,
    attrs: AttributeSet? = null,
) : StandardGSYVideoPlayer(context, attrs), com.shuyu.gsyvideoplayer.listener.VideoAllCallBack {

    // region Companion
    companion object {
        /**
         * Despite its name, this is the interval between progressRunnable runs: progress text and
         * bar refresh every 300 ms.
         */
        private const val FIRST_FRAME_RENDERED_DELAY = 300L
        /**
         * The only message id the handler reacts to. Its arrival makes the loading progress bar
         * visible.
         */
        private const val MSG_SHOW_PROGRESS_DELAYED = 1
        /**
         * Wait before the loading bar appears, so a prepare or buffer that ends within 1500 ms
         * never shows it.
         */
        private const val LOADING_DELAY = 1500L
        private const val DISMISS_CONTROL_DELAY_DEFAULT = 3000L
    }
    // endregion

    // region Fields
    private var progress = 0L
    private var secondaryProgress = 0L
    private var currentPosition = 0L
    /**
     * Set by setUpWithPosition, and afterwards replaced only by positive totals, so a player
     * report of 0 never erases a known duration.
     */
    private var totalTime = 0L
    /**
     * While true, setViewShowState ignores requests to show the thumb layout. cloneView leaves it
     * true on the source view, takeOverPlayback sets it only around the detach, and resetPlayback
     * clears it.
     */
    private var inTransition = false
    /**
     * Becomes true on the first onSurfaceUpdated after a surface is created and false again in
     * onSurfaceDestroyed, so listeners get onFirstFrameRendered once per surface.
     */
    private var firstFrameRendered = false
    /**
     * When false, setViewShowState forces every view except the thumb layout INVISIBLE, and the
     * show-type changeUi methods report the controls as hidden rather than shown.
     */
    private var controlUiVisible = true
    /**
     * Stored here instead of being passed to View, and invoked from the gesture detector's long
     * press and from touchLongPress.
     */
    private var longClickListener: View.OnLongClickListener? = null

    /**
     * Lazy lookups that return null when the layout lacks the id. A non-null ivCover is what turns
     * on the pause cover handling.
     */
    val ivCover: ImageView? by lazy { findViewById<ImageView>(ViewIds.H7) }
    val ivThumb: ImageView? by lazy { findViewById<ImageView>(ViewIds.y8) }
    val centerPlayBtn: View? by lazy { findViewById<View>(ViewIds.D7) }
    val errorView: View? by lazy { findViewById<View>(ViewIds.t5) }

    /**
     * Being a set, a listener added twice is called once per event.
     */
    private val videoCallBackSet: MutableSet<VideoCallBack> by lazy { mutableSetOf<VideoCallBack>() }

    /**
     * Runs on the main looper. onDetachedFromWindow removes all its pending messages and posts, so
     * no delayed loading bar appears after detach.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SwitchIntDef")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SHOW_PROGRESS_DELAYED -> {
                    setViewShowState(mLoadingProgressBar, View.VISIBLE)
                }
            }
        }
    }

    /**
     * The fixed key under which this view registers with JTAudioBecomingNoisyManager on attach and
     * unregisters on detach.
     */
    private val noisyListenerId = SessionManager.generateId()
    private var gestureDetector: GestureDetector

    /**
     * Returned by getLayoutId, which the base init uses to inflate the view, so it has to be
     * assigned before super.init runs.
     */
    private var layoutRes: Int = 0

    @DrawableRes
    private var startIconRes: Int = 0

    @DrawableRes
    private var pauseIconRes: Int = 0

    /**
     * Applied to mStartButton's bottom margin in init, and only when positive.
     */
    private var startButtonMarginBottom: Int = 0
    /**
     * Non-null from the moment a cover load starts until releaseFullPauseCover, which keeps
     * loadFullPauseCover from starting a second load.
     */
    private var coverDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    // endregion

    // region LayoutId override
    override fun getLayoutId(): Int = layoutRes
    // endregion

    // region Init
    init {
        // Attributes are read first because layoutRes and the icons must be known before
        // super.init inflates and wires the layout.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.r2, 0, 0)
        var showStartButton = false
        var looping = true
        try {
            layoutRes = typedArray.getResourceId(StyleableAttrs.s2, ResourceIds2.resourceIdZ3)
            startIconRes = typedArray.getResourceId(StyleableAttrs.x2, DensityUtils.getAttrResourceId(context,
                ResourceIdsPrimary.N1))
            pauseIconRes = typedArray.getResourceId(StyleableAttrs.w2, 0) // default none
            showStartButton = typedArray.getBoolean(StyleableAttrs.u2, false)
            looping = typedArray.getBoolean(StyleableAttrs.t2, true)
            startButtonMarginBottom =
                typedArray.getDimensionPixelSize(StyleableAttrs.v2, 0)
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            typedArray.recycle()
        }
        // The base constructor's init call is skipped so the attributes above are read first
        super.init(context)
        // The center play button behaves like the base start icon, including the dismiss timer
        // restart in clickStartIcon.
        centerPlayBtn?.setOnClickListener {
            clickStartIcon()
        }
        // The thumb layout stays visible as a placeholder, but its click listener is cleared so
        // tapping it does not start playback.
        mThumbImageViewLayout?.apply {
            visibility = View.VISIBLE
            setOnClickListener(null)
        }
        // With a start button, the texture container and thumb take no touches, so only the
        // buttons control playback. Without one, thumb touches go through onTouch to the gesture
        // detector.
        if (showStartButton) {
            mTextureViewContainer?.apply {
                setOnClickListener(null)
                setOnTouchListener(null)
                isClickable = false
            }
            mThumbImageViewLayout?.isClickable = false
        } else {
            mThumbImageViewLayout?.setOnTouchListener(this@JTGSYVideoView)
        }
        if (startButtonMarginBottom > 0) {
            val startButton = mStartButton
            if (startButton != null) {
                val layoutParams = startButton.layoutParams
                val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                // Layout params are reassigned only when the margin differs, because reassigning
                // them requests a new layout.
                if (marginLayoutParams.bottomMargin != startButtonMarginBottom) {
                    marginLayoutParams.bottomMargin = startButtonMarginBottom
                    startButton.layoutParams = marginLayoutParams
                }
            }
        }
        if (mBottomContainer != null) {
            // Bottom padding takes the bottom inset from getInsets2 so the controls sit clear of
            // it; the other paddings are kept.
            val insets = getInsets2()
            mBottomContainer.setPadding(
                mBottomContainer.paddingLeft,
                mBottomContainer.paddingTop,
                mBottomContainer.paddingRight,
                insets.bottom
            )
        }
        isLooping = looping
        // onClickUiToggle's fullscreen-error branch checks this flag, and it only takes effect
        // while the flag is false.
        mSurfaceErrorPlay = false
        gestureDetector = GestureDetector(
            context.applicationContext,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    longClickListener?.onLongClick(this@JTGSYVideoView)
                }

                // Because it waits for confirmation, it fires only when no double tap follows. It
                // toggles the controls and restarts the auto-hide countdown.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    onClickUiToggle(null)
                    startDismissControlViewTimer()
                    return true
                }
            },
        )
    }

    /**
     * Refreshes text and progress only while playing or paused, and reschedules itself every 300
     * ms until cancelProgressTimer clears mPostProgress.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                setTextAndProgress(0)
            }
            if (mPostProgress) {
                postDelayed(this, FIRST_FRAME_RENDERED_DELAY)
            }
        }
    }

    private val dismissDelay: Long = DISMISS_CONTROL_DELAY_DEFAULT
    private var skipShowPauseCoverValue = false
    /**
     * Starts true once construction finishes and stays true until the first resolveUIState
     * completes. While true, changeUi methods send no listener events and the bottom container
     * keeps its visibility.
     */
    private var resolvingUiState = true
    /**
     * Hides all widgets after dismissDelay, then repeats every dismissDelay while mPostDismiss
     * stays true, so controls shown again are hidden again on the next run.
     */
    private val dismissRunnable = object : Runnable {
        override fun run() {
            hideAllWidget()
            if (mPostDismiss) {
                postDelayed(this, dismissDelay)
            }
        }
    }

    /**
     * Left empty so the call from the base constructor does nothing. The init block calls
     * super.init itself once the attributes are read.
     */
    override fun init(context: Context?) {
    }

    /**
     * Playback never stops to ask for confirmation on a mobile network.
     */
    override fun isShowNetConfirm(): Boolean = false
    // endregion

    // region Set up
    fun setUp(uriString: String) {
        setUpWithPosition(uriString)
    }

    /** The camera preview's name for setting the video up. */
    fun setVideoUri(uriString: String) = setUp(uriString)

    fun setUpVideo(uriString: String) = setUp(uriString)

    /**
     * The duration is shown as the total until the player reports one. renderType goes through
     * applyShowType, and the URL is set up with caching on in the media cache directory and an
     * empty title.
     */
    fun setUpWithPosition(
        uriString: String,
        duration: Long = 0,
        renderType: Int = GSYVideoType.SCREEN_TYPE_DEFAULT,
    ) {
        // Each setUp replaces the stored duration, so a new video never shows the previous
        // video's total while the player has not reported one.
        totalTime = duration
        // The show type lives in GSYVideoType's static setting, so changing it affects every
        // player in the process, not just this one.
        applyShowType(renderType)
        setUp(uriString, true, MediaUtils.getVideoCacheDir(), "")
    }
    // endregion

    // region Callback management
    fun addVideoCallBack(callback: VideoCallBack) {
        // The view registers itself as the player's VideoAllCallBack only when the set grows to
        // one. Adding a listener that is already present leaves the size unchanged and registers
        // nothing.
        videoCallBackSet.add(callback)
        if (videoCallBackSet.size == 1) {
            setVideoAllCallBack(this)
        }
    }

    fun removeVideoCallBack(callback: VideoCallBack) {
        // Once the set is empty, whether by removing the last listener or by removing from an
        // already empty set, the player's callback is cleared.
        videoCallBackSet.remove(callback)
        if (videoCallBackSet.isEmpty()) {
            setVideoAllCallBack(null)
        }
    }
    // endregion

    // region Media transfer
    fun cloneView(): JTGSYVideoView {
        // The source view is marked as in transition so its thumb cannot reappear. The clone is
        // built from the application context with no attributes, so it takes the default layout
        // and icons.
        this.inTransition = true
        val cloned = JTGSYVideoView(context.applicationContext)
        cloneParams(this, cloned)
        return cloned
    }

    fun cloneFrom(fromVideoView: JTGSYVideoView) {
        cloneParams(fromVideoView, this)
    }

    /**
     * Both views are cast to JTGSYVideoView. Cached progress is pushed with forceChange true, and
     * firstFrameRendered is copied so the receiving view does not report the first frame again.
     */
    override fun cloneParams(from: GSYBaseVideoPlayer, to: GSYBaseVideoPlayer) {
        super.cloneParams(from, to)
        val fromView = from as JTGSYVideoView
        val toView = to as JTGSYVideoView
        toView.setProgressAndTime(
            fromView.progress,
            fromView.secondaryProgress,
            fromView.currentPosition,
            fromView.totalTime,
            true
        )
        toView.firstFrameRendered = fromView.firstFrameRendered
    }

    /**
     * Order matters here. The thumb is hidden and inTransition held across detach so the thumb
     * cannot be shown again. The new texture starts at alpha 0 until onSurfaceUpdated reveals it.
     * The view then takes over manager events and rebuilds its UI for the current state.
     */
    fun takeOverPlayback() {
        applyShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        mThumbImageViewLayout?.visibility = View.INVISIBLE
        inTransition = true
        VideoPlayerHolder.detach(this)
        inTransition = false
        addTextureView()
        mTextureView?.getShowView()?.alpha = 0f
        gsyVideoManager.setListener(this)
        setStateAndUi(mCurrentState)
    }

    fun startPlayWithFullType() {
        applyShowType(GSYVideoType.SCREEN_TYPE_FULL)
        addTextureView()
        gsyVideoManager.setListener(this)
        // The change-view time is stamped before startPlayLogic, on the full show type set just
        // above.
        mSaveChangeViewTIme = System.currentTimeMillis()
        startPlayLogic()
    }

    /**
     * Clears the transition flag first so the reset can show the thumb layout again.
     */
    fun resetPlayback() {
        inTransition = false
        onVideoReset()
    }
    // endregion

    // region State and UI
    fun setControlUiVisible(visible: Boolean) {
        if (!visible) {
            if (controlUiVisible) {
                controlUiVisible = false
                onClickUiToggle(null)
            }
        } else {
            controlUiVisible = true
            if ((mBottomContainer?.visibility ?: View.VISIBLE) != View.VISIBLE) {
                onClickUiToggle(null)
            }
        }
    }

    fun setSkipShowPauseCover(skip: Boolean) {
        skipShowPauseCoverValue = skip
    }

    fun applyShowType(type: Int) {
        // Returns early when the type is unchanged, which skips a texture re-layout.
        if (type == GSYVideoType.getShowType()) {
            return
        }
        GSYVideoType.setShowType(type)
        changeTextureViewShowType()
        mTextureView?.requestLayout()
    }

    fun getFirstFrameRendered(): Boolean = firstFrameRendered

    fun getSkipShowPauseCover(): Boolean = skipShowPauseCoverValue

    /**
     * Returns an empty string when no URL has been set up.
     */
    fun getOriginalUrl(): String = mOriginUrl ?: ""

    /**
     * Maps each known state to its Show variant; any other state leaves the UI unchanged.
     */
    fun dispatchUiStateChange(state: Int) {
        when (state) {
            CURRENT_STATE_NORMAL -> changeUiToNormal()
            CURRENT_STATE_PREPAREING -> changeUiToPreparingShow()
            CURRENT_STATE_PLAYING -> changeUiToPlayingShow()
            CURRENT_STATE_PLAYING_BUFFERING_START -> changeUiToPlayingBufferingShow()
            CURRENT_STATE_PAUSE -> changeUiToPauseShow()
            CURRENT_STATE_AUTO_COMPLETE -> changeUiToCompleteShow()
            CURRENT_STATE_ERROR -> changeUiToError()
            else -> {}
        }
    }
    // endregion

    // region PlayerView overrides
    override fun touchDoubleUp(e: MotionEvent?) {
        // no double tap behavior
    }

    override fun touchSurfaceDown(x: Float, y: Float) {
        // The base runs first, then mTouchingProgressBar is reset so this touch is not treated as
        // a drag on the progress bar.
        super.touchSurfaceDown(x, y)
        mTouchingProgressBar = false
    }

    override fun touchLongPress(e: MotionEvent?) {
        super.touchLongPress(e)
        longClickListener?.onLongClick(this)
    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        // no swipe-to-seek behavior
    }

    @SuppressLint("Recycle")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (super.onTouch(v, event)) {
            return true
        }
        if (v.id == ViewIds.thumb) {
            gestureDetector.onTouchEvent(event)
        }
        return false
    }

    /**
     * Raises resolvingUiState around the dispatch, so a state resolution changes views without
     * firing listener events and without touching the bottom container.
     */
    override fun resolveUIState(state: Int) {
        resolvingUiState = true
        dispatchUiStateChange(state)
        resolvingUiState = false
    }

    override fun startDismissControlViewTimer() {
        // Cancelling first keeps at most one dismissRunnable pending.
        cancelDismissControlViewTimer()
        mPostDismiss = true
        postDelayed(dismissRunnable, dismissDelay)
    }

    override fun startProgressTimer() {
        // Cancelling first keeps at most one progressRunnable pending.
        cancelProgressTimer()
        mPostProgress = true
        postDelayed(progressRunnable, FIRST_FRAME_RENDERED_DELAY)
    }

    override fun cancelProgressTimer() {
        mPostProgress = false
        removeCallbacks(progressRunnable)
    }

    override fun cancelDismissControlViewTimer() {
        mPostDismiss = false
        removeCallbacks(dismissRunnable)
    }

    override fun resetProgressAndTime() {
        // After the base reset, the total time text is restored when a duration is known.
        super.resetProgressAndTime()
        if (totalTime > 0) {
            mTotalTimeTextView?.text = CommonUtil.stringForTime(totalTime)
        }
    }

    override fun setProgressAndTime(
        progress: Long,
        secProgress: Long,
        currentTime: Long,
        totalTime: Long,
        forceChange: Boolean,
    ) {
        this.progress = progress
        secondaryProgress = secProgress
        currentPosition = currentTime
        // Worked example: if the cached total is 60000 and the player reports 0, the base still
        // receives 60000. A report of 90000 replaces it.
        if (totalTime > 0) {
            this.totalTime = totalTime
        }
        super.setProgressAndTime(progress, secProgress, currentTime, this.totalTime, forceChange)
    }

    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)

        // In the normal state the bar and current time go back to zero while the cached total
        // stays on show. On completion they reset only when not looping.
        if (mCurrentState == CURRENT_STATE_NORMAL) {
            mProgressBar?.progress = 0
            mCurrentTimeTextView?.text =
                CommonUtil.stringForTime(0)
            mTotalTimeTextView?.text =
                CommonUtil.stringForTime(totalTime)
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (!isLooping) {
                mProgressBar?.progress = 0
                mCurrentTimeTextView?.text =
                    CommonUtil.stringForTime(0)
            }
        }

        // A pause without skip posts FeatureFlag(true) to load the cover, and buffering posts
        // nothing so the cover stays as it was. Every other state posts FeatureFlag(false), and
        // the subscriber in onAttachedToWindow acts on the last of these after a 300 ms pause.
        if (ivCover != null) {
            if (mCurrentState == CURRENT_STATE_PAUSE && !skipShowPauseCoverValue) {
                EventBus.post(FeatureFlag(true))
            } else if (mCurrentState != CURRENT_STATE_PLAYING_BUFFERING_START) {
                EventBus.post(FeatureFlag(false))
            }
        }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // This method never changes the start button; its image is handled by updateStartImage.
        if (view == null || view === mStartButton) return

        // While the controls are hidden every view but the thumb layout stays invisible
        if (!controlUiVisible && view !== mThumbImageViewLayout) {
            view.visibility = View.INVISIBLE
            return
        }
        // The thumb layout is only ever shown through this method, and only when not in transition
        // and when the texture is not fully transparent. Hide requests for it are ignored;
        // hideThumbImage hides it directly.
        if (view === mThumbImageViewLayout) {
            if (inTransition || visibility != View.VISIBLE) return
            if (mTextureView?.getShowView()?.alpha == 0f) return
        }

        // While resolving the UI state the bottom container keeps its visibility
        if (resolvingUiState && view === mBottomContainer) {
            return
        }
        if (view.visibility != visibility) {
            view.visibility = visibility
        }
    }

    override fun hideAllWidget() {
        // Reports the controls as hidden unless a state resolution is running.
        super.hideAllWidget()
        if (!resolvingUiState) dispatchEventA()
    }

    /**
     * Used by onClickUiToggle to clear the normal-state controls. The thumb and center play button
     * stay visible, the loading bar and its pending delayed show are cancelled, and listeners hear
     * that the controls are hidden.
     */
    fun changeUiToNormalClear() {
        Debuger.printfLog("changeUiToNormalClear")
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        updateStartImage()
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        // This ensures controls aren't showing.
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(centerPlayBtn, View.VISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) dispatchEventA()
    }

    /**
     * Hiding the loading bar before showLoadingDelayed means it appears only if preparing lasts
     * past the loading delay.
     */
    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        showLoadingDelayed()
        if (!resolvingUiState) {
            if (controlUiVisible) dispatchEventC() else dispatchEventA()
        }
        updateStartImage()
        // Tracked while preparing or buffering. Playing, pause, completion, normal and error
        // untrack the URL.
        PendingKeyTracker.track(getOriginalUrl())
    }

    override fun changeUiToPlayingClear() {
        super.changeUiToPlayingClear()
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) dispatchEventA()
    }

    /**
     * Like preparing, this shows the loading bar only after the delay, and it tracks the URL
     * through PendingKeyTracker.
     */
    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        showLoadingDelayed()
        if (!resolvingUiState) {
            if (controlUiVisible) dispatchEventC() else dispatchEventA()
        }
        updateStartImage()
        PendingKeyTracker.track(getOriginalUrl())
    }

    /**
     * Shows the center play button for replay and untracks the URL.
     */
    override fun changeUiToCompleteShow() {
        super.changeUiToCompleteShow()
        setViewShowState(centerPlayBtn, View.VISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) {
            if (controlUiVisible) dispatchEventC() else dispatchEventA()
        }
        PendingKeyTracker.untrack(getOriginalUrl())
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(centerPlayBtn, View.VISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) {
            if (controlUiVisible) dispatchEventC() else dispatchEventA()
        }
        PendingKeyTracker.untrack(getOriginalUrl())
    }

    /**
     * With an errorView present, the error view replaces the center play button; without one, the
     * center play button is shown.
     */
    override fun changeUiToError() {
        super.changeUiToError()
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(
            centerPlayBtn,
            if (errorView == null) View.VISIBLE else View.INVISIBLE
        )
        setViewShowState(errorView, View.VISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) {
            if (controlUiVisible) dispatchEventC() else dispatchEventA()
        }
        PendingKeyTracker.untrack(getOriginalUrl())
    }

    override fun changeUiToCompleteClear() {
        super.changeUiToCompleteClear()
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(centerPlayBtn, View.VISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) dispatchEventA()
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) {
            if (controlUiVisible) dispatchEventC() else dispatchEventA()
        }
        PendingKeyTracker.untrack(getOriginalUrl())
    }

    override fun changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear()
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        if (!resolvingUiState) dispatchEventA()
    }

    override fun changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear()
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        if (!resolvingUiState) dispatchEventA()
    }

    override fun changeUiToPauseClear() {
        super.changeUiToPauseClear()
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) dispatchEventA()
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        setViewShowState(centerPlayBtn, View.INVISIBLE)
        setViewShowState(errorView, View.INVISIBLE)
        hideLoadingProgress()
        if (!resolvingUiState) {
            if (controlUiVisible) dispatchEventC() else dispatchEventA()
        }
        PendingKeyTracker.untrack(getOriginalUrl())
    }

    @SuppressLint("SwitchIntDef")
    override fun onClickUiToggle(e: MotionEvent?) {
        // In locked fullscreen a tap only reveals the lock button. In fullscreen error with
        // mSurfaceErrorPlay false, the tap toggles the playing controls.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, View.VISIBLE)
            return
        }
        if (mIfCurrentIsFullscreen && !mSurfaceErrorPlay && mCurrentState == CURRENT_STATE_ERROR) {
            if (mBottomContainer != null) {
                if (mBottomContainer.visibility == View.VISIBLE) {
                    changeUiToPlayingClear()
                } else {
                    changeUiToPlayingShow()
                }
            }
        } else {
            // Each state toggles between its Show and Clear variants according to the bottom
            // container's visibility. A missing container makes the tap do nothing.
            when (mCurrentState) {
                CURRENT_STATE_NORMAL -> {
                    if (mBottomContainer != null) {
                        if (mBottomContainer.visibility == View.VISIBLE) {
                            changeUiToNormalClear()
                        } else {
                            changeUiToNormal()
                        }
                    }
                }

                CURRENT_STATE_PREPAREING -> {
                    if (mBottomContainer != null) {
                        if (mBottomContainer.visibility == View.VISIBLE) {
                            changeUiToPrepareingClear()
                        } else {
                            changeUiToPreparingShow()
                        }
                    }
                }

                CURRENT_STATE_PLAYING -> {
                    if (mBottomContainer != null) {
                        if (mBottomContainer.visibility == View.VISIBLE) {
                            changeUiToPlayingClear()
                        } else {
                            changeUiToPlayingShow()
                        }
                    }
                }

                CURRENT_STATE_PAUSE -> {
                    if (mBottomContainer != null) {
                        if (mBottomContainer.visibility == View.VISIBLE) {
                            changeUiToPauseClear()
                        } else {
                            changeUiToPauseShow()
                        }
                    }
                }

                CURRENT_STATE_AUTO_COMPLETE -> {
                    if (mBottomContainer != null) {
                        if (mBottomContainer.visibility == View.VISIBLE) {
                            changeUiToCompleteClear()
                        } else {
                            changeUiToCompleteShow()
                        }
                    }
                }

                CURRENT_STATE_PLAYING_BUFFERING_START -> {
                    if (mBottomContainer != null) {
                        if (mBottomContainer.visibility == View.VISIBLE) {
                            changeUiToPlayingBufferingClear()
                        } else {
                            changeUiToPlayingBufferingShow()
                        }
                    }
                }

                CURRENT_STATE_ERROR -> {
                    if (mBottomContainer != null) {
                        if (mBottomContainer.visibility == View.VISIBLE) {
                            changeUiToErrorClear()
                        } else {
                            changeUiToError()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the error-state controls like changeUiToNormalClear, but keeps the error view, or the
     * center play button when there is no error view, visible.
     */
    fun changeUiToErrorClear() {
        Debuger.printfLog("changeUiToErrorClear")
        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
        setViewShowState(
            mLockScreen,
            if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE
        )
        if (mLoadingProgressBar is ENDownloadView) {
            (mLoadingProgressBar as ENDownloadView).reset()
        }
        updateStartImage()
        setViewShowState(
            centerPlayBtn,
            if (errorView == null) View.VISIBLE else View.INVISIBLE
        )
        setViewShowState(errorView, View.VISIBLE)
        if (!resolvingUiState) dispatchEventA()
    }

    override fun clickStartIcon() {
        // After a start or pause click, the auto-hide countdown begins again from zero.
        super.clickStartIcon()
        startDismissControlViewTimer()
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        // The listener is kept here rather than given to View. Long presses reach it through the
        // gesture detector and touchLongPress.
        if (!isLongClickable) {
            isLongClickable = true
        }
        longClickListener = l
    }
    // endregion

    // region Video callbacks
    override fun onStartPrepared(url: String, vararg objects: Any) {
        // Each VideoAllCallBack event below goes to every registered listener unchanged. None of
        // them arrive unless the set is non-empty, since only then is this view the player's
        // callback.
        videoCallBackSet.forEach { it.onStartPrepared(url, *objects) }
    }

    override fun onPrepared(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onPrepared(url, *objects) }
    }

    override fun onClickStartIcon(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickStartIcon(url, *objects) }
    }

    override fun onClickStartError(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickStartError(url, *objects) }
    }

    override fun onClickStop(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickStop(url, *objects) }
    }

    override fun onClickStopFullscreen(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickStopFullscreen(url, *objects) }
    }

    override fun onClickResume(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickResume(url, *objects) }
    }

    override fun onClickResumeFullscreen(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickResumeFullscreen(url, *objects) }
    }

    override fun onClickSeekbar(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickSeekbar(url, *objects) }
    }

    override fun onClickSeekbarFullscreen(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickSeekbarFullscreen(url, *objects) }
    }

    override fun onAutoComplete(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onAutoComplete(url, *objects) }
    }

    override fun onComplete(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onComplete(url, *objects) }
    }

    override fun onEnterFullscreen(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onEnterFullscreen(url, *objects) }
    }

    override fun onQuitFullscreen(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onQuitFullscreen(url, *objects) }
    }

    override fun onQuitSmallWidget(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onQuitSmallWidget(url, *objects) }
    }

    override fun onEnterSmallWidget(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onEnterSmallWidget(url, *objects) }
    }

    override fun onTouchScreenSeekVolume(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onTouchScreenSeekVolume(url, *objects) }
    }

    override fun onTouchScreenSeekPosition(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onTouchScreenSeekPosition(url, *objects) }
    }

    override fun onTouchScreenSeekLight(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onTouchScreenSeekLight(url, *objects) }
    }

    override fun onPlayError(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onPlayError(url, *objects) }
    }

    override fun onClickStartThumb(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickStartThumb(url, *objects) }
    }

    override fun onClickBlank(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickBlank(url, *objects) }
    }

    override fun onClickBlankFullscreen(url: String, vararg objects: Any) {
        videoCallBackSet.forEach { it.onClickBlankFullscreen(url, *objects) }
    }

    override fun onSurfaceDestroyed(surface: Surface?): Boolean {
        // Reset so the next surface reports its first frame again.
        firstFrameRendered = false
        return super.onSurfaceDestroyed(surface)
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        // Reveals a texture that takeOverPlayback set to alpha 0. The thumb is hidden on a later
        // main-thread pass, and only while playing or paused.
        if (mTextureView?.getShowView()?.alpha != 1.0f) mTextureView?.getShowView()?.alpha =
            1f
        if (mThumbImageViewLayout?.visibility == View.VISIBLE &&
            (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)
        ) {
            post { hideThumbImage() }
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true
            for (v in videoCallBackSet) {
                v.onFirstFrameRendered()
            }
        }
    }
    // endregion

    // region Lifecycle
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts the auto-hide countdown on attach. With a cover view present, FeatureFlag events
        // are debounced by 300 ms so quick pause and play switches act only on the last one, and
        // the subscription is tied to this view through AutoDisposeHelper.
        startDismissControlViewTimer()
        if (ivCover != null) {
            EventBus.toObservable(FeatureFlag::class.java)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.mainThread())
                .doOnNext { data ->
                    if (data.enabled) {
                        loadFullPauseCover()
                    } else {
                        releaseFullPauseCover()
                    }
                }
                .compose(AutoDisposeHelper.autoDisposable(this))
                .subscribe()
        }
        // An audio-becoming-noisy event pauses playback through onAudioPauseAction.
        JTAudioBecomingNoisyManager.addListener(noisyListenerId) { this.onAudioPauseAction() }
    }

    override fun onDetachedFromWindow() {
        // The noisy listener is removed, pending handler work is dropped, and any cover bitmap is
        // released.
        super.onDetachedFromWindow()
        JTAudioBecomingNoisyManager.removeListener(noisyListenerId)
        handler.removeCallbacksAndMessages(null)
        if (ivCover != null) {
            releaseFullPauseCover()
        }
    }

    override fun onLossTransientAudio() {
        // Transient focus loss pauses, and only when this view is the manager's current listener.
        if (isCurrentMediaListener) {
            onVideoPause()
        }
    }

    override fun onLossAudio() {
        if (isCurrentMediaListener) {
            // The loss is handled on a later main-looper pass, and onAudioLossAction checks again
            // whether this view is still the current listener.
            handler.post { this.onAudioLossAction() }
        }
    }

    private fun onAudioLossAction() {
        if (isCurrentMediaListener) {
            // mReleaseWhenLossAudio chooses between releasing the players and just pausing.
            if (mReleaseWhenLossAudio) {
                releaseVideos()
            } else {
                onVideoPause()
            }
        }
    }

    private fun onAudioPauseAction() {
        if (isCurrentMediaListener) {
            onVideoPause()
        }
    }
    // endregion

    // region Loading delay
    fun showLoadingDelayed() {
        // A pending message means a delayed show is already on the way, so the bar is kept hidden
        // and the message is left alone. Worked example: a call at 0 ms schedules the bar for 1500
        // ms, a second call at 500 ms changes nothing, and the bar shows at 1500 ms unless
        // hideLoadingProgress runs first.
        if (mLoadingProgressBar == null) return
        if (handler.hasMessages(MSG_SHOW_PROGRESS_DELAYED)) {
            if (mLoadingProgressBar.visibility == View.VISIBLE) mLoadingProgressBar.visibility =
                View.INVISIBLE
            return
        }
        if (mLoadingProgressBar.visibility != View.VISIBLE) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS_DELAYED, LOADING_DELAY)
        }
    }

    fun hideLoadingProgress() {
        if (mLoadingProgressBar == null) return
        // The pending message is removed first so a delayed show cannot bring the bar back after
        // the hide.
        handler.removeMessages(MSG_SHOW_PROGRESS_DELAYED)
        setViewShowState(mLoadingProgressBar, View.INVISIBLE)
    }
    // endregion

    // region UI Helpers
    override fun updateStartImage() {
        val startBtn = mStartButton
        // The pause icon is used while playing, buffering or preparing, and the start icon in
        // every other state. It only applies when the start button is an ImageView.
        if (startBtn is ImageView) {
            if (mCurrentState == CURRENT_STATE_PLAYING ||
                mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START ||
                mCurrentState == CURRENT_STATE_PREPAREING
            ) {
                startBtn.setImageResource(pauseIconRes)
            } else {
                startBtn.setImageResource(startIconRes)
            }
        }
    }

    private fun hideThumbImage() {
        // Sets visibility directly, bypassing setViewShowState, which ignores hide requests for
        // the thumb layout.
        mThumbImageViewLayout.visibility = View.INVISIBLE
    }
    // endregion

    // region Cover management
    fun loadFullPauseCover() {
        // Does nothing while a load is active or finished but not yet released, or while a bitmap
        // that is not recycled is held. Otherwise initCover runs on the io scheduler and the
        // result is shown on the main thread.
        if (coverDisposable == null) {
            // Nothing to load while a usable bitmap is still held
            val prevBitmap = mFullPauseBitmap
            if (prevBitmap != null && !prevBitmap.isRecycled) {
                return
            }
            coverDisposable = io.reactivex.rxjava3.core.Observable.just(true)
                .observeOn(Schedulers.io())
                .doOnNext {
                    initCover()
                }
                .doOnError {
                    // On failure the partial bitmap is recycled and cleared, and onErrorResumeWith
                    // ends the stream without passing the error on.
                    mFullPauseBitmap?.recycle()
                    mFullPauseBitmap = null
                }
                .observeOn(Schedulers.mainThread())
                .doOnNext {
                    ivCover!!.setImageBitmap(mFullPauseBitmap)
                    ivCover!!.visibility = View.VISIBLE
                }
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .subscribe()
        }
    }

    fun releaseFullPauseCover() {
        // Disposes any active load, then hides the cover and recycles the bitmap. This lets a
        // later loadFullPauseCover start again.
        coverDisposable?.dispose()
        coverDisposable = null
        if (null != mFullPauseBitmap) {
            ivCover!!.visibility = View.GONE
            ivCover!!.setImageBitmap(null)
            mFullPauseBitmap?.recycle()
            mFullPauseBitmap = null
        }
    }
    // endregion

    // region Event dispatch
    fun dispatchEventA() {
        // Tells every listener the controls are hidden, passing the URL, the title and this view.
        videoCallBackSet.forEach { it.onControlUiHidden(mOriginUrl, mTitle, this) }
    }

    fun dispatchEventC() {
        // Tells every listener the controls are shown, passing the URL, the title and this view.
        videoCallBackSet.forEach { it.onControlUiShown(mOriginUrl, mTitle, this) }
    }
    // endregion
}
