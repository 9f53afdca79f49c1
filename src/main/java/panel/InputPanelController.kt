package panel

import android.view.View

/** Shows one extra panel (emoji, more actions) under the chat input at a time, and hides it. */
class InputPanelController(private val listener: Listener) {

  interface Listener {
    fun onPanelDismissed()
  }

  interface Callback {
    fun onMoreItemSelected(type: String)
  }

  private var panel: View? = null

  val isShowing: Boolean
    get() = panel != null

  fun show(view: View) {
    if (panel !== view) hide()
    view.visibility = View.VISIBLE
    panel = view
  }

  fun hide() {
    val shown = panel ?: return
    shown.visibility = View.GONE
    panel = null
    listener.onPanelDismissed()
  }
}
