package app.gesture2

import android.content.Context
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.ViewConfiguration
import app.gesture2.Direction.Companion.fromAngle
import app.gesture2.Direction.NOT_DETECTED
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Turns a touch stream into one direction callback per gesture. ACTION_DOWN records the start
 * point. The first ACTION_MOVE farther than the touch slop from it reports the direction from
 * start to current position. ACTION_UP or ACTION_CANCEL reports NOT_DETECTED if no swipe was
 * reported, then resets, so every finished gesture produces exactly one callback.
 */
class DirectionDetector(context: Context, private val onDirectionDetected: (Direction) -> Unit) {

    private var startX = 0f
    private var startY = 0f

    private var swiping = false
    /**
     * The slop is in pixels and already scaled for screen density.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun onTouchEvent(event: MotionEvent) {
        // Matches `action` rather than `actionMasked`, so secondary-pointer events match no branch
        // and are ignored.
        when (event.action) {
            ACTION_DOWN -> {
                startX = event.x
                startY = event.y
            }
            ACTION_MOVE -> {
                // The `swiping` flag lets only the first slop crossing report; later moves in the
                // same gesture are ignored.
                if (!swiping && distanceFromStart(event) > touchSlop) {
                    swiping = true
                    onDirectionDetected(detectDirection(startX, startY, event.x, event.y))
                }
            }
            ACTION_CANCEL, ACTION_UP -> {
                if (!swiping) {
                    onDirectionDetected(NOT_DETECTED)
                }
                // Reset, so the next gesture starts from a clean state.
                startX = 0f
                startY = 0f
                swiping = false
            }
        }
    }

    private fun distanceFromStart(event: MotionEvent): Float {
        // Pointer 0 matches the `event.x` and `event.y` used for the direction.
        val dx = event.getX(0) - startX
        val dy = event.getY(0) - startY
        return sqrt(dx * dx + dy * dy)
    }

    private fun detectDirection(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float
    ): Direction {

        val angle = computeAngle(startX, startY, endX, endY)
        return fromAngle(angle)
    }

    // Swipe angle in degrees within [0, 360), counter-clockwise from the positive x axis (screen y flipped).
    private fun computeAngle(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float
    ): Double {
        // `atan2` gives (-π, π] and adding π shifts it to (0, 2π]. For a rightward swipe, atan2(0,
        // 10) = 0, which becomes π.
        val angle = atan2((startY - endY).toDouble(), (endX - startX).toDouble()) + PI
        // Converting to degrees and adding 180 modulo 360 undoes the shift: π gives 180°, then
        // (180 + 180) % 360 = 0, which is RIGHT. An upward swipe gives atan2(10, 0) = π/2, which
        // becomes 3π/2 = 270°, then 450 % 360 = 90, which is UP.
        return (angle * 180 / PI + 180) % 360
    }

}
