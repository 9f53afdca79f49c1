package app.media2

/**
 * The shared recorder's state: AudioRecorder holds at most one recording at a time.
 */
enum class RecordState {
  IDLE,
  RECORDING,
}
