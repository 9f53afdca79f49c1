/*
 * A ConstraintLayout whose touch handling can be taken over by an outside listener: for both
 * interception and touch events the listener is asked first, and the layout's own handling runs
 * only when no listener is set or it returns false.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ConstraintLayout，支持拦截 TouchEvent
 */
class JTConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var onDispatchTouchEventListener: TouchEventListener? = null

    fun setOnDispatchTouchEventListener(listener: TouchEventListener?) {
        onDispatchTouchEventListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Because || short-circuits, a true from the listener means the superclass intercept logic
        // is skipped for this event.
        return onDispatchTouchEventListener?.shouldInterceptTouchEvent(ev) == true || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return onDispatchTouchEventListener?.handleTouchEvent(ev) == true || super.onTouchEvent(ev)
    }

    interface TouchEventListener {

        /**
         * Return true to intercept the event
         */
        fun shouldInterceptTouchEvent(ev: MotionEvent): Boolean

        /**
         * Return true to consume the event
         */
        fun handleTouchEvent(ev: MotionEvent): Boolean
    }
}
