/*
 * Plays one audio URI at a time through MediaPlayer and reports each change between IDLE, PLAYING
 * and PAUSE, with a reason code, to state listeners. startPlayback builds a synchronously prepared
 * player through preparePlayer. Pause, resume and stop then drive that player, and releasePlayer
 * tears it down. requestFocus runs before each prepare and resume. onAudioFocusChange pauses,
 * resumes or gives focus back, depending on the constructor flags. While a player exists, a
 * becoming-noisy listener keyed by noisyListenerId pauses playback.
 */
package app.media2

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import app.group.SessionManager
import app.util2.LogUtil
import app.util2.SdkVersion
import app.util2.getAudioManager
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.audio.JTAudioBecomingNoisyManager

/**
 * The flags control focus handling. resumeOnFocusGain restarts playback on AUDIOFOCUS_GAIN.
 * releaseOnFocusLoss abandons the request on a loss. keepFocusWhenPaused turns every non-forced
 * releaseFocus into a no-op.
 */
class AudioPlayer(
    @JvmField var streamType: Int = AudioManager.STREAM_MUSIC,
    private val resumeOnFocusGain: Boolean = true,
    private val releaseOnFocusLoss: Boolean = false,
    private val keepFocusWhenPaused: Boolean = false
) : MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    AudioManager.OnAudioFocusChangeListener {

  private var player: MediaPlayer? = null
  private var fileUri: Uri? = null
  private var prepared = false
  private var focusRequest: AudioFocusRequestCompat? = null
  var state = PlayerState.IDLE
    private set
  private val stateListeners = ArrayList<PlayerListener>()
  private val focusListeners = ArrayList<AudioManager.OnAudioFocusChangeListener>()
  /**
   * True means no request is held, so requestFocus must build a new one. False means a request is
   * held or focus was just gained. It starts true, so the first prepare requests focus.
   */
  private var focusRequested = true
  private val noisyListenerId = SessionManager.generateId()

  /**
   * This is 0 with no player. It is also 0 unless the player is playing or onPrepared has set
   * prepared.
   */
  val currentPosition get() = player?.run {
    if (isPlaying || prepared) currentPosition else 0
  } ?: 0

  val duration get() = player?.duration ?: 0

  fun addStateListener(listener: PlayerListener) {
    if (!stateListeners.contains(listener)) {
      stateListeners.add(listener)
    }
  }

  fun addFocusListener(listener: AudioManager.OnAudioFocusChangeListener) {
    if (!focusListeners.contains(listener)) {
      focusListeners.add(listener)
    }
  }

  /**
   * While a player exists, changing the type rebuilds it. The position is captured and the player
   * is released with force, which abandons focus and sets focusRequested back to true.
   * preparePlayer then requests focus with attributes for the new type. The state does not change,
   * so no listener is notified.
   */
  fun setStreamType(streamType: Int) {
    if (this.streamType == streamType) return
    this.streamType = streamType
    if (state == PlayerState.IDLE) return
    val player = this.player!!
    val progress = player.currentPosition
    when (state) {
      PlayerState.PLAYING -> {
        releasePlayer(true)
        preparePlayer(fileUri!!, progress, true)
      }
      PlayerState.PAUSE -> {
        releasePlayer(true)
        preparePlayer(fileUri!!, progress, false)
      }
      PlayerState.IDLE -> {}
    }
  }

  /**
   * Returns 1 if not IDLE, 2 if preparing failed and 0 once playing. fileUri is stored only after
   * a successful prepare.
   */
  fun startPlayback(fileUri: Uri, progress: Int): Int {
    if (state != PlayerState.IDLE) return 1
    if (!preparePlayer(fileUri, progress, true)) return 2
    LogUtil.debug("JTMediaPlayer", "start playback:$fileUri, progress:$progress")
    this.fileUri = fileUri
    setState(PlayerState.PLAYING)
    return 0
  }

  fun pausePlayback() {
    if (state != PlayerState.PLAYING) return
    LogUtil.debug("JTMediaPlayer", "pause playback:$fileUri")
    player!!.pause()
    // A held request is given back unless keepFocusWhenPaused; after a focus loss the request is
    // kept, so that AUDIOFOCUS_GAIN can still resume.
    if (!focusRequested) releaseFocus()
    setState(PlayerState.PAUSE)
  }

  /**
   * AUDIOFOCUS_GAIN calls this with no progress. When already playing it only seeks. requestFocus
   * does nothing while focusRequested is false.
   */
  fun resumePlayback(progress: Int? = null) {
    if (state == PlayerState.IDLE) return
    requestFocus()
    if (state == PlayerState.PLAYING) {
      progress?.let { player!!.seekTo(it) }
      return
    }
    LogUtil.debug("JTMediaPlayer", "resume playback:$fileUri, progress:$progress")
    progress?.let { player!!.seekTo(it) }
    player!!.start()
    setState(PlayerState.PLAYING)
  }

  /**
   * The default reason is 0, onCompletion passes 3 and onError passes 4. releasePlayer runs
   * without force, so keepFocusWhenPaused leaves focus held after a stop.
   */
  fun stopPlayback(reason: Int = 0): Boolean {
    if (state == PlayerState.IDLE) return false
    LogUtil.debug("JTMediaPlayer", "stop playback:$fileUri")
    releasePlayer()
    fileUri = null
    setState(PlayerState.IDLE, reason)
    return true
  }

  private fun setState(newState: PlayerState, reason: Int = 0) {
    val oldState = state
    if (oldState == newState) return
    LogUtil.debug("JTMediaPlayer", "set state:$fileUri, state:$oldState -> $newState, reason:$reason")
    state = newState
    notifyStateChanged(oldState, newState, reason)
  }

  private fun notifyStateChanged(oldState: PlayerState, newState: PlayerState, reason: Int) {
    stateListeners.forEach { it.onStateChanged(oldState, newState, reason) }
  }

  private fun focusChangeName(focusChange: Int) = when (focusChange) {
    AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
    AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
    else -> "UnknownAudioFocus:$focusChange"
  }

  /**
   * Focus listeners hear every change first, including AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, which
   * is otherwise ignored here. Because the request sets setWillPauseWhenDucked(true), the system
   * does not lower the volume itself.
   */
  override fun onAudioFocusChange(focusChange: Int) {
    LogUtil.debug("JTMediaPlayer", "onAudioFocusChange:$fileUri, audioFocus:${focusChangeName(focusChange)}")
    focusListeners.forEach { it.onAudioFocusChange(focusChange) }
    when (focusChange) {
      AudioManager.AUDIOFOCUS_GAIN -> {
        // Marks focus as held, so the resumePlayback that follows does not request it again.
        focusRequested = false
        if (resumeOnFocusGain) {
          resumePlayback()
        }
      }
      AudioManager.AUDIOFOCUS_LOSS,
      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
        // This is set before pausePlayback so that the pause keeps the request registered.
        // releaseOnFocusLoss then abandons the request with force, overriding keepFocusWhenPaused.
        focusRequested = true
        pausePlayback()
        if (releaseOnFocusLoss) {
          releaseFocus(true)
        }
      }
    }
  }

  override fun onCompletion(mp: MediaPlayer) {
    stopPlayback(3)
  }

  override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
    LogUtil.error("JTMediaPlayer", "play onError:$fileUri, what=$what, extra=$extra")
    stopPlayback(4)
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
    return true
  }

  override fun onPrepared(mp: MediaPlayer) {
    if (state != PlayerState.IDLE) prepared = true
  }

  /**
   * The caller must release any previous player first. The new player is stored, and the noisy
   * listener registered, only after every setup step succeeds. With start, the seek happens after
   * start and only for a positive progress.
   */
  private fun preparePlayer(fileUri: Uri, progress: Int, start: Boolean): Boolean {
    requestFocus()
    // check stream status
    val audio = JTApp.context.getAudioManager()
    val volume = audio.getStreamVolume(streamType)
    val maxVolume = audio.getStreamMaxVolume(streamType)
    // getStreamMinVolume exists only from API 28, hence the two log forms.
    if (SdkVersion.isAtLeastPie()) {
      val minVolume = audio.getStreamMinVolume(streamType)
      LogUtil.debug("JTMediaPlayer", "stream type is $streamType, volume is $volume in [$minVolume, $maxVolume]")
    } else {
      LogUtil.debug("JTMediaPlayer", "stream type is $streamType, volume is $volume, max volume is $maxVolume")
    }

    var result = true
    var player: MediaPlayer? = null
    try {
      player = MediaPlayer()
      player.setDataSource(JTApp.context, fileUri)
      player.setAudioStreamType(streamType)
      player.setOnPreparedListener(this)
      player.setOnCompletionListener(this)
      player.setOnErrorListener(this)
      player.prepare()
      if (start) {
        player.start()
        if (progress > 0) {
          player.seekTo(progress)
        }
      }
      this.player = player
      JTAudioBecomingNoisyManager.addListener(noisyListenerId) { pausePlayback() }
    } catch (t: Throwable) {
      LogUtil.error("JTMediaPlayer", "init player fail:${this.fileUri}, progress:$progress, start:$start, error:$t")
      JTAudioBecomingNoisyManager.removeListener(noisyListenerId)
      player?.release()
      this.player = null
      releaseFocus()
      result = false
    }
    return result
  }

  /**
   * Requires a live player; force is passed on to releaseFocus.
   */
  private fun releasePlayer(force: Boolean = false) {
    LogUtil.debug("JTMediaPlayer", "release player:$fileUri")
    JTAudioBecomingNoisyManager.removeListener(noisyListenerId)
    prepared = false
    player!!.stop()
    player!!.reset()
    player!!.release()
    player = null
    releaseFocus(force)
  }

  /**
   * Asks for transient focus described by the current streamType. Every change for this request
   * arrives at onAudioFocusChange.
   */
  fun requestFocus() {
    if (!focusRequested) return
    focusRequested = false
    focusRequest = AudioFocusRequestCompat
        .Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(AudioAttributesCompat.Builder()
            .setLegacyStreamType(streamType)
            .build()
        )
        .setWillPauseWhenDucked(true)
        .setOnAudioFocusChangeListener(this)
        .build()
    val audioManager = JTApp.context.getAudioManager()
    AudioManagerCompat.requestAudioFocus(audioManager, focusRequest!!)
  }

  /**
   * force bypasses keepFocusWhenPaused. Setting focusRequested to true lets the next requestFocus
   * build a fresh request.
   */
  fun releaseFocus(force: Boolean = false) {
    if (!force && keepFocusWhenPaused) return
    focusRequested = true
    if (focusRequest != null) {
      val audioManager = JTApp.context.getAudioManager()
      AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest!!)
      focusRequest = null
    }
  }
}
