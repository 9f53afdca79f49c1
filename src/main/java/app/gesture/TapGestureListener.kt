/*
 * Wraps two optional tap lambdas as GestureDetector callbacks, so that single and double taps
 * reach separate handlers.
 */
package app.gesture

import android.view.GestureDetector
import android.view.MotionEvent

class TapGestureListener(
    private val singleTapCallback: ((e: MotionEvent) -> Boolean)?,
    private val doubleTapCallback: ((e: MotionEvent) -> Boolean)?): GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        // A missing callback gives false, and the event counts as consumed only when a callback
        // returns true.
        return singleTapCallback?.invoke(event) == true
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        return doubleTapCallback?.invoke(event) == true
    }
}
