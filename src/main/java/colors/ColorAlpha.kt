package colors

import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

/** The colour with its alpha set to the given fraction (0 transparent, 1 opaque). */
fun Int.addAlpha(alpha: Float): Int = ColorUtils.setAlphaComponent(this, (alpha * 255).roundToInt())
