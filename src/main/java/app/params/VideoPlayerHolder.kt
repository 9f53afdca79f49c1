package app.params

import com.zenrimex.cyvabex.video.JTGSYVideoView
import java.lang.ref.WeakReference

/**
 * The video view that holds the shared player's playback, so that a viewer opened over a playing
 * moment takes the playback over instead of starting it again.
 */
object VideoPlayerHolder {

    private var holder: WeakReference<JTGSYVideoView>? = null

    /** [view] becomes the holder, with the progress and state of the view that held it before. */
    fun detach(view: JTGSYVideoView) {
        val previous = holder?.get()
        if (previous != null && previous !== view) {
            view.cloneFrom(previous)
        }
        holder = WeakReference(view)
    }

    fun isActive(): Boolean = holder?.get() != null

    /** The playback was given back or released: no view holds it any more. */
    fun restore() {
        holder = null
    }
}
