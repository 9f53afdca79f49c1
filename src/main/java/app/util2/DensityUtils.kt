/*
 * Context extensions here resolve theme attributes through TypedValue, read boolean and integer
 * resources, and convert between dp and px, rounding to the nearest whole number. The DensityUtils
 * object republishes them as static calls under many alias names. getColor accepts a theme
 * attribute or a colour resource: it asks the resource table for the id's type name and picks
 * resolveColor or ContextCompat.getColor. Width checks read an integer resource, while orientation
 * and night mode read the Configuration. The navigation-bar checks read the decor view's root
 * window insets, which exist only while that view is attached.
 */
package app.util2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.res.BoolRes
import app.res.IntegerIds
import app.res.ResourceIdsPrimary
import task.queue.ThemeStyle

/**
 * Adding 0.5 before toInt(), which truncates, rounds non-negative results to the nearest pixel.
 * For example, 1 dp at density 1.5 is 1.5 + 0.5 = 2.0, giving 2, and 10 dp at density 2.625 is
 * 26.75, giving 26.
 */
fun Context.dpToPx(dp: Float) = (dp * this.resources.displayMetrics.density + 0.5f).toInt()

/** [dpToPx] as a plain call. */
fun dp(context: Context, dp: Float): Int = context.dpToPx(dp)

/**
 * Because resolveRefs is true, references are followed to the final value, and data holds it raw:
 * an int, a packed colour or a packed dimension. resolveAttrData does the same lookup.
 */
fun Context.resolveAttrValue(attrRes: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.data
}

@JvmName("resolveAttrDimensionDp")
@Suppress("unused")
fun Context.resolveAttrDimension(attrRes: Int): Float {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    // getDimension decodes the packed unit and scales it with the display metrics, so an 8dp
    // attribute at density 3 returns 24f. Java sees this function as resolveAttrDimensionDp.
    return typedValue.getDimension(this.resources.displayMetrics)
}

@Suppress("SpellCheckingInspection")
@JvmName("resolveAttrFloat")
fun Context.resolveAttrValueF(attrRes: Int): Float {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    // getFloat reinterprets the data bits, so the result only means something for float-typed
    // attributes.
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
    // resourceId is where the reference chain ended, or 0 when the theme sets a literal such as an
    // inline colour.
    return typedValue.resourceId
}

/**
 * Outside kids mode this is false without reading the theme. Inside it, the themeStyle attribute's
 * raw data is compared with ThemeStyle.MODE_DARK.
 */
fun Context.isThemeFlagSet() =
    if (StoreChannel.isKidsMode()) resolveAttrData(ResourceIdsPrimary.themeStyle) == ThemeStyle.MODE_DARK
    else false

/**
 * These read boolean resources, so the values follow resource qualifiers. getBoolean throws
 * Resources.NotFoundException when the id has no value.
 */
fun Context.isFlagE(): Boolean = resources.getBoolean(BoolRes.flagE)

fun Context.isFlagG(): Boolean = resources.getBoolean(BoolRes.flagG)

/**
 * A resource value of 720 gives true and 411 gives false, and exactly 600 counts as wide.
 */
fun Context.isSw600(): Boolean = resources.getInteger(IntegerIds.screenWidthDp) >= 600

/**
 * Same rounding in reverse: 42 px at density 2.625 is 16.0 + 0.5, giving 16.
 */
fun Context.pxToDp(px: Float): Int = (px / this.resources.displayMetrics.density + 0.5f).toInt()

/**
 * The functions above as static calls `DensityUtils.f(context, ...)`, with the names that the
 * screens use for them. Attribute lookups read the context's theme.
 */
object DensityUtils {

    // dp to px, rounded to the nearest pixel.
    @JvmStatic fun dpToPx(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp.toFloat())
    @JvmStatic fun dp2px(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic fun dp2px(context: Context, dp: Int): Int = context.dpToPx(dp.toFloat())
    @JvmStatic fun dip2px(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic fun toPixels(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic fun dp(context: Context, dp: Int): Int = context.dpToPx(dp.toFloat())
    @JvmStatic fun scaleForScreen(context: Context, dp: Int): Int = context.dpToPx(dp.toFloat())
    @JvmStatic fun pxToDp(context: Context, px: Float): Int = context.pxToDp(px)
    @JvmStatic fun pxToDp(context: Context, px: Int): Int = context.pxToDp(px.toFloat())

    /** A theme attribute's colour, or, for a colour resource id, that colour. */
    @JvmStatic
    fun getColor(context: Context, id: Int): Int =
        if (isAttr(context, id)) resolveColor(context, id) else ContextCompat.getColor(context, id)

    @JvmStatic fun getColorFromInt(context: Context, id: Int): Int = getColor(context, id)

    // getResourceTypeName throws for ids the resources do not know, such as 0. runCatching turns
    // that into false, so getColor hands such an id to ContextCompat.getColor. An attr id yields
    // the type name attr and goes to resolveColor.
    private fun isAttr(context: Context, id: Int): Boolean =
        runCatching { context.resources.getResourceTypeName(id) == "attr" }.getOrDefault(false)

    /** The colour that a theme attribute gives, following a colour resource or state list. */
    @JvmStatic
    fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        // When the attribute references a colour or colour state list, resourceId is nonzero and
        // ContextCompat.getColor reads it; a state list yields its default colour. For a literal
        // #FF0000, resourceId is 0 and data already holds 0xFFFF0000.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    // Unlike getColor, these aliases always treat the id as an attribute.
    @JvmStatic fun getAttrColor(context: Context, attr: Int): Int = resolveColor(context, attr)
    @JvmStatic fun getThemeColor(context: Context, attr: Int): Int = resolveColor(context, attr)
    @JvmStatic fun resolveThemeColor(context: Context, attr: Int): Int = resolveColor(context, attr)
    @JvmStatic fun getColorFromAttr(context: Context, attr: Int): Int = resolveColor(context, attr)
    @JvmStatic fun resolveColorAttr(context: Context, attr: Int): Int = resolveColor(context, attr)
    @JvmStatic fun resolveAttrColor(context: Context, attr: Int): Int = resolveColor(context, attr)

    /** The resource (drawable, style, ...) that a theme attribute points at; 0 when none. */
    @JvmStatic fun getAttrResId(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun getAttrResourceId(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveResourceId(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveAttrResId(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveAttrResourceId(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveIconRes(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveThemeAttr(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveAttr(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveAttribute(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)

    /** A dimension attribute in pixels. */
    @JvmStatic fun getAttrDimension(context: Context, attr: Int): Float = context.resolveAttrDimension(attr)
    // toInt() truncates, so 12.7 px becomes 12. getDimenPixelSize instead takes a dimen resource,
    // and getDimensionPixelSize rounds it and keeps any nonzero size at least 1 px.
    @JvmStatic fun resolveAttrDimension(context: Context, attr: Int): Int = context.resolveAttrDimension(attr).toInt()
    @JvmStatic fun getDimen(context: Context, attr: Int): Int = context.resolveAttrDimension(attr).toInt()
    @JvmStatic fun getDimenPixelSize(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)
    @JvmStatic fun getAttrFloat(context: Context, attr: Int): Float = context.resolveAttrValueF(attr)
    @JvmStatic fun resolveAttrInt(context: Context, attr: Int): Int = context.resolveAttrData(attr)
    @JvmStatic fun getInteger(context: Context, integerRes: Int): Int = context.resources.getInteger(integerRes)

    @JvmStatic fun getDrawable(context: Context, drawableRes: Int): Drawable? = AppCompatResources.getDrawable(context, drawableRes)
    @JvmStatic fun getDrawableCompat(context: Context, drawableRes: Int): Drawable? = AppCompatResources.getDrawable(context, drawableRes)

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic fun isPortrait(context: Context): Boolean = !isLandscape(context)

    /** Screens 600dp wide or more take the two-pane tablet layout. */
    @JvmStatic fun isTablet(context: Context): Boolean = context.isSw600()
    @JvmStatic fun isW600dp(context: Context): Boolean = context.isSw600()
    @JvmStatic fun isWideScreen(context: Context): Boolean = context.isSw600()
    @JvmStatic fun isLargeScreen(context: Context): Boolean = context.isSw600()
    @JvmStatic fun shouldShowRightSplitterInCurrentMode(context: Context): Boolean = context.isSw600()

    /** Phones keep to portrait. */
    @JvmStatic fun isPortraitOnly(context: Context): Boolean = !context.isSw600()

    @JvmStatic fun isEnabled(context: Context): Boolean = context.isFlagE()
    @JvmStatic fun needsItemForeground(context: Context): Boolean = context.isFlagG()
    @JvmStatic fun isThemeFlagSet(context: Context): Boolean = context.isThemeFlagSet()
    @JvmStatic fun isKidsDevice(context: Context): Boolean = StoreChannel.isKidsMode()

    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic fun isDarkTheme(context: Context): Boolean = isNightMode(context)
    @JvmStatic fun isDarkMode(context: Context): Boolean = isNightMode(context)

    /** Whether the app may read the shared photos and videos. */
    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean {
        // From API 33 the granular READ_MEDIA_IMAGES permission is checked; below that,
        // READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    // This is null for a null view or one not attached to a window, and each caller then falls
    // back to its own default.
    private fun navigationBarInsets(view: View?): WindowInsetsCompat? = view?.let { ViewCompat.getRootWindowInsets(it) }

    /** Whether the window has a navigation bar at the bottom or side, shown or not. */
    @JvmStatic
    fun hasNavigationBar(activity: Activity): Boolean =
        navigationBarInsets(activity.window?.decorView)
            ?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
            ?.let { it.bottom > 0 || it.left > 0 || it.right > 0 } ?: false

    // Missing insets give true, so an unattached decor view counts as hidden. hasNavigationBar
    // gives false in that case and counts a bar from its bottom, left or right inset, even when
    // the bar is hidden.
    @JvmStatic
    fun isNavigationBarHidden(activity: Activity): Boolean =
        navigationBarInsets(activity.window?.decorView)?.isVisible(WindowInsetsCompat.Type.navigationBars())?.not() ?: true

    @JvmStatic
    fun isNavBarVisible(context: Context): Boolean {
        // Only a context that is itself an Activity qualifies; a wrapper around one gives false.
        val activity = context as? Activity ?: return false
        return hasNavigationBar(activity) && !isNavigationBarHidden(activity)
    }
}
