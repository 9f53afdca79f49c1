/*
 * SUCCESS, FAIL and CANCEL count as terminal, so cancelTasks leaves such tasks as they are.
 */
package app.callback

val DownloadState.isTerminal: Boolean
    get() = this == DownloadState.SUCCESS || this == DownloadState.FAIL || this == DownloadState.CANCEL
