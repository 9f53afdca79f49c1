/*
 * Shares one ACTION_AUDIO_BECOMING_NOISY receiver among callbacks keyed by id. The receiver is
 * created and registered when acquire(id) returns true, and unregistered when release(id) returns
 * true. While it is registered, each broadcast runs every stored callback.
 */
package com.zenrimex.cyvabex.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import app.group.RefCountedManager
import com.zenrimex.cyvabex.JTApp

object JTAudioBecomingNoisyManager : RefCountedManager() {
    private var receiver: AudioBecomingNoisyReceiver? = null
    private val listeners = hashMapOf<Int, () -> Unit>()

    fun addListener(id: Int, onAudioBecomingNoisy: () -> Unit) {
        // A repeated id replaces the earlier callback.
        listeners[id] = onAudioBecomingNoisy
        if (super.acquire(id)) {
            receiver = AudioBecomingNoisyReceiver()
            JTApp.instance.registerReceiver(receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        }
    }

    fun removeListener(id: Int): Boolean {
        listeners.remove(id)
        if (super.release(id)) {
            JTApp.instance.unregisterReceiver(receiver)
            // Clearing the field lets the next successful acquire register a fresh receiver.
            receiver = null
        }
        return true
    }

    class AudioBecomingNoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listeners.forEach {
                it.value.invoke()
            }
        }
    }
}
