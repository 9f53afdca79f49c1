package app.callback

/**
 * Where a talkie play task stands in TalkieContinuousMediaPlayer's queue: waiting, playing (a clip
 * or spoken text), paused with its progress kept, or ended.
 */
enum class PlaybackState {
    IDLE,
    PLAYING,
    PAUSE,
    END
}

/**
 * Why a talkie play task last changed state: NONE for an ordinary change, SUSPEND when another
 * conversation took over (the task restarts from its progress), DOWNLOAD_FAIL when its clip could
 * not be fetched, PLAY_ERROR when the player refused the clip.
 */
enum class PurchaseResult {
    NONE,
    SUSPEND,
    DOWNLOAD_FAIL,
    PLAY_ERROR
}
