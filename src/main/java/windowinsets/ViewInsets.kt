package windowinsets

import android.view.View
import androidx.core.graphics.Insets
import recyclerview.insets.WindowInsetsHelper
import recyclerview.insets.getInsets2

/** View forms of the system-bar insets helpers (see WindowInsetsHelper). */
fun View.getInsetsOf(): Insets = getInsets2()

fun View.setInsetsListener(callback: (View, Insets) -> Unit) =
    WindowInsetsHelper.setInsetsListener(this) { view, insets -> callback(view, insets) }
