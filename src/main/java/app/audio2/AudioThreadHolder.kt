/*
 * Starts one HandlerThread on first use, and every caller gets the same AudioHandler on its
 * looper.
 */
package app.audio2

import android.os.HandlerThread
import audio.AudioHandler

/**
 * 音频线程持有者，持有固定的音频线程及其 Handler。
 *
 * handler 全局共享、生命周期与进程一致。
 */
object AudioThreadHolder {

    private val handler: AudioHandler = run {
        val thread = HandlerThread("JTAudioThread").apply { start() }
        AudioHandler(thread.looper)
    }

    /** 获取音频线程 Handler */
    fun getHandler(): AudioHandler = handler
}
