package app.util2

import android.content.Context
import android.util.TypedValue
import app.res.BoolRes
import app.res.IntegerIds
import app.res.ResourceIdsPrimary
import task.queue.ThemeStyle

/**
 * Adding 0.5 rounds positive values to nearest. For example, 10 dp at density 2.625 is 26.25 +
 * 0.5, which truncates to 26.
 */
fun Context.dpToPx(dp: Float) = (dp * this.resources.displayMetrics.density + 0.5f).toInt()

fun Context.resolveAttrValue(attrRes: Int): Int {
    val typedValue = TypedValue()
    // The boolean result is ignored, so a missing attribute cannot be told apart from a resolved
    // value.
    theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.data
}

@JvmName("resolveAttrDimensionDp")
@Suppress("unused")
fun Context.resolveAttrDimension(attrRes: Int): Float {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    // Converts dimension types to pixels using the current display metrics.
    return typedValue.getDimension(this.resources.displayMetrics)
}

@Suppress("SpellCheckingInspection")
@JvmName("resolveAttrFloat")
fun Context.resolveAttrValueF(attrRes: Int): Float {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    // This is only meaningful when the attribute resolves to a float type.
    return typedValue.float
}

fun Context.resolveAttrData(attrRes: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.data
}

fun Context.resolveAttrResourceId(attrRes: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.resourceId
}

/**
 * True only in kids mode with a dark theme style. Otherwise the theme is not read at all.
 */
fun Context.isThemeFlagSet() =
    if (StoreChannel.isKidsMode()) resolveAttrData(ResourceIdsPrimary.themeStyle) == ThemeStyle.MODE_DARK
    else false

fun Context.isFlagE(): Boolean = resources.getBoolean(BoolRes.flagE)

fun Context.isFlagG(): Boolean = resources.getBoolean(BoolRes.flagG)

fun Context.isSw600(): Boolean = resources.getInteger(IntegerIds.screenWidthDp) >= 600

/**
 * For example, 52 px at density 2.0 is 26 + 0.5, which truncates to 26.
 */
fun Context.pxToDp(px: Float): Int = (px / this.resources.displayMetrics.density + 0.5f).toInt()
