package actionpanel

import android.text.Selection
import android.text.Spannable
import android.view.View
import android.widget.TextView
import panel.InputPanelController

/**
 * The text selection on a chat message's text view: which message it is, what is selected, and
 * where its menu is anchored. Dismissing it clears the selection and tells the listener.
 */
class ActionPanel(
  val textView: TextView,
  val log: Any,
  val anchor: View,
  val offsetX: Float,
  val offsetY: Float,
  private val listener: InputPanelController.Listener?
) {

  /** The selected text; the whole text when nothing narrower is selected. */
  val inputText: String
    get() = selectedText()

  fun selectedText(): String {
    val text = textView.text
    val start = textView.selectionStart
    val end = textView.selectionEnd
    return if (start in 0 until end && end <= text.length) text.subSequence(start, end).toString() else text.toString()
  }

  fun selectAll() {
    (textView.text as? Spannable)?.let { Selection.setSelection(it, 0, it.length) }
  }

  fun reset() {
    (textView.text as? Spannable)?.let { Selection.removeSelection(it) }
  }

  /** Whether a screen point (raw coordinates) falls on the text view. */
  fun containsPoint(x: Float, y: Float): Boolean {
    val location = IntArray(2)
    textView.getLocationOnScreen(location)
    return x >= location[0] && x <= location[0] + textView.width && y >= location[1] && y <= location[1] + textView.height
  }

  /** A scrolling list moves the text away from its menu, so the selection closes. */
  fun setScrolling(scrolling: Boolean) {
    if (scrolling) dismiss()
  }

  fun dismiss() {
    reset()
    listener?.onPanelDismissed()
  }
}
