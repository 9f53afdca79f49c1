package listener

import android.view.View

/** The viewer's touch listener under the names the moment viewer gives its events. */
interface ViewStateListener : TouchListener {
    fun onDragRelease(view: View)

    override fun onDragEnd(view: View) = onDragRelease(view)
}
