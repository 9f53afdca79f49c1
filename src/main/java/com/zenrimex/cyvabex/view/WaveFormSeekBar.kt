/*
 * Draws each sample as a bar of equal width across the padded width, centred vertically, with its
 * height set by the sample's value. The setters of max and progress and setWaveData each call
 * invalidate, so onDraw works out the played bars again on the next frame. Set max before
 * progress, because progress is clamped against whatever max is at the moment it is set.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A voice message's wave form as bars (samples 0..1), the first progress/max of them drawn in
 * the played colour. Progress and max count bars.
 */
class WaveFormSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var samples = FloatArray(0)
    private val density = resources.displayMetrics.density
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x1E, 0x88, 0xE5) }
    private val restPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xB0, 0xBE, 0xC5) }

    var max: Int = 100
        set(value) {
            // A negative max becomes 0, and then onDraw treats no bars as played.
            field = value.coerceAtLeast(0)
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            // Lowering max later does not clamp this value again; if progress ends up above max,
            // every bar is drawn as played.
            field = value.coerceIn(0, max)
            invalidate()
        }

    fun setWaveData(samples: FloatArray) {
        // The caller's array is kept as it is, so changes made to it later show up at the next
        // redraw.
        this.samples = samples
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is 32dp unless the height spec fixes or limits it.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((32 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (samples.isEmpty()) return
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val width = (this.width - paddingLeft - paddingRight).toFloat()
        val height = (this.height - paddingTop - paddingBottom).toFloat()
        // Each sample gets an equal slot, and its bar fills 60% of the slot. For example, a width
        // of 200 with 50 samples gives a slot of 4 and a bar of 2.4.
        val slot = width / samples.size
        val bar = slot * 0.6f
        // This uses integer division, which rounds down: 50 samples with progress 33 and max 100
        // gives 1650 / 100 = 16 played bars.
        val played = if (max > 0) samples.size * progress / max else 0
        for (i in samples.indices) {
            // A silent sample still shows as a short bar.
            val h = height * samples[i].coerceIn(0.1f, 1f)
            val x = left + i * slot
            // Leaving equal space above and below centres the bar.
            val y = top + (height - h) / 2
            canvas.drawRect(x, y, x + bar, y + h, if (i < played) playedPaint else restPaint)
        }
    }
}
