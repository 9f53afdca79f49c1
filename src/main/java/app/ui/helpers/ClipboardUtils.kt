/*
 * String helpers that strip non-digits or copy text to the clipboard as plain text labelled
 * "text"; the copy does nothing when no clipboard manager is returned.
 */
package app.ui.helpers

import android.content.ClipData
import android.content.Context
import app.util2.SystemServices

fun String.digitsOnly(): String {
    // Every character outside 0–9 is removed, so "a1-b2" gives "12".
    return Regex("[^0-9]").replace(this, "")
}

fun String.copyToClipboard(context: Context) {
    SystemServices.getClipboardManager(context)?.setPrimaryClip(ClipData.newPlainText("text", this))
}

/** The clipboard copy as its callers name it (ClipboardUtils.copy, ClipboardUtils.copyToClipboard). */
object ClipboardUtils {
    @JvmStatic
    fun copyToClipboard(text: String, context: Context) = text.copyToClipboard(context)

    @JvmStatic
    fun copy(text: String, context: Context) = text.copyToClipboard(context)
}
