/*
 * A RecyclerView that lets an outside listener decide whether touches are intercepted. The
 * listener can fall back to the default decision through superInterceptTouchEvent.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class JTRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var onDispatchTouchEventListener: OnDispatchTouchEventListener? = null

    /**
     * Passing null restores the default RecyclerView interception.
     */
    fun setOnDispatchTouchEventListener(listener: OnDispatchTouchEventListener?) {
        onDispatchTouchEventListener = listener
    }

    /**
     * Gives the listener the default decision without re-entering the overridden method below.
     */
    fun superInterceptTouchEvent(ev: MotionEvent) = super.onInterceptTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When a listener is set, its answer fully replaces the default one.
        return onDispatchTouchEventListener?.onInterceptTouch(ev) ?: super.onInterceptTouchEvent(ev)
    }

    fun interface OnDispatchTouchEventListener {
        fun onInterceptTouch(ev: MotionEvent): Boolean
    }
}
