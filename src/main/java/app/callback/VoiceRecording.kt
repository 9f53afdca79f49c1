/*
 * Tracks one user's recording: status 3 counts as finished, and duration reads the recorder's live
 * elapsed time while state is RECORDING, otherwise the stored value.
 */
package app.callback

import app.media2.AudioRecorder
import app.media2.RecordState
import java.io.File

/**
 * 语音录制记录
 */
class VoiceRecording(val uid: String, var state: RecordState) {

    var file: File? = null

    var status = 0

    fun isFinished(): Boolean {
        return status == 3
    }

    var duration: Long = 0
        // 录制中返回录制器的实时时长
        get() = if (isRecording) AudioRecorder.getElapsedMs() else field

    val isRecording: Boolean
        get() = state == RecordState.RECORDING
}
