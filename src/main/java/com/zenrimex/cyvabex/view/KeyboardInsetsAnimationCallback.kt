package com.zenrimex.cyvabex.view

import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Follows the keyboard (IME) while it animates, in pixels of its bottom inset: [onStart] gets the
 * inset at the start of an animation, [onProgress] the inset of each frame and [onEnd] the inset
 * it settled at (0 once the keyboard has closed). Other inset animations are ignored.
 */
class KeyboardInsetsAnimationCallback(
    private val onStart: (inset: Int) -> Unit,
    private val onProgress: (inset: Int) -> Unit,
    private val onEnd: (height: Int) -> Unit,
) : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {

    // The inset of the last frame seen, which is where the next animation starts.
    private var imeInset = 0

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        if (isIme(animation)) {
            onStart(imeInset)
        }
        return bounds
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        if (runningAnimations.any { isIme(it) }) {
            imeInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            onProgress(imeInset)
        }
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        if (isIme(animation)) {
            onEnd(imeInset)
        }
    }

    private fun isIme(animation: WindowInsetsAnimationCompat) =
        animation.typeMask and WindowInsetsCompat.Type.ime() != 0
}
