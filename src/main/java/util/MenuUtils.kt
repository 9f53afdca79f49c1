package util

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.system.AppUtils
import app.util2.ActivityUtil

/**
 * Menu item clicks and tints for the screens that call them here.
 */
object MenuUtils {
    @JvmStatic
    fun setOnMenuItemClick(fragment: Fragment, item: MenuItem, action: () -> Unit) =
        ActivityUtil.setOnMenuItemClick(fragment, item, action)

    @JvmStatic
    fun tintMenu(menu: Menu, color: Int) = AppUtils.tintMenu(menu, color)
}
