package app.util2

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.preference.Preference

// Theme attribute lookups and view styles for screens and views. An attribute that the theme does
// not set gives 0 (no colour, no resource).

fun Context.attrDimension(attr: Int): Float {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.getDimension(resources.displayMetrics)
}

fun Context.attrDrawable(attr: Int): Drawable? =
    resolveAttrResourceId(attr).takeIf { it != 0 }?.let { AppCompatResources.getDrawable(this, it) }

/** The night configuration is on. */
val Context.isNightMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

fun Context.isTablet(): Boolean = DensityUtils.isTablet(this)

fun Context.getColorFromAttr(attr: Int): Int = DensityUtils.resolveColor(this, attr)

fun Fragment.getColorFromAttr(attr: Int): Int = DensityUtils.resolveColor(requireContext(), attr)
fun Fragment.getThemeColor(attr: Int): Int = DensityUtils.resolveColor(requireContext(), attr)
fun Fragment.resolveColor(attr: Int): Int = DensityUtils.resolveColor(requireContext(), attr)
fun Fragment.resolveDimen(attr: Int): Float = requireContext().attrDimension(attr)
fun Fragment.resolveResId(attr: Int): Int = requireContext().resolveAttrResourceId(attr)
fun Fragment.getResourceIdFromAttr(attr: Int): Int = requireContext().resolveAttrResourceId(attr)
fun Fragment.getIconDrawable(attr: Int): Drawable? = requireContext().attrDrawable(attr)
fun Fragment.isDarkTheme(): Boolean = requireContext().isNightMode
fun Fragment.isWideLayout(): Boolean = requireContext().isTablet()

fun Fragment.showInfoMessage(messageResId: Int) = MessageUtils.showInfoMessage(messageResId)

/** The item's clicks run action while the fragment is added; the click counts as handled. */
fun Fragment.setMenuItemClick(item: MenuItem, action: () -> Unit) {
    item.setOnMenuItemClickListener {
        if (isAdded) action()
        true
    }
}

/** A second click right after the first is dropped (see ClickThrottle). */
fun Fragment.clickWithTrigger(preference: Preference, action: () -> Unit) {
    preference.setOnPreferenceClickListener {
        if (isAdded && !ClickThrottle.isRapidClick()) action()
        true
    }
}

fun View.applyClickEffect(borderless: Boolean = false) {
    setBackgroundResource(
        context.resolveAttrResourceId(
            if (borderless) android.R.attr.selectableItemBackgroundBorderless else android.R.attr.selectableItemBackground
        )
    )
}

// Views that press with the theme's ripple.
fun View.applyFlatStyle() = applyClickEffect()
fun View.applyStyle() = applyClickEffect()
fun View.applyTouchFeedback() = applyClickEffect()
fun View.applyViewStyle() = applyClickEffect()
fun View.setItemBackground() = applyClickEffect()
fun View.setListItemSingleBackground() = setListItemBackground()
fun View.setCallToActionStyle() = setPositiveFillButtonBackground()

/** Text in the theme's primary text colour on a pressable background. */
fun TextView.setTextViewStyle() {
    setTextColor(getColorFromAttrOf(context, android.R.attr.textColorPrimary))
    applyClickEffect()
}

private fun getColorFromAttrOf(context: Context, attr: Int) = DensityUtils.resolveColor(context, attr)

/** Shows the view and fades it in from transparent. */
fun View.fadeInAlpha() {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(300L).start()
}

/** Fades the view to half transparency. */
fun View.fadeToAlpha() {
    animate().alpha(0.5f).setDuration(300L).start()
}

fun TextView.setBadgeText(count: Int) = setBadgeCount(count)

fun colorOf(context: Context, attr: Int): Int = DensityUtils.resolveColor(context, attr)

/** The system and official accounts ("0_1", "9999~..."). */
fun String?.isSpecialSystemId(): Boolean = MtcUserUtils.isSpecialSystemId(this)

/** The owner of the first path entry that this tracking path matches (see findMatchingValue). */
fun String.findPathKey(paths: List<PathNodeResult<*>>): Any? = findMatchingValue(this, paths)

/** A tracked value as text; "none" when there is none. */
fun Any?.toTrackValue(): String = nullToNone(this?.toString())
