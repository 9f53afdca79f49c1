package app.media2

/**
 * AudioPlayer's states: nothing loaded, playing, or paused with the clip still loaded.
 */
enum class PlayerState {
    IDLE,
    PLAYING,
    PAUSE
}

/**
 * Hears AudioPlayer's state changes. reason is 0 for a change asked by a caller, 3 when the clip
 * played to its end and 4 when the player failed.
 */
interface PlayerListener {
    fun onStateChanged(oldState: PlayerState, newState: PlayerState, reason: Int)
}
