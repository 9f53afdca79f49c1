/*
 * A NestedScrollView whose scrolling can be switched off with isScrollEnabled. While it is
 * disabled, touches are neither intercepted nor consumed here. Any exception from the superclass
 * touch handling is caught and reported as not handled.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class JTNoScrollNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle) {

    var isScrollEnabled = true
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            // The && short-circuits, so the superclass never sees the event while scrolling is
            // disabled.
            isScrollEnabled && super.onInterceptTouchEvent(event)
        } catch(e: Exception) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            isScrollEnabled && super.onTouchEvent(event)
        } catch(e: Exception) {
            false
        }
    }
}
