/*
 * Casts any object to AudioManager.AudioRecordingCallback, throwing ClassCastException when it has
 * another type.
 */
package app.audio2;

import android.media.AudioManager;

public abstract class AudioCallbacks {

    public static AudioManager.AudioRecordingCallback toRecordingCallback(Object obj) {
        return (AudioManager.AudioRecordingCallback) obj;
    }
}
