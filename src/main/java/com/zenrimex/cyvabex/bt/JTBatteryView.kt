package com.zenrimex.cyvabex.bt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A battery glyph: a rounded body outline with the terminal cap on its right side, drawn in the
 * view's bounds.
 */
class JTBatteryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2f * density
    }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = paint.strokeWidth
        val capWidth = width / 12f
        val corner = 3f * density
        paint.style = Paint.Style.STROKE
        rect.set(stroke / 2, stroke / 2, width - capWidth - stroke / 2, height - stroke / 2)
        canvas.drawRoundRect(rect, corner, corner, paint)
        paint.style = Paint.Style.FILL
        rect.set(width - capWidth, height / 3f, width.toFloat(), height * 2 / 3f)
        canvas.drawRect(rect, paint)
    }
}
