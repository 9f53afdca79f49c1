package com.zenrimex.cyvabex.view

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view it is set on by the system bars and the keyboard, so its content stays clear of
 * both. Insets of the deferredInsetTypes are left out while one of their animations runs and
 * applied at its end; with 0 every change applies at once.
 */
class KeyboardInsetsCallback(
    private val persistentInsetTypes: Int = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime(),
    private val deferredInsetTypes: Int = 0
) : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE), OnApplyWindowInsetsListener {

    private var view: View? = null
    private var lastInsets: WindowInsetsCompat? = null
    private var deferring = false

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view = v
        lastInsets = insets
        val types = if (deferring) persistentInsetTypes and deferredInsetTypes.inv() else persistentInsetTypes or deferredInsetTypes
        val padding = insets.getInsets(types)
        v.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        if (animation.typeMask and deferredInsetTypes != 0) {
            deferring = true
        }
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat = insets

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        if (deferring && animation.typeMask and deferredInsetTypes != 0) {
            deferring = false
            val v = view
            val insets = lastInsets
            if (v != null && insets != null) {
                ViewCompat.dispatchApplyWindowInsets(v, insets)
            }
        }
    }
}
