package com.zenrimex.cyvabex.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout

/**
 * The bottom sheet's panel: it takes the focus so that the back key comes to it, and with a back
 * listener set, a back press runs the listener (on key up) instead of going on to the window.
 */
class InterceptKeyLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var onBack: (() -> Unit)? = null

    init {
        isFocusableInTouchMode = true
    }

    fun setOnBackListener(listener: () -> Unit) {
        onBack = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestFocus()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val listener = onBack
        if (event.keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            if (event.action == KeyEvent.ACTION_UP) {
                listener()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
