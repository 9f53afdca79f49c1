/*
 * Keeps one process-wide audio route controller that wraps AudioRouter, mirroring the router's
 * active device and available devices and passing each change to registered listeners on the main
 * thread. initialize and release are reference counted through the inherited acquire and release:
 * a router is built and started only when acquire accepts the id, and it is torn down only when
 * release accepts it. Device selection and isRunning go to that router and do nothing while none
 * exists. Transient audio focus is requested and abandoned separately, and AudioRouter log
 * messages are sent to LogUtil.
 */
package app.audio2

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import app.audio.AudioRouter
import com.jason.webrtc.audio.AudioLog
import app.group.RefCountedManager
import app.util2.LogUtil
import app.util2.audioManager
import com.jason.webrtc.audio.AudioDevice
import com.zenrimex.cyvabex.JTApp

/**
 * Registers itself with AudioRouter as soon as the object is first touched. Most methods read or
 * write the fields below without locking.
 */
object AudioSystem : RefCountedManager(), AudioRouter.AudioDeviceListener, AudioLog.AudioLogListener {
    private var deviceManager: AudioRouter? = null
    private var focusRequest: AudioFocusRequestCompat? = null
    private var hasAudioFocus = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Public mutable mirror of the last reported device set. It is replaced as a whole on each
     * change and cleared on release.
     */
    val devices = mutableSetOf<AudioDevice>()

    /**
     * Starts as EARPIECE and goes back to EARPIECE on release, so it is never null even when no
     * router is running.
     */
    var activeDevice : AudioDevice = AudioDevice.EARPIECE
        private set
    private val listeners = mutableSetOf<AudioSystemListener>()

    init {
        AudioRouter.init(JTApp.instance)
        AudioRouter.register(this)
    }

    override fun onLog(level: AudioLog.LogLevel, message: String?, t: Throwable?) {
        // WARN and ERROR go to error logs and every other level goes to debug. A null message is
        // replaced by an empty string only when a throwable is attached.
        return when (level) {
            AudioLog.LogLevel.WARN, AudioLog.LogLevel.ERROR -> {
                if (t == null) {
                    LogUtil.error("JTAudio.System", message)
                } else {
                    LogUtil.errorWithThrowable("JTAudio.System", message ?: "", t)
                }
            }

            else -> LogUtil.debug("JTAudio.System", message)
        }
    }

    /**
     * The mirror fields are updated at once on the calling thread, while listeners are called
     * later on the main looper. The posted block uses the devices argument, not the mirror set.
     */
    override fun onAudioDeviceChanged(activeDevice: AudioDevice, devices: Set<AudioDevice>) {
        this.activeDevice = activeDevice
        this.devices.clear()
        this.devices.addAll(devices)
        handler.post {
            notifyListeners(activeDevice, devices)
        }
    }
    private fun notifyListeners(activeDevice: AudioDevice, devices: Set<AudioDevice>) {
        listeners.forEach {
            it.onAudioDeviceChanged(activeDevice, devices)
        }
    }

    fun addListener(listener: AudioSystemListener) {
        // A listener that is already registered is ignored. A new listener gets one synchronous
        // call with the current state on the caller's thread, which receives the live mirror set
        // itself.
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
        listener.onAudioDeviceChanged(activeDevice, devices)
    }

    fun removeListener(listener: AudioSystemListener) {
        listeners.remove(listener)
    }

    /**
     * False before initialize succeeds and after release succeeds, because deviceManager is null
     * then.
     */
    val isRunning: Boolean
        get() = deviceManager?.isDeviceAvailable() ?: false

    fun selectDevice(audioDevice: AudioDevice) {
        deviceManager?.selectDevice(audioDevice)
    }

    fun setAudioMode(am: AudioManager, mode: Int) {
        try {
            // Skips the write when the mode already matches. Any throwable from reading or setting
            // the mode is logged and not rethrown.
            if (am.mode == mode) {
                return
            }
            when (mode) {
                AudioManager.MODE_NORMAL ->LogUtil.debug("JTAudio.System", "setMode:MODE_NORMAL")
                AudioManager.MODE_IN_COMMUNICATION -> LogUtil.debug("JTAudio.System", "setMode:MODE_IN_COMMUNICATION")
                AudioManager.MODE_RINGTONE -> LogUtil.debug("JTAudio.System", "setMode:MODE_RINGTONE")
                else -> LogUtil.debug("JTAudio.System", "setMode:$mode")
            }
            am.mode = mode
        } catch (t: Throwable) {
            LogUtil.errorWithThrowable("JTAudio.System", "setMode fail", t)
        }
    }

    fun selectDefaultDevice(preferSpeaker: Boolean) {
        // Order: the speaker when preferSpeaker is true, otherwise Bluetooth, then a wired
        // headset, then the earpiece, judged from the last reported set. Example: preferSpeaker
        // false and devices {EARPIECE, WIRED_HEADSET} selects WIRED_HEADSET.
        if (preferSpeaker) {
            selectDevice(AudioDevice.SPEAKER_PHONE)
        } else {
            if (devices.contains(AudioDevice.BLUETOOTH)) {
                selectDevice(AudioDevice.BLUETOOTH)
            } else if (devices.contains(AudioDevice.WIRED_HEADSET)) {
                selectDevice(AudioDevice.WIRED_HEADSET)
            } else {
                selectDevice(AudioDevice.EARPIECE)
            }
        }
    }

    fun initialize(id: Int, preferSpeaker: Boolean): Boolean {
        // A new router is created with the handler from AudioThreadHolder only when acquire
        // accepts the id. Otherwise false is returned and any existing router stays unchanged.
        if (super.acquire(id)) {
            LogUtil.debug("JTAudio.System", "initialize")
            deviceManager = AudioRouter(JTApp.instance, this, AudioThreadHolder.getHandler())
            deviceManager!!.start(preferSpeaker)
            return true
        }
        return false
    }

    fun requestAudioFocus(context: Context) {
        // Asks only while the inherited isIdle is false and no focus is already held.
        if (!isIdle || hasAudioFocus) {
            return
        }
        focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(AudioAttributesCompat.Builder().setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .build())
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener { focusChange: Int -> onAudioFocusChanged(focusChange) }
                .build()
        // Only AUDIOFOCUS_REQUEST_GRANTED sets the flag. Any other result leaves it false, so
        // abandonAudioFocus will skip this request.
        hasAudioFocus = AudioManagerCompat.requestAudioFocus(context.audioManager(), focusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun onAudioFocusChanged(focusChange: Int) {
        // 焦点变化不做处理
    }

    override fun release(id: Int): Boolean {
        // Teardown order: stop and drop the router, reset the mirror state, then remove pending
        // main-thread posts so listeners get no device change queued before the release.
        if (super.release(id)) {
            LogUtil.debug("JTAudio.System", "release")
            deviceManager!!.release()
            deviceManager = null
            activeDevice = AudioDevice.EARPIECE
            devices.clear()
            handler.removeCallbacksAndMessages(null)
            return true
        }
        return false
    }

    fun abandonAudioFocus(context: Context) {
        if (!hasAudioFocus) {
            return
        }
        // Abandons with the same request object that was granted, then clears both the request and
        // the flag.
        AudioManagerCompat.abandonAudioFocusRequest(context.audioManager(), focusRequest!!)
        focusRequest = null
        hasAudioFocus = false
    }

    interface AudioSystemListener {
        fun onAudioDeviceChanged(activeDevice: AudioDevice, devices: Set<AudioDevice>)
    }
}
