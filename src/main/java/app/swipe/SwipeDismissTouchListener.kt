package app.swipe

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import viewutils.AnimatorListeners
import viewutils.ViewBounds

/**
 * A utility class that provides swipe-to-dismiss behavior for any view.
 * It contains touch event processing logic as well as animations.
 */
class SwipeDismissTouchListener(
    /**
     * The view for which swipe-to-dismiss is being enabled.
     */
    private val swipeView: View,
    /**
     * Invoked with the X offset, the Y offset and the scale when the dismissal is committed.
     */
    private val onDismiss: (Float, Float, Float) -> Unit,
    /**
     * Invoked when a tracked touch starts dragging.
     */
    private val onSwipeTrackingStart: () -> Unit,
    /**
     * Invoked when a drag ends (finger up or cancel).
     */
    private val onSwipeTrackingEnd: () -> Unit,
    /**
     * Invoked with the current Y translation and the translation limit while the view moves.
     */
    private val onSwipeViewMove: (Float, Int) -> Unit,
    private val onAnimationStart: (Boolean) -> Unit,
    private val onAnimationEnd: (Boolean) -> Unit,
    private val shouldAnimateDismiss: () -> Boolean
) : View.OnTouchListener {
    /**
     * Set only when ACTION_DOWN lands inside swipeView's bounds; MOVE and UP are ignored
     * otherwise.
     */
    private var tracking = false
    private var downY = 0f
    private var downX = 0f
    private var offsetY = 0f
    private var offsetX = 0f
    private var scale = 0f
    private var dragStarted = false

    /**
     * If the swipe distance exceeds this value, commit to the dismissal.
     */
    private val translationLimit: Int

    fun animateTo(
        finalTranslationY: Float,
        translationX: Float
    ) {
        val animator = swipeView.animate()
            .translationY(finalTranslationY)
            .translationX(translationX)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(ANIM_DURATION)
            .setInterpolator(AccelerateInterpolator())
            .setUpdateListener { animation: ValueAnimator ->
                notifySwipeMove(
                    animation
                )
            }
        AnimatorListeners.addListeners(
            animator, { animation: Animator? ->
                removeUpdateListener()
                // A zero target on both axes means snap back. Any nonzero target fires
                // onDismiss.
                if (finalTranslationY != 0f || translationX != 0f) {
                    onDismiss.invoke(offsetX, offsetY, scale)
                }
                onAnimationEnd.invoke(false)
            }) { onAnimationStart.invoke(false) }.start()
    }

    /**
     * Clears the frame listener so later animations on this view stop reporting moves.
     */
    private fun removeUpdateListener() {
        swipeView.animate()
            .setUpdateListener(null)
    }

    /**
     * Reports the current Y translation on every animation frame.
     */
    private fun notifySwipeMove(animation: ValueAnimator) {
        onSwipeViewMove.invoke(swipeView.translationY, translationLimit)
    }

    /**
     * Animate the swipe view off the screen all the way down.
     */
    fun animateDismiss() {
        animateTo(swipeView.height.toFloat(), 0f)
    }

    private fun finishSwipe(height: Int, width: Int) {
        // Check if translation limit exceeded
        var animateY = 0f
        if (swipeView.translationY < -translationLimit) {
            // swipe up
            animateY = -height.toFloat()
        } else if (swipeView.translationY > translationLimit) {
            // swipe down
            animateY = height.toFloat()
        }
        var animateX = 0f
        if (swipeView.translationX < -translationLimit) {
            // swipe left
            animateX = -width.toFloat()
        } else if (swipeView.translationX > translationLimit) {
            // swipe right
            animateX = width.toFloat()
        }
        // Each axis is checked on its own; if neither passes the limit, the view animates back to
        // 0,0.
        if (animateY != 0f || animateX != 0f) {
            if (shouldAnimateDismiss.invoke()) {
                animateTo(animateY, animateX)
            } else {
                // Without animation, onDismiss fires while the view stays where the finger
                // released it.
                onDismiss.invoke(offsetX, offsetY, scale)
            }
        } else {
            animateTo(animateY, animateX)
        }
    }

    init {
        // Read once at construction, so the view must already have a height. Example: height 900
        // gives a limit of 100 px; height 0 gives 0, and any drag commits.
        translationLimit = swipeView.height / 9
    }

    override fun onTouch(
        v: View,
        event: MotionEvent
    ): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val bounds = ViewBounds.getBounds(swipeView)
                if (bounds.contains(
                        event.x.toInt(),
                        event.y.toInt()
                    )
                ) {
                    tracking = true
                    dragStarted = false
                }
                downY = event.y
                downX = event.x
                // Returning true for DOWN keeps the following MOVE and UP events of this gesture
                // coming here.
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (tracking) {
                    tracking = false
                    if (dragStarted) {
                        dragStarted = false
                        // Offsets run from the DOWN point to the release point and are what
                        // onDismiss receives.
                        offsetX = event.x - downX
                        offsetY = event.y - downY
                        onSwipeTrackingEnd.invoke()
                        // Sizes come from v, the view this listener is attached to, not from
                        // swipeView.
                        finishSwipe(v.height, v.width)
                    }
                }
                true
            }
            MotionEvent.ACTION_MOVE -> {
                if (tracking) {
                    if (!dragStarted) {
                        dragStarted = true
                        onSwipeTrackingStart.invoke()
                    }
                    swipeView.translationY = event.y - downY
                    swipeView.translationX = event.x - downX
                    // Example: height 900 and translationY 300 give 0.667. Dragging up makes
                    // translationY negative and s above 1, so it is clamped.
                    var s = (swipeView.height - swipeView.translationY) * 1f / swipeView.height
                    if (s > 1f) {
                        s = 1f
                    }
                    swipeView.scaleX = s
                    swipeView.scaleY = s
                    scale = s
                    onSwipeViewMove.invoke(swipeView.translationY, translationLimit)
                }
                true
            }
            else -> false
        }
    }

    companion object {
        private const val ANIM_DURATION = 200L
    }
}
