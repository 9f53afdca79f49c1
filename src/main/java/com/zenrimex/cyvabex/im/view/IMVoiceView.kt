/*
 * A chat voice-message bar that sizes a waveform seek bar by clip length and moves its progress
 * from a CallLogCallbacks player. bindChatPlayer must run before any playback call, since the
 * player field is lateinit. Once attached, the view listens for receipt events for its id. Each
 * matching event goes to updatePlayState, which either starts a 50 ms polling stream that turns
 * the player's position into seek bar progress or disposes that stream and resets or syncs
 * progress. The play icon is swapped when the stream is subscribed and restored when it ends,
 * fails or is disposed.
 */
package com.zenrimex.cyvabex.im.view

import account.Schedulers as AppSchedulers
import account.ImdnEventCache
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.IMUtils
import java.util.concurrent.TimeUnit
import kotlin.math.min
import app.lifecycle.AutoDisposeHelper
import app.calllog.playback.CallLogCallbacks
import app.calllog.playback.ImdnReceiptMessage
import app.system.AppUtils
import util.dpToPx
import util.getDimension
import util.getDrawableResId
import util.getThemeColor

// IM 语音条控件：展示波形条 + 播放暂停按钮 + 时间文本，对接 CallLogCallbacks 播放进度。
class IMVoiceView(
    context: Context, attrs: AttributeSet,
) : ConstraintLayout(context, attrs) {

    private val playPauseButton: ImageView
    private val seekBar: SeekBar
    private val textView: TextView

    /**
     * Reading this before bindChatPlayer throws UninitializedPropertyAccessException, whether in
     * the polling stream or the sync branch of updatePlayState.
     */
    private lateinit var chatPlayer: CallLogCallbacks

    private var alternateDrawable: Boolean
    /**
     * Holds the one running progress stream; updatePlayState disposes it before starting another,
     * so two pollers never write progress at once.
     */
    private var subscription: io.reactivex.rxjava3.disposables.Disposable? = null

    private var imdnId = ""
    private var playing = false

    init {
        inflate(context, R.layout.vw_im_voice_v2, this)

        playPauseButton = findViewById(R.id.iv_play_pause)
        seekBar = findViewById(R.id.vw_seeks)
        textView = findViewById(R.id.tv_txt)
        // 读取样式属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IMVoiceView, 0, 0)
        // 波形 Drawable
        val waveformBar = typedArray.getDrawable(R.styleable.IMVoiceView_barDrawable)
        // Without the attribute, the progress drawable from the inflated layout is kept.
        if (waveformBar != null) {
            seekBar.progressDrawable = waveformBar
        }
        // 时间文本颜色
        textView.setTextColor(
            typedArray.getColor(
                R.styleable.IMVoiceView_textColor,
                context.getThemeColor(android.R.attr.textColorPrimary),
            )
        )
        // 是否切换播放按钮背景drawable
        alternateDrawable = typedArray.getBoolean(
            R.styleable.IMVoiceView_alternateDrawable,
            false,
        )
        // Runs only after every attribute has been read, because the typed array cannot be used
        // once recycled.
        typedArray.recycle()
        // Initialize.
        ProHelper.getInstance().setIMVoicePlayPauseBtnDrawable(
            context,
            playPauseButton,
            context.getDrawableResId(R.attr.ic_im_voide_play_white),
            alternateDrawable,
        )
    }

    // 绑定消息 + 播放器
    fun bindChatPlayer(imdnId: String, chatPlayer: CallLogCallbacks) {
        this.imdnId = imdnId
        // Taken once at bind time; the receipt filter in onAttachedToWindow only passes events
        // whose displayed flag equals this value.
        this.playing = chatPlayer.isEnabled
        this.chatPlayer = chatPlayer
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    val progress
        get() = seekBar.progress

    /**
     * Duration is in milliseconds. Example: 35 s falls in the 10–60 s branch, giving dp_200 +
     * (dp_260 − dp_200) × 25000 / 50000, which is halfway between the two widths. The result is
     * capped at the screen width minus the reserved margin, then 16 dp is added.
     */
    fun setDuration(duration: Long) {
        val context = context
        val duration60 = TimeUnit.SECONDS.toMillis(60)
        val duration10 = TimeUnit.SECONDS.toMillis(10)
        val duration1 = TimeUnit.SECONDS.toMillis(1)
        val minWidth = context.getDimension(R.attr.dp_60).toInt()
        val midWidth = context.getDimension(R.attr.dp_200).toInt()
        val maxWidth = context.getDimension(R.attr.dp_260).toInt()
        val screenWidth = AppUtils.getScreenWidth(context)
        val contentWidth = when {
            duration >= duration60 -> {
                maxWidth
            }

            duration >= duration10 -> {
                scaleDuration(duration, duration10..duration60, midWidth..maxWidth)
            }

            duration >= duration1 -> {
                scaleDuration(duration, duration1..duration10, minWidth..midWidth)
            }

            else -> {
                minWidth
            }
        }
        val seekbarReservedWidth =
            context.dpToPx(ProHelper.getInstance().getIMVoiceSeekBarReservedMarginDp(context))
        val maxSeekbarWidth = screenWidth - seekbarReservedWidth
        seekBar.max = IMUtils.toWaveBarCount(duration)
        seekBar.layoutParams.width = min(contentWidth, maxSeekbarWidth) + seekBar.context.dpToPx(16f)
    }

    // 在 min ~ max 的距离间，整体比例缩放
    fun scaleDuration(duration: Long, durationCompare: LongRange, scaleCompare: IntRange): Int {
        // Uses Long arithmetic with integer division. Example: 5000 in 1000..10000 mapped to
        // 60..200 gives 60 + 140 × 4000 / 9000 = 122. A range whose ends are equal would divide by
        // zero; setDuration only passes ranges with distinct ends.
        val progress = durationCompare.last - durationCompare.first
        return (scaleCompare.first + (scaleCompare.last - scaleCompare.first) * (duration - durationCompare.first) / progress).toInt()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        playPauseButton.isEnabled = enabled
        seekBar.isEnabled = enabled
    }

    fun setOnPlayPauseClickListener(listener: View.OnClickListener) {
        playPauseButton.setOnClickListener(listener)
    }

    fun setOnPlayPauseLongClickListener(listener: View.OnLongClickListener) {
        playPauseButton.setOnLongClickListener(listener)
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(listener)
    }

    /**
     * When play is true, getIndexOf supplies the total, which is used as the divisor for every
     * progress tick. Errors end the stream quietly through onErrorResumeWith, and doFinally then
     * restores the idle icon.
     */
    fun updatePlayState(play: Boolean, reset: Boolean = true, sync: Boolean = false) {
        if (play) {
            subscription?.dispose()
            subscription = io.reactivex.rxjava3.core.Observable.just(true)
                .map(::queryPlayStatus)
                .flatMap { duration -> createProgressStream(sync, duration) }
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .doOnSubscribe { showPlayIcon() }
                .doFinally { resetPlayIcon() }
                .subscribe()
        } else {
            subscription?.dispose()
            subscription = null
            // reset takes precedence over sync; if both are false, progress is left as it is.
            when {
                reset -> seekBar.progress = 0
                sync -> seekBar.progress = IMUtils.toWaveBarCount(chatPlayer.getLastIndexOf(imdnId).toLong())
            }
        }
    }

    // 查询总时长
    private fun queryPlayStatus(start: Boolean): Int {
        return chatPlayer.getIndexOf(imdnId)
    }

    // 查询播放进度，返回当前播放的时间戳
    private fun queryPlayProgress(time: Long): Int {
        return chatPlayer.getLastIndexOf(imdnId)
    }

    // 每 50ms 轮询一次播放进度并更新进度条
    private fun createProgressStream(sync: Boolean, duration: Int): io.reactivex.rxjava3.core.Observable<Int> {
        // sync 时立即开始，否则延迟 50ms
        val timerInitialDelay = if (sync) 0L else 50L
        // Interval ticks on RxJava's computation scheduler by default, so the player is queried
        // off the main thread, and observeOn hands results to the main thread before the seek bar
        // is touched.
        val timerProgressStream = io.reactivex.rxjava3.core.Observable.interval(timerInitialDelay, 50, TimeUnit.MILLISECONDS)
        return timerProgressStream
            .map(::queryPlayProgress)
            .observeOn(AppSchedulers.mainThread())
            .doOnNext { playedBytes -> updateProgress(duration, playedBytes) }
    }

    /**
     * Integer math: with max 30, played 2000 and total 8000, progress is 60000 / 8000 = 7. A zero
     * total throws here, and the stream then completes through onErrorResumeWith.
     */
    private fun updateProgress(duration: Int, playedBytes: Int) {
        // 计算波形位置：根据播放时间换算为条数
        seekBar.progress = seekBar.max * playedBytes / duration
    }

    @SuppressLint("CheckResult")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // imdnId is read when the view attaches, so it must already be bound. AutoDisposeHelper
        // ties the subscription to this view, which is why the unused-result lint warning is
        // suppressed.
        ImdnEventCache.instance.observeEvent(imdnId)
            .filter { it is ImdnReceiptMessage }
            .map { it as ImdnReceiptMessage }
            .filter { it.displayed == playing && it.imdnId == imdnId }
            .observeOn(AppSchedulers.mainThread())
            .doOnNext(::handlePlayerState)
            .compose(AutoDisposeHelper.autoDispose(this))
            .subscribe()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Uses the default reset = true, so detaching stops polling and puts progress back to
        // zero.
        updatePlayState(false)
    }

    private fun handlePlayerState(event: ImdnReceiptMessage) {
        // Maps the event fields onto the arguments: read becomes play, silent becomes reset and
        // isIncoming() becomes sync.
        updatePlayState(event.read, event.silent, event.isIncoming())
    }

    /**
     * Shown while the progress stream is subscribed.
     */
    private fun showPlayIcon() {
        ProHelper.getInstance().setIMVoicePlayPauseBtnDrawable(
            context,
            playPauseButton,
            context.getDrawableResId(R.attr.ic_im_voice_play),
            alternateDrawable,
        )
    }

    /**
     * Same drawable the constructor sets, so the idle look matches a freshly inflated view.
     */
    private fun resetPlayIcon() {
        ProHelper.getInstance().setIMVoicePlayPauseBtnDrawable(
            context,
            playPauseButton,
            context.getDrawableResId(R.attr.ic_im_voide_play_white),
            alternateDrawable,
        )
    }
}
