/*
 * Every player callback gets a default body, so an implementation overrides only the hooks it
 * needs. Preparation and both resume clicks lead to onPlayStarted. Both stop clicks, automatic
 * completion and play errors lead to onPlayStopped. The url and the extra objects pass through
 * unchanged because each forwarding call spreads its array with *objects.
 */
package app.params

import android.view.View
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack

/**
 * A listener of one video view (JTGSYVideoView.addVideoCallBack). The player's events do nothing
 * unless overridden; the ones that start or stop playback also reach [onPlayStarted] and
 * [onPlayStopped], and the first rendered frame hides the preview that stood in for the video.
 */
interface VideoCallBack : VideoAllCallBack {

    fun onPlayStarted(url: String, vararg objects: Any?) {}

    fun onPlayStopped(url: String, vararg objects: Any?) {}

    /**
     * hidePreview is a separate hook, so an implementation can override it alone and keep this
     * call. Overriding onFirstFrameRendered without calling hidePreview leaves the preview shown
     * over the video.
     */
    fun onFirstFrameRendered() {
        hidePreview()
    }

    fun hidePreview() {}

    fun onControlUiHidden(url: String?, title: String?, view: View) {}

    fun onControlUiShown(url: String?, title: String?, view: View) {}

    override fun onStartPrepared(url: String, vararg objects: Any?) {}

    /**
     * Playback counts as started at onPrepared, not at onStartPrepared, which stays empty. So
     * onPlayStarted runs once the media is ready rather than when loading begins.
     */
    override fun onPrepared(url: String, vararg objects: Any?) = onPlayStarted(url, *objects)

    override fun onClickStartIcon(url: String, vararg objects: Any?) {}

    override fun onClickStartError(url: String, vararg objects: Any?) {}

    override fun onClickStop(url: String, vararg objects: Any?) = onPlayStopped(url, *objects)

    override fun onClickStopFullscreen(url: String, vararg objects: Any?) = onPlayStopped(url, *objects)

    override fun onClickResume(url: String, vararg objects: Any?) = onPlayStarted(url, *objects)

    override fun onClickResumeFullscreen(url: String, vararg objects: Any?) = onPlayStarted(url, *objects)

    override fun onClickSeekbar(url: String, vararg objects: Any?) {}

    override fun onClickSeekbarFullscreen(url: String, vararg objects: Any?) {}

    /**
     * Only onAutoComplete leads to onPlayStopped; onComplete keeps an empty body, so an
     * implementation that needs it must override it itself.
     */
    override fun onAutoComplete(url: String, vararg objects: Any?) = onPlayStopped(url, *objects)

    override fun onComplete(url: String, vararg objects: Any?) {}

    override fun onEnterFullscreen(url: String, vararg objects: Any?) {}

    override fun onQuitFullscreen(url: String, vararg objects: Any?) {}

    override fun onQuitSmallWidget(url: String, vararg objects: Any?) {}

    override fun onEnterSmallWidget(url: String, vararg objects: Any?) {}

    override fun onTouchScreenSeekVolume(url: String, vararg objects: Any?) {}

    override fun onTouchScreenSeekPosition(url: String, vararg objects: Any?) {}

    override fun onTouchScreenSeekLight(url: String, vararg objects: Any?) {}

    /**
     * An error reaches onPlayStopped exactly as a stop does, so that hook cannot tell the two
     * apart. An implementation that must distinguish them overrides onPlayError.
     */
    override fun onPlayError(url: String, vararg objects: Any?) = onPlayStopped(url, *objects)

    override fun onClickStartThumb(url: String, vararg objects: Any?) {}

    override fun onClickBlank(url: String, vararg objects: Any?) {}

    override fun onClickBlankFullscreen(url: String, vararg objects: Any?) {}
}
