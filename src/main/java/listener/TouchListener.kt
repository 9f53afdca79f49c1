package listener

import android.view.View

/**
 * Told how the image viewer's pages move. Each call gets the viewer's root view, which holds the
 * pager (id view_pager).
 *
 * An opening runs onTransitionStart(root, false) then onTransitionEnd(root, false); a closing runs
 * onTransitionStart(root, true) then onTransitionEnd(root, true). A vertical drag of a page runs
 * onDragStart when it starts and onDragEnd when the finger lifts; a drag that does not close the
 * viewer springs back and ends with onTransitionEnd(root, false).
 */
interface TouchListener {
    fun onTransitionStart(view: View, exiting: Boolean)

    fun onDragStart(view: View)

    fun onTransitionEnd(view: View, exiting: Boolean)

    fun onDragEnd(view: View)
}
