/*
 * Wraps an RtcAudioManager so that callers can drive audio routing by commands and hear about
 * device changes through an optional listener. Each public call becomes a command sent to the
 * manager, and release tears the manager down. The companion functions act globally: one adds a
 * log listener, the other initialises shared app state from the Application.
 */
package app.audio

import android.app.Application
import com.jason.webrtc.audio.AppContextProvider
import com.jason.webrtc.audio.AppInitializer
import com.jason.webrtc.audio.AudioDevice
import audio.AudioHandler
import com.jason.webrtc.audio.AudioLog
import com.jason.webrtc.audio.AudioManagerCommand
import com.jason.webrtc.audio.RtcAudioManager

class AudioRouter(
    application: Application,
    private val listener: AudioDeviceListener?,
    handler: AudioHandler?,
) {

    private val audioManager = RtcAudioManager.create(application, object : RtcAudioManager.AudioManagerEvents {
        // State changes are deliberately dropped; only device changes are passed on.
        override fun onAudioStateChanged() {
        }

        override fun onAudioDeviceChanged(activeDevice: AudioDevice, devices: Set<AudioDevice>) {
            listener?.onAudioDeviceChanged(activeDevice, devices)
        }
    }, handler)

    fun isDeviceAvailable() = audioManager.isDeviceAvailable()
    fun selectDevice(audioDevice: AudioDevice) {
        audioManager.sendCommand(AudioManagerCommand.SetUserDevice(audioDevice))
    }

    /**
     * Commands go out in a fixed order: Initialize, then Start, then, only when isSpeakerActive is
     * true, the speakerphone as default device.
     */
    fun start(isSpeakerActive: Boolean) {
        audioManager.sendCommand(AudioManagerCommand.Initialize())
        audioManager.sendCommand(AudioManagerCommand.Start())
        if (isSpeakerActive) {
            audioManager.sendCommand(AudioManagerCommand.SetDefaultDevice(AudioDevice.SPEAKER_PHONE, true))
        }
    }

    fun release() {
        audioManager.release()
    }

    companion object {
        /**
         * A null listener is handed to AudioLog as it is.
         */
        fun register(listener: AudioLog.AudioLogListener?){ AudioLog.addListener(listener)}
        fun init(application: Application) = AppInitializer.init(application , AppContextProvider(application))
    }
    interface AudioDeviceListener{
        fun onAudioDeviceChanged(activeDevice: AudioDevice , devices: Set<AudioDevice>)
    }
}
