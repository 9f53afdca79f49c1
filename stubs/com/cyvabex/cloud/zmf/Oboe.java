package com.cyvabex.cloud.zmf;

/**
 * Stand-in for the media engine's Oboe bridge (low-latency audio in a native library that can't be
 * had here). The engine's traits never list Oboe, and init reports that the library could not be
 * loaded, so ZmfAudio keeps to its Android audio devices; the stream calls then report failure.
 */
final class Oboe {
    private Oboe() {
    }

    /** False: there is no native Oboe library to load. */
    static boolean init(String libraryDir, int sampleRate, int framesPerBurst, String outputId, String inputId) {
        return false;
    }

    static void release() {
    }

    static boolean startRecording(int deviceId) {
        return false;
    }

    static boolean stopRecording() {
        return false;
    }

    static boolean startPlayback(int deviceId) {
        return false;
    }

    static boolean stopPlayback() {
        return false;
    }
}
