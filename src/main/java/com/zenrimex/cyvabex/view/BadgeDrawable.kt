/*
 * Wraps an icon and, while the badge is on, paints a red circle of 4 dp radius inside the icon's
 * top corner on the end side.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat

/**
 * An icon with a small red dot at its top-end corner, shown while setShowBadge(true).
 */
class BadgeDrawable(context: Context, icon: Drawable) : DrawableWrapperCompat(icon.mutate()) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    /**
     * Scaled by density; at density 2 the radius is 8 px. The centre sits one radius in from both
     * edges, so the dot stays inside the bounds.
     */
    private val radius = 4 * context.resources.displayMetrics.density
    private var showBadge = false

    fun setShowBadge(show: Boolean) {
        if (showBadge != show) {
            showBadge = show
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (showBadge) {
            val bounds = bounds
            val rtl = layoutDirection == android.util.LayoutDirection.RTL
            val cx = if (rtl) bounds.left + radius else bounds.right - radius
            canvas.drawCircle(cx, bounds.top + radius, radius, paint)
        }
    }
}
