/*
 * An image view that draws a tap-to-focus marker centred on a point. Three drawable ids come from
 * styled attributes, and construction throws if any is missing. showAt moves the view by its
 * FrameLayout margins, shows the parent, and plays the focus animation. It then schedules the
 * parent to hide after one second and cancels any hide still pending, so repeated taps keep the
 * marker visible.
 */
package com.zenrimex.cyvabex.ui.camera

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import res.AnimIds
import app.res.StyleableAttrs

/**
 * attrs is non-null, because the init block reads the required drawables from it.
 */
class JTFocusImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val mAnimation by lazy { AnimationUtils.loadAnimation(context, AnimIds.focus) }
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    private var focusImg = -1
    private var focusSucceedImg = -1
    private var focusFailedImg = -1

    init {
        context.obtainStyledAttributes(attrs, StyleableAttrs.jtFocusImageView).apply {
            try {
                focusImg = getResourceId(StyleableAttrs.focusImg, -1)
                focusSucceedImg = getResourceId(StyleableAttrs.focusSucceedImg, -1)
                focusFailedImg = getResourceId(StyleableAttrs.focusFailedImg, -1)
            } finally {
                recycle()
            }
        }
        // -1 is the fallback value for an absent attribute, so any missing drawable fails here.
        if (focusImg == -1 || focusSucceedImg == -1 || focusFailedImg == -1) {
            throw RuntimeException("mFocusImg, mFocusSucceedImg, mFocusFailedImg is null")
        }
    }

    fun showAt(point: Point) {
        // The parent must give FrameLayout params. The marker is centred by half its measured
        // size: a 300,400 tap on an 80x80 view gives left 260 and top 360. Before the first
        // measure the size is 0.
        val layoutParams = layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin = point.y - measuredHeight / 2
        layoutParams.leftMargin = point.x - measuredWidth / 2
        setLayoutParams(layoutParams)

        (parent as View).visibility = View.VISIBLE
        setImageResource(focusImg)
        startAnimation(mAnimation)

        // Hide the focus indicator again one second after the last tap.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
            (parent as View).visibility = View.GONE
        }, 1000)
    }

    /**
     * Only changes the id that the next showAt call draws.
     */
    fun setFocusImg(focusImg: Int) {
        this.focusImg = focusImg
    }

    fun setFocusSucceedImg(focusSucceedImg: Int) {
        this.focusSucceedImg = focusSucceedImg
    }
}
