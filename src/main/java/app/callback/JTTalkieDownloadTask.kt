/*
 * Holds one download's inputs (id, uid, url) and its mutable state, progress, result uri and
 * failure reason.
 */
package app.callback

data class DownloadTask(
    val imdnId: String,
    val uid: String,
    val url: String,
    var state: DownloadState = DownloadState.IDLE,
    val tag: String? = null,
    var progress: Int = 0,
    var uri: String? = null,
    var reason: String? = null,
)
