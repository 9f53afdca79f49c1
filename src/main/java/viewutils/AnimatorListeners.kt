package viewutils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator

/** Listeners of a view's property animation given as functions. */
object AnimatorListeners {

    /** Calls [onStart] when the animation starts and [onEnd] when it ends or is cancelled. */
    @JvmStatic
    fun addListeners(
        animator: ViewPropertyAnimator,
        onEnd: (Animator?) -> Unit,
        onStart: (Animator?) -> Unit
    ): ViewPropertyAnimator {
        return animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                animator.setListener(null)
                onEnd(animation)
            }
        })
    }
}
