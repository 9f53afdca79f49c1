package recyclerview.insets

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

private val SYSTEM_BARS = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

/** The system bars' current insets on this view; none before the view is attached. */
fun View.getInsets2(): Insets =
    ViewCompat.getRootWindowInsets(this)?.getInsets(SYSTEM_BARS) ?: Insets.NONE

/** [WindowInsetsHelper.applyPadding] with named sides, all of them by default. */
fun View.applyPaddingDefaults(left: Boolean = true, top: Boolean = true, right: Boolean = true, bottom: Boolean = true) =
    WindowInsetsHelper.applyPadding(this, left, top, right, bottom, false)

/**
 * Keeps views clear of the status and navigation bars (edge to edge): on each insets dispatch the
 * chosen sides get the bars' insets added to the padding or margin that the view had when the
 * helper was applied, so repeated dispatches never add up. With consume, the insets stop at
 * this view.
 */
object WindowInsetsHelper {

    fun interface InsetsCallback {
        fun onInsets(view: View, insets: Insets)
    }

    fun interface LayoutAction {
        fun run(view: View)
    }

    @JvmStatic
    @JvmOverloads
    fun applyPadding(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, consume: Boolean = false) {
        val start = intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        listen(view, consume) { v, bars ->
            v.setPadding(
                start[0] + if (left) bars.left else 0,
                start[1] + if (top) bars.top else 0,
                start[2] + if (right) bars.right else 0,
                start[3] + if (bottom) bars.bottom else 0
            )
        }
    }

    @JvmStatic
    fun applyPaddingDefaults(view: View, left: Boolean = true, top: Boolean = true, right: Boolean = true, bottom: Boolean = true) =
        view.applyPaddingDefaults(left, top, right, bottom)

    /** Only the top and bottom sides. */
    @JvmStatic
    fun applyPadding(view: View, top: Boolean, bottom: Boolean) = applyPadding(view, false, top, false, bottom)

    @JvmStatic
    fun applyVerticalPadding(view: View, top: Boolean, bottom: Boolean) = applyPadding(view, false, top, false, bottom)

    @JvmStatic
    fun fitInsets(view: View, top: Boolean, bottom: Boolean) = applyPadding(view, false, top, false, bottom)

    @JvmStatic
    fun fitInsetsSides(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, consume: Boolean) =
        applyPadding(view, left, top, right, bottom, consume)

    @JvmStatic
    fun setInsetsListener(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, consume: Boolean) =
        applyPadding(view, left, top, right, bottom, consume)

    @JvmStatic
    fun addTopPaddingForStatusBar(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) =
        applyPadding(view, left, top, right, bottom)

    @JvmStatic
    fun addBottomPaddingForDefaultNav(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, consume: Boolean) =
        applyPadding(view, left, top, right, bottom, consume)

    /** The same for the top and bottom margins of a view inside a margin-aware parent. */
    @JvmStatic
    fun applyMargin(view: View, top: Boolean, bottom: Boolean) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val startTop = params.topMargin
        val startBottom = params.bottomMargin
        listen(view, false) { v, bars ->
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.topMargin = startTop + if (top) bars.top else 0
            p.bottomMargin = startBottom + if (bottom) bars.bottom else 0
            v.layoutParams = p
        }
    }

    /** Hands each dispatch's system bar insets to the callback, which places the views itself. */
    @JvmStatic
    fun setInsetsListener(view: View, callback: InsetsCallback) = listen(view, false) { v, bars -> callback.onInsets(v, bars) }

    @JvmStatic
    fun doOnApplyWindowInsets(view: View, callback: InsetsCallback) = setInsetsListener(view, callback)

    @JvmStatic
    fun getSystemBarInsets(view: View): Insets = view.getInsets2()

    @JvmStatic
    fun getInsets(view: View): Insets = view.getInsets2()

    /** Runs once, at the view's next layout. */
    @JvmStatic
    fun doOnGlobalLayout(view: View, action: LayoutAction) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action.run(view)
            }
        })
    }

    private fun listen(view: View, consume: Boolean, apply: (View, Insets) -> Unit) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            apply(v, insets.getInsets(SYSTEM_BARS))
            if (consume) WindowInsetsCompat.CONSUMED else insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
