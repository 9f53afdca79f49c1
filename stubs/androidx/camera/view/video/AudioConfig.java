/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  Whether a recording takes sound.
 */
package androidx.camera.view.video;

public final class AudioConfig {
    public static final AudioConfig AUDIO_DISABLED = new AudioConfig(false);

    private final boolean audioEnabled;

    private AudioConfig(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public static AudioConfig create(boolean enableAudio) {
        return new AudioConfig(enableAudio);
    }

    public boolean getAudioEnabled() {
        return audioEnabled;
    }
}
