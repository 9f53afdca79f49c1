package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps the view clear of the system bars (edge to edge): on each insets dispatch the chosen sides
 * get the bars' insets added to the padding the view had when this was applied. With [ime], the
 * bottom side follows the keyboard too while it is shown.
 */
fun View.applyDefaultPadding(
    left: Boolean = true,
    top: Boolean = true,
    right: Boolean = true,
    bottom: Boolean = true,
    ime: Boolean = true,
) {
    val start = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    var types = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
    if (ime) types = types or WindowInsetsCompat.Type.ime()
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(types)
        v.setPadding(
            start[0] + if (left) bars.left else 0,
            start[1] + if (top) bars.top else 0,
            start[2] + if (right) bars.right else 0,
            start[3] + if (bottom) bars.bottom else 0
        )
        insets
    }
    ViewCompat.requestApplyInsets(this)
}
