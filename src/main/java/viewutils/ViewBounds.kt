package viewutils

import android.graphics.Rect
import android.view.View

/** Where a view lies in its parent. */
object ViewBounds {

    /** The view's hit rectangle in its parent's coordinates (its frame moved by its transform). */
    @JvmStatic
    fun getBounds(view: View): Rect {
        val rect = Rect()
        view.getHitRect(rect)
        return rect
    }
}
