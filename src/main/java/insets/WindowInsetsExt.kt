package insets

import android.view.View
import androidx.core.graphics.Insets
import recyclerview.insets.WindowInsetsHelper

/** Hands each dispatch's system bar insets to [callback], which places the views itself. */
fun View.doOnApplyWindowInsets(callback: (View, Insets) -> Unit) =
    WindowInsetsHelper.setInsetsListener(this) { v, insets -> callback(v, insets) }

/**
 * Keeps a bar (toolbar) clear of the system bars at its sides, and of the status bar too when
 * [includeTop]; the padding it had is kept under the insets.
 */
fun View.setupWithWindowInsets(includeTop: Boolean = true) =
    WindowInsetsHelper.applyPadding(this, true, includeTop, true, false)
