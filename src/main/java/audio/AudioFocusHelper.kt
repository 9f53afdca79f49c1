package audio

import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import app.group.RefCountedManager
import app.util2.getAudioManager
import com.zenrimex.cyvabex.JTApp

/**
 * Holds audio focus for as long as any owner id wants it: the first requestFocus asks the system
 * for focus, the last abandonFocus gives it back. Talkie holds it for its whole session so other
 * apps' sound stays paused between clips.
 */
class AudioFocusHelper private constructor() : RefCountedManager() {

    private var focusRequest: AudioFocusRequestCompat? = null

    fun requestFocus(id: Int) {
        if (!acquire(id)) return
        val request = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AudioAttributesCompat.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build())
            .setOnAudioFocusChangeListener { }
            .build()
        focusRequest = request
        AudioManagerCompat.requestAudioFocus(JTApp.context.getAudioManager(), request)
    }

    fun abandonFocus(id: Int) {
        if (!release(id)) return
        focusRequest?.let { AudioManagerCompat.abandonAudioFocusRequest(JTApp.context.getAudioManager(), it) }
        focusRequest = null
    }

    companion object {
        private val instance = AudioFocusHelper()

        @JvmStatic
        fun getInstance(): AudioFocusHelper = instance
    }
}
