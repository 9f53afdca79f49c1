package app.viewer

import android.view.View
import listener.TouchListener

/**
 * The viewer's touch listener under the names the avatar viewer gives its events: a transition
 * start hides, a transition end shows (with isInit true when it ends a closing), a drag start and
 * a drag release.
 */
interface ViewerStateCallback : TouchListener {
    fun onStartShowing(view: View)

    fun onStartHiding(view: View, rate: Boolean)

    fun onShown(view: View, isInit: Boolean)

    fun onHidden(view: View)

    override fun onTransitionStart(view: View, exiting: Boolean) = onStartHiding(view, exiting)

    override fun onDragStart(view: View) = onStartShowing(view)

    override fun onTransitionEnd(view: View, exiting: Boolean) = onShown(view, exiting)

    override fun onDragEnd(view: View) = onHidden(view)
}
