package com.zenrimex.cyvabex.common.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A small window that floats above other apps (an ongoing call, a conference, the talkie). It
 * starts at [gravity], [offsetY] pixels from that edge; it can be dragged, and it slides back
 * to its edge when let go. A tap that no view of the content takes is a click on the window.
 *
 * Subclasses name their hooks in several ways; each name falls back to the next one.
 */
open class JTFloatWindow @JvmOverloads constructor(
    context: Context,
    private val gravity: Int = Gravity.TOP or Gravity.END,
    private val offsetY: Int = 0,
) {
    private val windowContext: Context = context

    open val context: Context get() = windowContext

    private val windowManager: WindowManager
        get() = windowContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private var root: FrameLayout? = null
    private var params: WindowManager.LayoutParams? = null
    private var snapAnimator: ValueAnimator? = null
    private var dragging = false
    private var expanded = false

    /**
     * While true, the content takes every touch and the window cannot be dragged.
     */
    var viewTouchable = false

    fun getWindowContext(): Context = windowContext

    /* Hooks */

    open fun onCreateView(inflater: LayoutInflater): View = onCreateContentView(inflater)

    open fun onCreateContentView(inflater: LayoutInflater): View = onCreateWindowView(inflater)

    open fun onCreateWindowView(inflater: LayoutInflater): View = FrameLayout(windowContext)

    open fun onShow() {}

    /**
     * The window was expanded (true) or collapsed (false).
     */
    open fun onShowChanged(show: Boolean) {}

    open fun onClick() = onWindowClick()

    open fun onWindowClick() = onSupport()

    open fun onSupport() {}

    open fun onWindowDismiss() = onWindowDestroy()

    open fun onWindowDestroy() = onRelease()

    open fun onRelease() {}

    /**
     * The window's size in pixels, width then height; null lets it wrap its content.
     */
    open val windowSize: IntArray? get() = null

    /**
     * Moves the content's avatar to its expanded (true) or collapsed (false) place; called on
     * every expand and collapse.
     */
    open fun animateAvatar(show: Boolean) {}

    /* State */

    fun isShowing(): Boolean = root != null

    fun isDragging(): Boolean = dragging

    fun isAnimating(): Boolean = snapAnimator?.isRunning == true

    fun isExpanded(): Boolean = expanded

    fun toggleExpanded() {
        expanded = !expanded
        animateAvatar(expanded)
        onShowChanged(expanded)
    }

    /* Show and dismiss */

    fun start() = show()

    /**
     * Creates the content and adds the window, expanded. Does nothing while it is showing.
     */
    fun show() {
        if (root != null) return
        val frame = DragFrame(windowContext)
        frame.addView(onCreateView(LayoutInflater.from(windowContext)))
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        val size = windowSize
        val layoutParams = WindowManager.LayoutParams(
            size?.get(0) ?: WindowManager.LayoutParams.WRAP_CONTENT, size?.get(1) ?: WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = this@JTFloatWindow.gravity
            y = offsetY
        }
        windowManager.addView(frame, layoutParams)
        root = frame
        params = layoutParams
        expanded = true
        onShow()
        onShowChanged(true)
    }

    /**
     * Removes the window; the hooks release what the content holds. Does nothing when it is not
     * showing.
     */
    fun dismiss() {
        val frame = root ?: return
        snapAnimator?.cancel()
        snapAnimator = null
        windowManager.removeView(frame)
        root = null
        params = null
        dragging = false
        expanded = false
        onWindowDismiss()
    }

    private fun moveBy(dx: Int, dy: Int) {
        val layoutParams = params ?: return
        val horizontal = if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.START ||
            gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT) 1 else -1
        val vertical = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) -1 else 1
        layoutParams.x += dx * horizontal
        layoutParams.y += dy * vertical
        root?.let { windowManager.updateViewLayout(it, layoutParams) }
    }

    private fun snapToEdge() {
        val layoutParams = params ?: return
        snapAnimator = ValueAnimator.ofInt(layoutParams.x, 0).apply {
            duration = 200
            addUpdateListener {
                val frame = root ?: return@addUpdateListener
                layoutParams.x = it.animatedValue as Int
                windowManager.updateViewLayout(frame, layoutParams)
            }
            start()
        }
    }

    @SuppressLint("ViewConstructor")
    private inner class DragFrame(context: Context) : FrameLayout(context) {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var lastX = 0f
        private var lastY = 0f

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            if (viewTouchable) return false
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX
                    downY = ev.rawY
                    lastX = downX
                    lastY = downY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE ->
                    if (abs(ev.rawX - downX) > touchSlop || abs(ev.rawY - downY) > touchSlop) {
                        dragging = true
                        snapAnimator?.cancel()
                    }
            }
            return dragging
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (viewTouchable) return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    lastX = downX
                    lastY = downY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!dragging && (abs(event.rawX - downX) > touchSlop || abs(event.rawY - downY) > touchSlop)) {
                        dragging = true
                        snapAnimator?.cancel()
                    }
                    if (dragging) {
                        moveBy((event.rawX - lastX).toInt(), (event.rawY - lastY).toInt())
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                }
                MotionEvent.ACTION_UP -> if (dragging) {
                    snapToEdge()
                    dragging = false
                } else {
                    onClick()
                }
                MotionEvent.ACTION_CANCEL -> dragging = false
            }
            return true
        }
    }
}
