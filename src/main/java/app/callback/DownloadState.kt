package app.callback

/**
 * The life of a talkie clip download in DownloadManager. SUCCESS, FAIL and CANCEL end it; FAIL and
 * CANCEL go back to IDLE when the queue restarts them.
 */
enum class DownloadState {
    IDLE,
    DOWNLOADING,
    SUCCESS,
    FAIL,
    CANCEL
}
