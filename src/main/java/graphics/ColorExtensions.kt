package graphics

import androidx.annotation.ColorInt
import app.util2.ColorUtils

/** [ColorUtils.withAlpha] on the color itself: scales its alpha by [factor] (0..1). */
@ColorInt
fun @receiver:ColorInt Int.withAlpha(factor: Float): Int = ColorUtils.withAlpha(this, factor)
