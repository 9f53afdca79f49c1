package app.util2

import android.content.Context

/** An avatar is cropped square, as wide as the screen's content. */
object AvatarCropSize {
    @JvmStatic
    fun of(context: Context): Int = ViewUtils.getScreenContentWidth(context)
}
