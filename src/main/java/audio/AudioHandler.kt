package audio

import android.os.Handler
import android.os.Looper

open class AudioHandler(
        looper: Looper
) : Handler(looper) {

    /**
     * Asserts that we are running on the audio thread.
     */
    fun assertOnAudioThread() {
        if (!isOnAudioThread()) {
            throw AssertionError("Must run on audio handler thread.")
        }
    }

    /**
     * Returns true if running on the audio thread.
     */
    fun isOnAudioThread() : Boolean {
        // A thread without a looper gets null here, so it never matches.
        return Looper.myLooper() == looper
    }
}
