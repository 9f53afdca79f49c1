package app.util2

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewConfiguration

/**
 * This class is a view hierarchy multitouch delegate for multiple delegates.
 * Use this if the view hierarchy has 2 or more delegate views to forward click to.
 */
class MultiTouchDelegate(bounds: Rect? = null, delegateView: View) : TouchDelegate(bounds, delegateView) {
    /**
     * Rects must be in the same coordinates as the events this delegate receives. mutableMapOf
     * keeps insertion order, so when rects overlap the view added first wins.
     */
    val viewRects: MutableMap<View, Rect> = mutableMapOf()

    private val touchSlop: Int = ViewConfiguration.get(delegateView.context).scaledTouchSlop

    private var activeView: View? = null

    /**
     * Find a view in the map of views to their bounds that is within the touched points coordinates.
     * If no view can be found, this method is returning null.
     * @param touchX the x position in pixel of the user touch
     * @param touchY the y position in pixel of the user touch
     * @return a view if it can be found under those pixel coordinates.
     */
    fun findViewAt(touchX: Int, touchY: Int): View? {
        // The first matching rect in insertion order wins, so the order in which views are
        // registered decides which view gets an overlapping touch.
        for ((key, rect) in viewRects) if (rect.contains(touchX, touchY)) return key
        return null
    }

    /**
     * First retrieve the x and y pixel coordinates of the user touch.
     * If the event is a ACTION_DOWN, try to find a view under the touched coordinates
     * and set it in the activeView variable, unless that view is not visible.
     *
     * If the event is a ACTION_UP, ACTION_MOVE, ACTION_POINTER_DOWN, or ACTION_POINTER_UP, get
     *      activeView (view set on `ACTION_DOWN`) and ignore if null (no previous ACTION_DOWN).
     *    - `sendToViewDown` tells whether the finger is still on top of activeView.
     *
     * If the event is ACTION_CANCEL, the event goes to activeView and activeView is made null.
     *
     * After all of that, if a target view exists:
     *      - if sendToViewDown is true, set the event location to the middle of the view,
     *      - else move the event location outside of the view by twice the touch slop,
     *      - then dispatch the touch event to the view via dispatchTouchEvent.
     *
     * Note that in case we couldn't find a target view we return false.
     * In case we have a view we return the result of its dispatchTouchEvent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchedX = event.x.toInt()
        val touchedY = event.y.toInt()
        val targetView: View?
        var sendToViewDown = true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activeView = findViewAt(touchedX, touchedY)
                activeView?.let {
                    // A hidden or gone view is dropped here, so every later event of this gesture
                    // returns false until the next ACTION_DOWN.
                    if (activeView!!.visibility != View.VISIBLE) activeView = null
                }
                targetView = activeView
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_POINTER_DOWN,
            -> {
                // With no accepted ACTION_DOWN, the rest of the gesture is not consumed.
                targetView = activeView ?: return false
                // This is false when the finger has left the target or now sits over another
                // registered view.
                sendToViewDown = targetView == findViewAt(touchedX, touchedY)
            }

            MotionEvent.ACTION_CANCEL -> {
                targetView = activeView
                // Cleared so that a stale target cannot receive events from the next gesture.
                activeView = null
            }

            else -> return false
        }
        var handled = false
        targetView?.let {
            val myWidth = targetView.width
            val myHeight = targetView.height
            // The event is rewritten in place into the target's own coordinates, so the caller
            // sees the changed location afterwards. The centre always lands inside the view. Twice
            // the touch slop lands clearly outside it: with a slop of 8 px the location is (-16,
            // -16).
            if (sendToViewDown) event.setLocation(myWidth / 2.0f, myHeight / 2.0f) else {
                // Falling outside of the view, send the motion event outside the bounds of the child view
                event.setLocation(-(touchSlop * 2f), -(touchSlop * 2f))
            }
            handled = targetView.dispatchTouchEvent(event)
        }
        return handled
    }
}
