package helper

import android.content.res.ColorStateList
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
}
