/*
 * Stands for an emoji item on the doodle, keeping its unicode text next to the state held by
 * DoodleItem. The companion loads the emoji bitmap and builds items from it.
 */
package doodle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF

/**
 * Emoji doodle item.
 */
class EmojiDoodle(val text: String, itemId: Int, bitmap: Bitmap, size: Int, baseCorners: FloatArray? = null, center: PointF? = null, matrix: Matrix? = null)
    : DoodleItem(itemId, bitmap, size, baseCorners, center, matrix) {

    companion object Factory {
        /** The companion under the name that the Java callers read. */
        @JvmField val factory: Factory = this

        /**
         * Passes the unicode straight to the shared DoodleResources instance and returns its
         * bitmap, which may be null.
         */
        fun loadEmojiBitmap(context: Context, unicode: String): Bitmap? {
            return DoodleResources.getInstance().acquireTextBitmap(context, unicode)
        }

        /**
         * Leaves baseCorners, center and matrix at their null defaults.
         */
        fun create(unicode: String, itemId: Int, bitmap: Bitmap, size: Int): EmojiDoodle {
            return EmojiDoodle(unicode, itemId, bitmap, size)
        }
    }
}
