package helper

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

/**
 * View helpers that the new-chat screens call.
 */
object ViewUtils {

    /** Tints the image view's drawable with one colour. */
    @JvmStatic
    fun setTint(view: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    /** Tints an action button, an image view, with one colour. */
    @JvmStatic
    fun applyColor(view: View, color: Int) = setTint(view as ImageView, color)
}
