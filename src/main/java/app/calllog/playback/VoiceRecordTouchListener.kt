/*
 * Lets a voice button record on touch. The touch listener remembers where the finger went down,
 * and show() overlays an IMRecordVoiceView starting at that height. While the view is recording,
 * it receives every later touch event. The view's callback starts AudioRecorder, a 40 ms timer for
 * the volume and duration display, and the outer listener; finish or error ends everything through
 * finishRecording. onTouch returns false, so the button's own handlers still get the events.
 */
package app.calllog.playback

import account.Schedulers as AppSchedulers
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.lifecycle.AutoDisposeHelper
import app.media2.AudioRecorder
import com.zenrimex.cyvabex.im.IMRecordVoiceView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 添加到语音按钮上实现触摸录制
 */
class VoiceRecordTouchListener(
    private val activity: Activity,
    val listener: FileTransferListener
) : View.OnTouchListener {
    /**
     * Created lazily by show() and reused on later shows; nothing here removes it from the content
     * view.
     */
    private var recordView: IMRecordVoiceView? = null
    private var lastTouchY = 0f
    private var levelTimer: Disposable? = null

    private val callback = object : ActionListener {
        override fun onStart() {
            AudioRecorder.startRecording(false)
            startLevelUpdates()
            listener.onStart()
        }

        override fun onFinish() {
            finishRecording(false)
        }

        override fun onError() {
            finishRecording(true)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The down position is kept so show() can start the overlay at the finger's height.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastTouchY = event.rawY
        }
        if (isRecording) {
            recordView!!.handleTouch(event)
        }
        return false
    }

    val isRecording: Boolean
        get() = recordView != null && recordView!!.isRecording

    private fun startLevelUpdates() {
        // 每40毫秒刷新一次音量和时长
        levelTimer = Observable.interval(0L, 40L, TimeUnit.MILLISECONDS)
            .observeOn(AppSchedulers.mainThread())
            .doOnNext { tick -> updateLevel(tick) }
            .compose(AutoDisposeHelper.autoDispose(recordView!!))
            .subscribe()
    }

    private fun updateLevel(@Suppress("UNUSED_PARAMETER") tick: Long) {
        // The max amplitude is scaled to a 0–100 range against 32768; for example, 16384 gives 50.
        val level = (AudioRecorder.getMaxAmplitude() / 32768f * 100).toInt()
        recordView!!.setVolume(level)
        // Elapsed milliseconds are shown as whole seconds, so 2500 ms shows as 2.
        recordView!!.setDuration(AudioRecorder.getElapsedMs().toLong() / 1000)
    }

    fun show(recordBtn: View, duration: Int) {
        var recordView = recordView
        if (recordView == null) {
            recordView = IMRecordVoiceView(activity)
            this.recordView = recordView
            // Added full size over the activity's content so the overlay can follow the finger
            // anywhere on screen.
            activity.findViewById<ViewGroup>(android.R.id.content).addView(recordView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        recordView.setListener(callback)
        recordView.start(recordBtn, lastTouchY, duration)
    }

    fun cancelLevelTimer() {
        val levelTimer = levelTimer
        if (levelTimer != null && !levelTimer.isDisposed()) {
            levelTimer.dispose()
            this.levelTimer = null
        }
    }

    /**
     * @param cancel 是否取消录音
     */
    fun finishRecording(cancel: Boolean) {
        // Requires show() to have created recordView first.
        cancelLevelTimer()
        recordView!!.stop()
        recordView!!.setListener(null)
        // A non-cancelled recording at least one tick long is kept and handed to onProgress with
        // its file and duration; shorter or cancelled ones are stopped with true and reported
        // through onFinish.
        if (!cancel) {
            val duration = AudioRecorder.getElapsedMs()
            if (duration >= AudioRecorder.getTickMs()) {
                AudioRecorder.stopRecording()
                listener.onProgress(AudioRecorder.getRecordingFile()!!, duration)
                return
            }
        }
        AudioRecorder.stopRecording(true)
        listener.onFinish()
    }
}
