package viewercallback

import android.view.View
import listener.TouchListener

/**
 * The viewer's touch listener under the names the chat media viewer gives its events: the start
 * and end of a transition (keepHidden true when it closes the viewer), and a drag's start and end.
 */
interface ViewerStateListener : TouchListener {
    fun onEnterStart(view: View, keepHidden: Boolean)

    fun onExitStart(view: View)

    fun onEnterEnd(view: View, keepHidden: Boolean)

    fun onExitEnd(view: View)

    override fun onTransitionStart(view: View, exiting: Boolean) = onEnterStart(view, exiting)

    override fun onDragStart(view: View) = onExitStart(view)

    override fun onTransitionEnd(view: View, exiting: Boolean) = onEnterEnd(view, exiting)

    override fun onDragEnd(view: View) = onExitEnd(view)
}
