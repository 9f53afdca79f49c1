package support

import android.app.Activity
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu

/** A popup menu of the chat screen, shown at a view; its items go to the callback. */
class SupportMenuHelper(private val activity: Activity, private val callback: PopupMenu.OnMenuItemClickListener) {

  private var popup: PopupMenu? = null

  fun show(anchor: View, @MenuRes menuRes: Int) {
    dismiss(false)
    val menu = PopupMenu(activity, anchor)
    menu.inflate(menuRes)
    menu.setOnMenuItemClickListener(callback)
    menu.setOnDismissListener { popup = null }
    menu.show()
    popup = menu
  }

  fun isShowing(): Boolean = popup != null

  fun dismiss(force: Boolean) {
    popup?.dismiss()
    popup = null
  }
}
