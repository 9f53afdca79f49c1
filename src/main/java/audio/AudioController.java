package audio;

import app.audio2.AudioSystem;

/**
 * The audio system under the name ConfInfo uses: focus and default device go to AudioSystem.
 */
public final class AudioController {

    public static final AudioSystem INSTANCE = AudioSystem.INSTANCE;

    private AudioController() {
    }
}
