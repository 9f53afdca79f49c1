package app.util2

import android.view.MenuItem
import androidx.fragment.app.Fragment

/** A menu item's click runs the action while the fragment is added (ActivityUtil.setOnMenuItemClick). */
object MenuItemUtils {
    @JvmStatic
    fun onMenuItemClick(fragment: Fragment, item: MenuItem, action: () -> Unit) =
        ActivityUtil.setOnMenuItemClick(fragment, item, action)
}
