package com.cyvabex.cloud.zmf;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

/**
 * Its only member is static, so callers never need an instance of this abstract class.
 */
public abstract class AudioPlaybackCaptureFactory {
    /**
     * Creates a builder for an audio playback capture configuration.
     *
     * @param mp the media projection to capture from
     * @return a new AudioPlaybackCaptureConfiguration.Builder
     */
    public static AudioPlaybackCaptureConfiguration.Builder newCaptureConfigBuilder(MediaProjection mp) {
        return new AudioPlaybackCaptureConfiguration.Builder(mp);
    }

}
