/*
 * Records one mono AAC clip at a time from the microphone into a temporary .m4a file. A single
 * shared recorder reports changes between IDLE and RECORDING, with a reason code, to its
 * listeners. startRecording takes exclusive transient focus and disables call-log updates, and
 * stopRecording undoes both. A talkie start first plays a sound effect and creates the recorder
 * only after that effect's delay, though the state already reads RECORDING. Every session ends
 * through stopRecording, whether by request, cancel, failed start or the one-minute limit reported
 * to onInfo.
 */
package app.media2

import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import app.callback.SoundEffects
import app.util2.LogUtil
import app.util2.MediaUtils
import app.util2.SdkVersion
import app.util2.getAudioManager
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.talkie.TalkieHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.min

object AudioRecorder : MediaRecorder.OnInfoListener {

  val scope: CoroutineScope by lazy { createScope() }

  private var state = RecordState.IDLE
  private val listeners = ArrayList<RecorderListener>()
  private val mainHandler = Handler(Looper.getMainLooper())

  private var recorder: MediaRecorder? = null
  private var recordStartTime = 0L
  private var recordedDuration = 0L
  private var recordingFile: File? = null

  private var pendingStart: Runnable? = null
  private var fromTalkie = false
  private var focusRequest: AudioFocusRequestCompat? = null

  /**
   * 60000 ms, passed to setMaxDuration and used to clamp recordedDuration.
   */
  val maxDuration = TimeUnit.MINUTES.toMillis(1)
  fun getTickMs() = TimeUnit.SECONDS.toMillis(1)

  private fun createScope() = CoroutineScope(Dispatchers.IO)

  fun addListener(listener: RecorderListener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener)
    }
  }

  fun removeListener(listener: RecorderListener) {
    listeners.remove(listener)
  }

  fun isFromTalkie() = fromTalkie

  fun getRecordingFile() = recordingFile

  fun getState() = state

  fun getMaxAmplitude() = recorder?.maxAmplitude ?: 0

  /**
   * Gives live time while a recorder exists and the stored duration otherwise. During a pending
   * talkie start there is no recorder and recordedDuration was cleared, so it reads 0.
   */
  fun getElapsedMs() = recorder?.let {
    SystemClock.elapsedRealtime() - recordStartTime
  }  ?: recordedDuration // Long

  fun clearRecordingState() {
    recordingFile = null
    recordedDuration = 0
    recordStartTime = 0
  }

  override fun onInfo(recorder: MediaRecorder, what: Int, extra: Int) {
    LogUtil.debug("JTMediaRecorder", "recorder onInfo: what=$what, extra=$extra")
    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
      stopRecording(reason = 3)
    }
  }

  /**
   * Notifies listeners on every call, even when the state is unchanged.
   */
  private fun setState(newState: RecordState, reason: Int = 0) {
    val oldState = state
    LogUtil.debug("JTMediaRecorder", "setState:$oldState -> $newState, reason:$reason")
    state = newState
    listeners.forEach { it.onRecordStateChanged(oldState, newState, reason) }
  }

  private fun onFocusChanged(focusChange: Int) {}

  /**
   * Returns 1 when not IDLE, 2 when the recorder cannot start and 0 otherwise. Focus is requested
   * and call-log updates are disabled before either path, so each failure path restores both.
   */
  fun startRecording(fromTalkie: Boolean): Int {
    if (state != RecordState.IDLE) return 1
    AudioRecorder.fromTalkie = fromTalkie
    clearRecordingState()

    TalkieHelper.getCallLogManager().isUpdatesEnabled = false
    focusRequest = AudioFocusRequestCompat
        .Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
        .setAudioAttributes(AudioAttributesCompat.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        )
        .setOnAudioFocusChangeListener { focusChange -> onFocusChanged(focusChange) }
        .build()
    val audioManager = JTApp.context.getAudioManager()
    AudioManagerCompat.requestAudioFocus(audioManager, focusRequest!!)

    // startPendingRecording runs on the main looper delay + 100 ms later; for example, a delay of
    // 0 gives 100 ms. The state turns RECORDING now, so a stop in between only cancels the posted
    // runnable.
    if (fromTalkie) {
      LogUtil.debug("JTMediaRecorder", "start recording pending")
      val delay = SoundEffects.play(3)
      val startPendingRecordingRunnable = Runnable(::startPendingRecording)
      pendingStart = startPendingRecordingRunnable
      mainHandler.postDelayed(startPendingRecordingRunnable, delay + 100L)
      setState(RecordState.RECORDING)
      return 0
    }

    if (!prepareRecorder()) {
      TalkieHelper.getCallLogManager().isUpdatesEnabled = true
      try {
        AudioManagerCompat.abandonAudioFocusRequest(JTApp.context.getAudioManager(), focusRequest!!)
      } catch (t: Exception) {
        LogUtil.errorWithThrowable("JTMediaRecorder", "abandonAudioFocusRequest error", t)
      }
      focusRequest = null
      return 2
    }
    setState(RecordState.RECORDING)
    return 0
  }

  /**
   * On failure it leaves recordingFile and recorder null, so callers only undo focus and call-log
   * state.
   */
  private fun prepareRecorder(): Boolean {
    LogUtil.debug("JTMediaRecorder", "start recording, fromTalkie:$fromTalkie")

    val tmpFile = File(MediaUtils.getImFileCacheDir())
    this.recordingFile = try {
      File.createTempFile("recording", ".m4a", tmpFile)
    } catch (t: IOException) {
      LogUtil.errorWithThrowable("JTMediaRecorder", "start recording fail", t)
      return false
    }

    var result = true
    var created: MediaRecorder? = null
    try {
      val recorder = MediaRecorder()
      created = recorder
      // MediaRecorder needs this order: source, then output format, then encoder settings and
      // output file, all before prepare and start.
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
      recorder.setAudioChannels(1)
      recorder.setAudioSamplingRate(44100)
      recorder.setAudioEncodingBitRate(32000)
      recorder.setOutputFile(recordingFile!!.absolutePath)
      recorder.setMaxDuration(maxDuration.toInt())
      recorder.setOnInfoListener(this)
      recorder.prepare()
      recorder.start()
      this.recorder = recorder
      // Set only after start succeeds. A zero value tells stopRecorder there is no time to
      // measure.
      recordStartTime = SystemClock.elapsedRealtime()
    } catch (t: Throwable) {
      LogUtil.errorWithThrowable("JTMediaRecorder", "start recording fail", t)
      recordingFile?.delete()
      recordingFile = null
      created?.reset()
      created?.release()
      // This assigns the field, because the local recorder is out of scope here. That is why
      // created tracks the instance to free.
      recorder = null
      result = false
    }
    return result
  }

  /**
   * Clearing pendingStart first makes a later stopRecorder take the real stop path. A failed
   * prepare ends the session as a cancel with reason 2.
   */
  private fun startPendingRecording() {
    pendingStart = null
    if (!prepareRecorder()) {
      stopRecording(true, 2)
    }
  }

  /**
   * A cancel deletes the file and clears all recording data. Otherwise the file and
   * recordedDuration stay readable until the next start or clearRecordingState. focusRequest is
   * non-null here because every non-IDLE state began in startRecording.
   */
  fun stopRecording(isCancel: Boolean = false, reason: Int = 0) {
    if (state == RecordState.IDLE) return

    stopRecorder()
    if (isCancel) {
      recordingFile?.delete()
      clearRecordingState()
    }
    TalkieHelper.getCallLogManager().isUpdatesEnabled = true
    AudioManagerCompat.abandonAudioFocusRequest(JTApp.context.getAudioManager(), focusRequest!!)
    focusRequest = null
    if (fromTalkie) {
      SoundEffects.play(4)
    }
    setState(RecordState.IDLE, reason)
  }

  private fun stopRecorder() {
    // A start still waiting on the handler has no recorder, so cancelling the runnable is the
    // whole stop.
    pendingStart?.let {
      LogUtil.debug("JTMediaRecorder", "stop recording pending")
      mainHandler.removeCallbacks(it)
      pendingStart = null
      return
    }

    LogUtil.debug("JTMediaRecorder", "stop recording")
    if (recordStartTime > 0L) {
      // The value is clamped to the limit. For example, a start at 10000 ms stopped at 75000 ms
      // gives 60000, not 65000.
      recordedDuration = min(SystemClock.elapsedRealtime() - recordStartTime, maxDuration)
    }

    // MediaRecorder.pause exists only from API 24, so older versions stop and release directly.
    // Exceptions from stop are swallowed so that release still runs.
    if (!SdkVersion.isAtLeastNougat()) {
      recorder?.apply {
        try {
          stop()
        } catch (t: Throwable) {
        }
        release()
      }
      recorder = null
      return
    }

    // Pausing first halts capture at once. Clearing the field makes getElapsedMs and
    // getMaxAmplitude stop reading this recorder, and runBlocking holds the calling thread until
    // stop and release finish.
    recorder?.pause()
    val stopping = recorder
    recorder = null
    // stop and release the paused recorder on the IO dispatcher, waiting until the file is finalized
    runBlocking(scope.coroutineContext) {
      stopping?.apply {
        try {
          stop()
        } catch (t: Throwable) {
        }
        release()
      }
    }
  }
}
