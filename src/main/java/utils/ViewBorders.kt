package utils

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Gives the view a rounded (pill) outline of the given color and a clear inside, for outlined
 * buttons such as a contact row's add or invite action.
 */
fun View.applyRoundBorder(color: Int, strokeWidthDp: Float = 1f) {
    val density = resources.displayMetrics.density
    background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = 100f * density
        setStroke((strokeWidthDp * density + 0.5f).toInt(), color)
    }
}
