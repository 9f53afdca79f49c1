package popup

import android.content.Context
import android.view.Gravity
import android.view.View
import com.zyyoona7.popup.BasePopup

/**
 * A popup list opened where the user touched: at the touch point, or above it and to its left when
 * it would otherwise run off the screen. Its height is held to the maximum height when one is set.
 */
class DropdownPopup private constructor(context: Context) : BasePopup<DropdownPopup>() {

    private var maxHeight = 0

    init {
        initPopup(context)
    }

    fun setMaxHeight(maxHeight: Int): DropdownPopup {
        this.maxHeight = maxHeight
        return this
    }

    /**
     * Shows the popup at a touch on the anchor: x and y in the anchor, rawX and rawY on the
     * screen.
     */
    fun showAtAnchor(anchor: View, x: Float, y: Float, rawX: Float, rawY: Float): DropdownPopup {
        val window = popupWindow()
        val size = measureContent()
        val screen = anchor.resources.displayMetrics
        var left = rawX.toInt()
        var top = rawY.toInt()
        if (left + size[0] > screen.widthPixels) left -= size[0]
        if (top + size[1] > screen.heightPixels) top -= size[1]
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, left.coerceAtLeast(0), top.coerceAtLeast(0))
        return this
    }

    /** Shows the popup below the anchor, moved by the offsets, in the given size when set. */
    fun showAtAnchorOffset(anchor: View, xOffset: Int, yOffset: Int, width: Int, height: Int): DropdownPopup {
        val window = popupWindow()
        measureContent()
        if (width > 0) window.width = width
        if (height > 0) window.height = height
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.showAsDropDown(anchor, xOffset, yOffset, Gravity.NO_GRAVITY)
        return this
    }

    /** Measures the content, holds the window's height to maxHeight, and gives the window's size. */
    private fun measureContent(): IntArray {
        val window = popupWindow()
        val content = contentView() ?: return intArrayOf(0, 0)
        val heightSpec = if (maxHeight > 0) {
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightSpec)
        val height = content.measuredHeight
        if (maxHeight > 0 && height >= maxHeight) window.height = maxHeight
        return intArrayOf(content.measuredWidth, if (maxHeight > 0) minOf(height, maxHeight) else height)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): DropdownPopup = DropdownPopup(context)
    }
}
