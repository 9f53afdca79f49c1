/*
 * A rounded image view that can paint a faint black rounded rectangle over its content. init takes
 * the corner radius from a dimension and installs a drawableInterceptor that returns true for
 * GifDrawable. dispatchDraw adds the overlay after the normal drawing whenever the mask flag is
 * set, and setMask flips that flag.
 */
package com.zenrimex.cyvabex.im.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.zenrimex.cyvabex.view.JTRoundedImageView
import com.bumptech.glide.load.resource.gif.GifDrawable as PassThroughDrawable
import res.R

open class IMMaskView(context: Context, attrs: AttributeSet) : JTRoundedImageView(context, attrs) {

    companion object {
        /**
         * An ARGB hex string with a small alpha, so the image stays visible under the overlay.
         */
        private val MASK_COLOR = Color.parseColor("#0d000000")
    }

    private var mask = false

    /**
     * Created lazily, so a view that is never masked never allocates it.
     */
    private val paint by lazy {
        Paint().apply {
            color = MASK_COLOR
        }
    }
    private val rectF by lazy { RectF() }

    init {
        cornerRadius = context.resources.getDimension(R.dimen.im_mask_corner_radius)
        drawableInterceptor = { it is PassThroughDrawable }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (mask) {
            // Left and top keep RectF's default of 0, and only right and bottom are refreshed on
            // each draw, so the overlay follows size changes.
            rectF.apply {
                right = measuredWidth * 1F
                bottom = measuredHeight * 1F
            }
            // The same cornerRadius is used for both axes, matching the corners set in init.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        }
    }

    fun setMask(m: Boolean) {
        // An unchanged value skips invalidate, so repeated identical status events cause no
        // redraw.
        if (mask != m) {
            mask = m
            invalidate()
        }
    }
}
