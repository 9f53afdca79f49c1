package app.media2

/**
 * Hears AudioRecorder's state changes. reason is 0 for a stop asked by a caller, 2 when the
 * recorder could not start and 3 when the maximum duration was reached.
 */
interface RecorderListener {
    fun onRecordStateChanged(oldState: RecordState, newState: RecordState, reason: Int)
}
