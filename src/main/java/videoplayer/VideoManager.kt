package videoplayer

import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * The shared video player as a media viewer sees it: paused while no viewer shows a video, playing
 * again when one opens, and released when it closes.
 */
class VideoManager private constructor() {

    var isPaused = false
        private set

    fun setPaused(paused: Boolean) {
        if (isPaused == paused) return
        isPaused = paused
        if (paused) GSYVideoManager.onPause() else GSYVideoManager.onResume()
    }

    companion object {
        private val INSTANCE = VideoManager()

        @JvmStatic
        fun instance(): VideoManager = INSTANCE

        /** Stops and releases every video of the shared player. */
        @JvmStatic
        fun releaseAll() {
            GSYVideoManager.releaseAllVideos()
        }
    }
}
