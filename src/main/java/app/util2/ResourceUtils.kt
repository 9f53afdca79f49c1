/*
 * Gives Java callers one place to load drawables, convert dp sizes and read theme colours and
 * drawables, passing either a context or a fragment. Each method forwards to the shared context
 * extensions or to ThemeUtils and adds no logic of its own. Each fragment overload first calls
 * requireContext, so it throws when the fragment is not attached.
 */
package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

/**
 * Drawables, sizes and theme colours for callers that pass a context or a fragment.
 */
object ResourceUtils {
    @JvmStatic fun getDrawable(context: Context, resId: Int): Drawable? = AppCompatResources.getDrawable(context, resId)
    /**
     * Needs an attached fragment; a detached one throws from requireContext before any drawable is
     * loaded.
     */
    @JvmStatic fun getDrawable(fragment: Fragment, resId: Int): Drawable? = getDrawable(fragment.requireContext(), resId)

    /** Vector drawables load through AppCompat on every version. */
    @JvmStatic fun getVectorDrawable(context: Context, resId: Int): Drawable? = getDrawable(context, resId)

    @JvmStatic fun dpToPx(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic fun dpToPx(fragment: Fragment, dp: Float): Int = fragment.requireContext().dpToPx(dp)
    /**
     * Same conversion as dpToPx under its other name, so 16f gives the same pixel count from
     * either name.
     */
    @JvmStatic fun dp2px(context: Context, dp: Float): Int = context.dpToPx(dp)
    @JvmStatic fun dp2px(fragment: Fragment, dp: Float): Int = fragment.requireContext().dpToPx(dp)

    @JvmStatic fun getAttrColor(context: Context, attr: Int): Int = ThemeUtils.getAttrColor(context, attr)
    @JvmStatic fun getAttrColor(fragment: Fragment, attr: Int): Int = ThemeUtils.getAttrColor(fragment, attr)
    @JvmStatic fun getAttrDrawable(context: Context, attr: Int): Drawable? = ThemeUtils.getAttrDrawable(context, attr)
    @JvmStatic fun getAttrDrawable(fragment: Fragment, attr: Int): Drawable? = ThemeUtils.getAttrDrawable(fragment, attr)
}
