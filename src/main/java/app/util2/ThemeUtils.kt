package app.util2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

/**
 * Theme attribute lookups for Java callers and for screens that pass themselves (a context or a
 * fragment). Colours follow colour resources and state lists; an unset attribute gives 0 or null.
 */
object ThemeUtils {
    @JvmStatic fun getAttrColor(context: Context, attr: Int): Int = DensityUtils.resolveColor(context, attr)
    @JvmStatic fun getAttrColor(fragment: Fragment, attr: Int): Int = getAttrColor(fragment.requireContext(), attr)
    @JvmStatic fun getColor(context: Context, attr: Int): Int = getAttrColor(context, attr)
    @JvmStatic fun resolveColor(context: Context, attr: Int): Int = getAttrColor(context, attr)

    @JvmStatic
    fun getAttrColorList(context: Context, attr: Int): ColorStateList? {
        val id = context.resolveAttrResourceId(attr)
        return if (id != 0) AppCompatResources.getColorStateList(context, id) else ColorStateList.valueOf(context.resolveAttrValue(attr))
    }

    @JvmStatic fun getAttrColorList(fragment: Fragment, attr: Int): ColorStateList? = getAttrColorList(fragment.requireContext(), attr)

    @JvmStatic fun getAttrDrawable(context: Context, attr: Int): Drawable? = context.attrDrawable(attr)
    @JvmStatic fun getAttrDrawable(fragment: Fragment, attr: Int): Drawable? = getAttrDrawable(fragment.requireContext(), attr)

    /** The resource that the attribute points at (drawable, colour, style). */
    @JvmStatic fun getResourceId(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)
    @JvmStatic fun resolveAttribute(context: Context, attr: Int): Int = context.resolveAttrResourceId(attr)

    @JvmStatic fun isNightMode(context: Context): Boolean = context.isNightMode
    @JvmStatic fun isNightMode(fragment: Fragment): Boolean = fragment.requireContext().isNightMode

    @JvmStatic fun dp2px(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic fun dp2px(fragment: Fragment, dp: Float): Int = fragment.requireContext().dpToPx(dp)
}
