package app.util2

import androidx.fragment.app.Fragment

/** Theme lookups made from a fragment. */
object ThemeUtil {

    /** The resource id (a drawable, say) that the theme attribute points at in the fragment's theme. */
    @JvmStatic
    fun getResId(fragment: Fragment, attrRes: Int): Int = fragment.resolveResId(attrRes)
}
