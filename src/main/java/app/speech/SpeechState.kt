package app.speech

/**
 * TtsManager's states: idle, waiting for the engine or the language, or speaking an utterance.
 */
enum class SpeechState {
    IDLE,
    PREPARING,
    SPEAKING
}

/**
 * Why TtsManager went back to IDLE. NONE is a stop asked by a caller; the others tell how the
 * utterance ended or why it never started.
 */
enum class SpeechReason {
    NONE,
    INITIALING,
    INIT_FAIL,
    LANGUAGE_NOT_AVAILABLE,
    SPEECH_START_FAIL,
    SPEECH_DONE,
    SPEECH_STOPPED,
    SPEECH_ERROR
}
