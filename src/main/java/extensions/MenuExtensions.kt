package extensions

import android.view.Menu
import app.system.AppUtils

/** Shows or hides the menu's item with this id (AppUtils.setMenuItemVisible); a missing item is skipped there. */
fun Menu.setMenuItemVisible(id: Int, visible: Boolean) = AppUtils.setMenuItemVisible(this, id, visible)
