/*
 * Ties the wake lock to the active audio device while a token holds this controller. The lock is
 * taken for the earpiece and dropped for any other device.
 */
package app.audio2

import app.group.RefCountedManager
import app.system.WakeLockManager
import com.jason.webrtc.audio.AudioDevice

/**
 * 音频路由控制器，随当前音频设备切换唤醒锁。
 */
object AudioRouteController : RefCountedManager(), AudioSystem.AudioSystemListener {

    override fun onAudioDeviceChanged(activeDevice: AudioDevice, devices: Set<AudioDevice>) {
        if (activeDevice == AudioDevice.EARPIECE) WakeLockManager.acquireLock()
        else WakeLockManager.releaseLock()
    }

    fun activate(token: Int): Boolean {
        val acquired = super.acquire(token)
        if (acquired) AudioSystem.addListener(this)
        return acquired
    }

    fun deactivate(token: Int): Boolean {
        val released = super.release(token)
        if (released) {
            AudioSystem.removeListener(this)
            // The lock is dropped on deactivation even if the earpiece is still the active device.
            WakeLockManager.releaseLock()
        }
        return released
    }
}
