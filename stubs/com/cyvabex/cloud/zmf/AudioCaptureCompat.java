package com.cyvabex.cloud.zmf;

import android.os.Build;

/**
 * Stand-in for the media engine's audio-capture compatibility step, run before ScreenCapture builds
 * a playback-capture recorder. Playback capture exists from API 29; below that there is nothing to
 * build it on, and prepare says so instead of letting the platform fail later.
 */
public final class AudioCaptureCompat {
    private AudioCaptureCompat() {
    }

    public static void prepare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException("audio playback capture needs API 29, this is " + Build.VERSION.SDK_INT);
        }
    }
}
