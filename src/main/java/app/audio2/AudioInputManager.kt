/*
 * Reference-counts users of the microphone input and starts or stops capture through AudioEngine
 * on the audio thread, telling registered InputCallback listeners about input errors, starts and
 * resumes. start does work only when acquire on its token succeeds: it posts startInput, which
 * tries source and sample-rate combinations until one starts. stop posts stopInput only when
 * release on its token succeeds. On Android 10 and later, a RecordingConfigListener watches active
 * recordings and sets the shared occupied flag when our session is silenced while others record.
 * AudioInputListener holds each input error for three seconds and reports it only if no resume
 * arrives first.
 */
package app.audio2

import account.store.AppSettings
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.media.MediaRecorder
import app.group.RefCountedManager
import app.system.AppUtils
import app.system.MtcDelegate
import app.util2.LogUtil
import app.util2.SdkVersion
import app.util2.SystemServices
import com.zenrimex.cyvabex.JTApp
import com.cyvabex.cloud.zmf.ZmfAudio

/**
 * 音频输入管理器，管理麦克风采集和录音冲突检测。
 */
object AudioInputManager : RefCountedManager() {

    private const val TAG = "JTAudio.Input"

    /**
     * Listeners notified by AudioInputListener; addCallback skips duplicates, so each listener is
     * called at most once per event.
     */
    private val callbacks = ArrayList<InputCallback>()

    fun addCallback(callback: InputCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }
    fun removeCallback(callback: InputCallback) { callbacks.remove(callback) }

    /**
     * startInput computes the number of engine start attempts, and the index of the current
     * attempt is also passed to the engine.
     */
    private var attemptCount = 0
    private var attemptIndex = 0
    /**
     * Strategy indexes read from settings on every startInput: primarySource is checked against
     * AudioEngine.INPUT_SOURCES and secondarySource against INPUT_SAMPLE_RATES.
     */
    private var primarySource = 0
    private var secondarySource = 0
    /**
     * Session id of the started input, 0 while none has started; RecordingConfigListener matches
     * recordings against it to detect our own silencing.
     */
    private var audioSessionId = 0

    private var audioInput: AudioInputListener? = null
    private var audioManager: AudioManager? = null
    private var recordingCallback: RecordingConfigListener? = null
    /**
     * Set by RecordingConfigListener and cleared whenever input stops or a retry begins; read by
     * isOccupiedByOther and by the error report in AudioInputListener.run.
     */
    private var occupied = false

    /** 录音来源编号转为可读名称，用于日志 */
    private fun sourceName(s: Int): String = when (s) {
        0 -> "DEFAULT"
        1 -> "MIC"
        2 -> "VOICE_UPLINK"
        3 -> "VOICE_DOWNLINK"
        4 -> "VOICE_CALL"
        5 -> "CAMCORDER"
        6 -> "VOICE_RECOGNITION"
        7 -> "VOICE_COMMUNICATION"
        9 -> "UNPROCESSED"
        10 -> "VOICE_PERFORMANCE"
        else -> s.toString()
    }

    fun start(token: Int, startResult: ((Boolean) -> Unit)? = null) {
        // When acquire fails nothing is started and true is reported at once; otherwise
        // startResult is invoked later from the audio thread with whether any attempt succeeded.
        if (!super.acquire(token)) {
            startResult?.invoke(true)
            return
        }
        LogUtil.debug(TAG, "initialize")

        // Input starts asynchronously on the audio thread, while the recording watcher is set up
        // synchronously on the caller's thread.
        AudioThreadHolder.getHandler().post { startInput(startResult) }

        if (SdkVersion.isAtLeastAndroid10()) {
            audioManager = SystemServices.getAudioManager(JTApp.context)
            // Logs the recordings already active before ours starts, which helps diagnose a busy
            // microphone.
            val configurations = audioManager!!.activeRecordingConfigurations
            LogUtil.debug(TAG, "activeRecordingConfigurations, size=" + configurations.size)
            for (c in configurations) {
                val id = c.clientAudioSessionId
                val name = sourceName(c.clientAudioSource)
                LogUtil.debug(TAG, "$c, $id, $name, ${c.isClientSilenced}")
            }
            val callback = RecordingConfigListener()
            recordingCallback = callback
            // Using the audio thread's handler makes onRecordingConfigChanged run on the same
            // handler as startInput and stopInput, which write audioSessionId.
            audioManager!!.registerAudioRecordingCallback(
                callback, AudioThreadHolder.getHandler()
            )
        }
    }

    fun stop(token: Int): Boolean {
        // The engine is stopped only when release reports true, and the caller gets that same flag
        // back.
        val released = super.release(token)
        if (released) {
            LogUtil.debug(TAG, "release")
            AudioThreadHolder.getHandler().post { stopInput() }
            if (SdkVersion.isAtLeastAndroid10()) {
                // Pairs with the registration in start, under the same Android 10 check.
                audioManager!!.unregisterAudioRecordingCallback(recordingCallback!!)
                audioManager = null
                recordingCallback = null
            }
        }
        return released
    }

    fun isOccupiedByOther(): Boolean {
        // While our input exists, occupancy needs both a pending input error and the occupied flag
        // from the recording watcher.
        if (audioInput != null) return audioInput!!.pendingError != null && occupied
        if (SdkVersion.isAtLeastAndroid10()) {
            // Falls back to fetching the AudioManager when start has not stored one.
            val configurationList =
                (audioManager ?: SystemServices.getAudioManager(JTApp.context)).activeRecordingConfigurations
            for (c in configurationList) {
                // With no input of ours, an unsilenced VOICE_COMMUNICATION one means the mic is
                // taken.
                if (c.clientAudioSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION && !c.isClientSilenced) {
                    val id = c.clientAudioSessionId
                    val name = sourceName(c.clientAudioSource)
                    LogUtil.debug(TAG, "$c, $id, $name, false")
                    return true
                }
            }
        }
        return false
    }

    private fun startInput(callback: ((Boolean) -> Unit)?) {
        primarySource = AppSettings.getAudioInputSourceStrategy()
        secondarySource = AppSettings.getAudioSamplingStrategy()
        // Example: with 3 sources and 2 rates, primarySource 1 and secondarySource 5 fall in the
        // second case and give 2 attempts, while both out of range give 3 × 2 = 6.
        val sourceCount = AudioEngine.INPUT_SOURCES.size
        val rateCount = AudioEngine.INPUT_SAMPLE_RATES.size
        // 策略下标越界的维度需要逐一尝试其全部取值
        attemptCount = when {
            primarySource < sourceCount && secondarySource < rateCount -> 1
            primarySource < sourceCount -> rateCount
            secondarySource < rateCount -> sourceCount
            else -> sourceCount * rateCount
        }
        attemptIndex = 0

        // err starts at -1 so that a zero attemptCount still counts as a failure.
        var err = -1
        // The listener is registered before the first start so that callbacks from that start
        // reach it.
        audioInput = AudioInputListener().also { AudioEngine.addAudioCallback(it) }
        while (attemptIndex < attemptCount) {
            // Before each retry, the previous session id and occupied flag are cleared and all
            // engine input is stopped, so attempts do not stack.
            if (attemptIndex > 0) {
                LogUtil.debug(TAG, "attempt inputStart:$attemptIndex")
                audioSessionId = 0
                occupied = false
                AudioEngine.getInstance().stopAllInput()
            }
            // The engine receives the attempt index with both strategies; a return of 0 means
            // started, and the loop stops at the first success.
            err = AudioEngine.getInstance().startInput(attemptIndex, primarySource, secondarySource)
            if (err == 0) {
                audioSessionId = AudioEngine.getInstance().audioSessionId
                LogUtil.debug(TAG, "audioSessionId:$audioSessionId")
                break
            }
            ++attemptIndex
        }
        // A failure is also logged quietly with the last error code.
        if (err != 0) {
            callback?.invoke(false)
            LogUtil.logQuiet("audio_start_fail:$err", "audio_start_fail")
        } else {
            callback?.invoke(true)
        }
    }

    private fun stopInput() {
        // The listener is removed from the engine, then finalize cancels its pending report and
        // flushes any saved error before the reference is dropped.
        AudioEngine.removeAudioCallback(audioInput)
        audioInput?.finalize()
        audioInput = null
        audioSessionId = 0
        occupied = false
        AudioEngine.getInstance().stopAllInput()
    }

    /**
     * Receives engine events for the current input; only errors, input start and resume are acted
     * on, and the other callbacks are empty.
     */
    private class AudioInputListener : ZmfAudio.Callback, Runnable {
        var pendingError: String? = null
            private set
        /**
         * scheduled stops the delayed report from being posted twice; lastErrorReport holds an
         * error saved by run for a quiet log in finalize.
         */
        private var scheduled = false
        private var lastErrorReport = ""

        override fun audioErrorOccurred(error: String) {
            LogUtil.error(TAG, "audioErrorOccurred:$error")
            // Only errors mentioning input count, and those containing "invalid ms" are ignored; a
            // newer error overwrites the pending one but does not restart the delay.
            if (!error.contains("input") || error.contains("invalid ms")) return
            pendingError = error
            if (!scheduled) {
                scheduled = true
                // The report runs 3000 ms later on the main handler, so a resume within that time
                // cancels it and listeners never see the error.
                MtcDelegate.mainHandler.postDelayed(this, 3000L)
            }
        }

        override fun audioDidResume(message: String) {
            LogUtil.debug(TAG, "audioDidResume:$message")
            // Listeners hear of a resume only while an error is pending, whether or not run has
            // already reported it.
            if (pendingError == null) return
            pendingError = null
            scheduled = false
            MtcDelegate.mainHandler.removeCallbacks(this)
            LogUtil.debug(TAG, "audioDidResume.callback")
            for (callback in callbacks) callback.onAudioResumed()
        }

        fun finalize() {
            pendingError = null
            scheduled = false
            // Cancels a report still waiting, then logs the last saved error once and clears it.
            MtcDelegate.mainHandler.removeCallbacks(this)
            if (lastErrorReport.isNotEmpty()) {
                LogUtil.logQuiet("audio_error_occurred:$lastErrorReport", "audio_error_occurred")
                lastErrorReport = ""
            }
        }

        override fun inputDidStart(startId: String, handle: Int, err: Int) {
            LogUtil.debug(TAG, "inputDidStart")
            for (callback in callbacks) callback.onInputStarted()
        }

        override fun inputVolume(inputId: String, volLevel: Int, volGain: Int, volSrc: Int, volRms: Int) {}

        override fun outputDidStart(outId: String?, handle: Int, err: Int) {}

        override fun inputRequestStart(reqId: String?, sampleRate: Int, channels: Int, samples: Int, encoded: Int) {}

        override fun inputRequestStop(stopId: String?) {}

        override fun outputRequestStart(reqId: String?, sampleRate: Int, channels: Int) {}

        override fun outputVolume(outputId: String, volLevel: Int, volGain: Int, volSrc: Int, volRms: Int) {}

        override fun outputRequestStop(stopId: String?) {}

        /**
         * run leaves pendingError set after reporting, so isOccupiedByOther still sees it and a
         * later resume still notifies listeners.
         */
        override fun run() {
            scheduled = false
            if (pendingError == null) return
            LogUtil.error(TAG, "audioErrorOccurred.callback:$pendingError")
            for (callback in callbacks) callback.onAudioError(pendingError!!)
            // The error is kept for the quiet log only when no other recorder has taken the mic,
            // the audio system is running and the app is in the foreground.
            if (!occupied && AudioSystem.isRunning && AppUtils.isAppInForeground()) {
                lastErrorReport = pendingError!!
            }
        }
    }

    /**
     * 输入回调接口
     */
    interface InputCallback {
        /** 输入错误回调 */
        fun onAudioError(error: String)
        /** 输入开始回调 */
        fun onInputStarted()
        /** 输入恢复回调 */
        fun onAudioResumed()
    }

    private class RecordingConfigListener : AudioManager.AudioRecordingCallback() {
        override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>) {
            // Example: two configs with ours silenced give true, while a single config gives false
            // even if it is silenced.
            occupied = configs.size > 1 && configs.find {
                it.clientAudioSessionId == audioSessionId
            }?.isClientSilenced == true
            LogUtil.debug(TAG, "onRecordingConfigChanged, size=${configs.size}, occupy=$occupied")
            for (c in configs) {
                val id = c.clientAudioSessionId
                val name = sourceName(c.clientAudioSource)
                LogUtil.debug(TAG, "$c, $id, $name, ${c.isClientSilenced}")
            }
        }
    }
}
