package util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import app.util2.DensityUtils
import app.util2.MessageUtils
import app.util2.attrDimension
import app.util2.attrDrawable
import app.util2.resolveAttrResourceId
import app.util2.applyClickEffect
import app.util2.setDefaultPositiveFillButtonBackground
import app.util2.setDefaultStrokedBackground
import app.util2.setBadgeCount as setBadgeCountOf
import app.util2.setDrawableBackground as setDrawableBackgroundOf
import app.util2.setListItemBackground as setListItemBackgroundOf
import app.util2.setPremiumButtonBackground as setPremiumButtonBackgroundOf
import app.util2.setRippleCircleBackground as setRippleCircleBackgroundOf

// Theme attribute lookups, sizes and view styles under the names that the screens in this package
// call. Colours follow colour resources and state lists; an attribute the theme does not set gives 0.

private val Fragment.ctx: Context get() = requireContext()

fun Context.getThemeColor(attr: Int): Int = DensityUtils.resolveColor(this, attr)
fun Context.resolveColor(attr: Int): Int = DensityUtils.resolveColor(this, attr)
fun Context.color(attr: Int): Int = DensityUtils.resolveColor(this, attr)
fun Context.resolveAttrValue(attr: Int): Int = DensityUtils.resolveColor(this, attr)
fun Context.dimen(attr: Int): Float = attrDimension(attr)
fun Context.getDimension(attr: Int): Float = attrDimension(attr)
fun getDimensionPx(context: Context, attr: Int): Float = context.attrDimension(attr)
fun Context.drawable(attr: Int): Int = resolveAttrResourceId(attr)
fun Context.getDrawableResId(attr: Int): Int = resolveAttrResourceId(attr)
fun Context.resolveResId(attr: Int): Int = resolveAttrResourceId(attr)

fun Fragment.getThemeColor(attr: Int): Int = ctx.getThemeColor(attr)
fun Fragment.resolveColor(attr: Int): Int = ctx.getThemeColor(attr)
fun Fragment.attrColor(attr: Int): Int = ctx.getThemeColor(attr)
fun Fragment.getAttrColor(attr: Int): Int = ctx.getThemeColor(attr)
fun Fragment.getThemedColor(attr: Int): Int = ctx.getThemeColor(attr)
fun Fragment.themeColor(attr: Int): Int = ctx.getThemeColor(attr)
fun Fragment.know(attr: Int): Int = ctx.getThemeColor(attr)
fun Fragment.themeDimen(attr: Int): Float = ctx.attrDimension(attr)
fun Fragment.getThemeDimension(attr: Int): Float = ctx.attrDimension(attr)
fun Fragment.getDimenPx(dimenRes: Int): Float = resources.getDimension(dimenRes)
fun Fragment.getThemedResId(attr: Int): Int = ctx.resolveAttrResourceId(attr)
fun Fragment.resolveAttrResource(attr: Int): Int = ctx.resolveAttrResourceId(attr)
fun Fragment.resolveThemeAttr(attr: Int): Int = ctx.resolveAttrResourceId(attr)
fun Fragment.getAttrDrawable(attr: Int): Drawable? = ctx.attrDrawable(attr)

fun Context.dp(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
fun Context.dpToPx(dp: Float): Int = this.dp(dp)
fun Fragment.dp(dp: Float): Int = ctx.dp(dp)
fun Fragment.dpToPx(dp: Float): Int = ctx.dp(dp)
fun Fragment.dp2px(dp: Float): Int = ctx.dp(dp)
fun Fragment.dip(dp: Float): Int = ctx.dp(dp)

fun Context.isNightMode(): Boolean = DensityUtils.isNightMode(this)
fun Context.isDarkMode(): Boolean = isNightMode()
fun Fragment.isNightMode(): Boolean = ctx.isNightMode()
fun Fragment.isDarkTheme(): Boolean = ctx.isNightMode()
fun Fragment.isLightTheme(): Boolean = !ctx.isNightMode()
val Context.isTablet: Boolean get() = DensityUtils.isTablet(this)
fun Fragment.isTablet(): Boolean = ctx.isTablet
fun Fragment.isLargeScreen(): Boolean = ctx.isTablet
val Context.isRtlLayout: Boolean get() = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
fun isManufacturerAllowed(): Boolean = app.util2.isManufacturerAllowed

fun Fragment.showErrorMessage(messageResId: Int) = MessageUtils.showErrorMessage(messageResId)

/** The item's clicks run action while the fragment is added; the click counts as handled. */
fun Fragment.setMenuItemClick(item: MenuItem, action: () -> Unit) {
    item.setOnMenuItemClickListener {
        if (isAdded) action()
        true
    }
}

@JvmName("setMenuItemClickFor")
fun setMenuItemClick(fragment: Fragment, item: MenuItem, action: () -> Unit) = fragment.setMenuItemClick(item, action)
fun Fragment.bindMenuItemClick(item: MenuItem, action: () -> Unit) = setMenuItemClick(item, action)

fun Fragment.onPreferenceClick(preference: Preference, action: () -> Unit) {
    preference.setOnPreferenceClickListener {
        if (isAdded) action()
        true
    }
}

fun Fragment.setPreferenceClick(preference: Preference, action: () -> Unit) = onPreferenceClick(preference, action)

/** Opens a map app at the place, or reports that none is installed. */
fun openMapNavigation(context: Context, latitude: Double, longitude: Double): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude"))
    if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.resetAlpha() {
    alpha = 1f
}

/** The view and its children stop taking touches. */
fun View.disable() {
    isEnabled = false
    setOnTouchListener { _, _ -> true }
}

fun View.setSelectableBackground() = applyClickEffect()
fun View.setItemTouchEffect() = applyClickEffect()
fun View.setChildClickableBackground() = applyClickEffect()
fun View.setActionTouchEffect() = applyClickEffect(borderless = true)
fun View.setBorderlessBackground() = applyClickEffect(borderless = true)
fun View.setRippleCircleBackground() = setRippleCircleBackgroundOf()
fun View.setListItemBackground(expanded: Boolean) = setListItemBackgroundOf(expanded)
fun View.setPremiumButtonBackground() = setPremiumButtonBackgroundOf()
fun View.setStrokedBackground() = setDefaultStrokedBackground()
/** The filled positive button style (the group creation button). */
fun View.setupView() = setDefaultPositiveFillButtonBackground()
fun setDrawableBackground(view: View) = view.setDrawableBackgroundOf()
fun TextView.setBadgeCount(count: Int) = setBadgeCountOf(count)
@JvmName("setBadgeCountFor")
fun setBadgeCount(view: TextView, count: Int) = view.setBadgeCountOf(count)

/** An input in the theme's accent colour: its underline, and its selection at half strength. */
fun TextView.setAppendBrands() {
    val accent = DensityUtils.resolveColor(context, androidx.appcompat.R.attr.colorAccent)
    ViewCompat.setBackgroundTintList(this, android.content.res.ColorStateList.valueOf(accent))
    highlightColor = (accent and 0x00FFFFFF) or 0x80000000.toInt()
}

/** Text in the theme's accent colour, pressable without a frame. */
fun TextView.setTextButtonStyle() {
    setTextColor(DensityUtils.resolveColor(context, androidx.appcompat.R.attr.colorAccent))
    applyClickEffect(borderless = true)
}

/** Milliseconds as whole seconds, rounded down. */
fun Long.toSeconds(): Long = this / 1000L
