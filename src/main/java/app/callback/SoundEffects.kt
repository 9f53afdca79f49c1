/*
 * Keeps a fixed table of four sound effects in one SoundPool. load must run first: it builds the
 * pool and fills each entry's soundId. After that, play looks an effect up by type, starts it and
 * returns that entry's stored duration.
 */
package app.callback

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import app.res.RawRes

object SoundEffects {

    private val sounds = listOf(
        JTSoundPoolModel(1, RawRes.talkie_start, 299),
        JTSoundPoolModel(2, RawRes.talkie_end, 184),
        JTSoundPoolModel(3, RawRes.talkie_alert, 391),
        JTSoundPoolModel(4, RawRes.talkie_notice, 276)
    )

    private lateinit var soundPool: SoundPool

    fun load(context: Context) {
        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()

        for (sound in sounds) {
            sound.soundId = soundPool.load(context, sound.resId, 1)
        }
    }

    fun play(type: Int): Int {
        // first throws when no entry has this type, so only types 1 to 4 work. Calling before load
        // fails, because soundPool is still uninitialized.
        val effect = sounds.first { it.type == type }
        soundPool.play(effect.soundId, 1f, 1f, 1, 0, 1f)
        return effect.duration
    }

    data class JTSoundPoolModel(val type: Int, val resId: Int, val duration: Int, var soundId: Int = -1)
}
