/*
 * Stands for an image item on the doodle, keeping a name next to the DoodleItem state. The
 * companion fetches the bitmap for a resource id and builds items around it.
 */
package doodle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF

/**
 * Image doodle item.
 */
class ImageDoodle(val name: String, itemId: Int, bitmap: Bitmap, size: Int, baseCorners: FloatArray? = null, center: PointF? = null, matrix: Matrix? = null)
    : DoodleItem(itemId, bitmap, size, baseCorners, center, matrix) {

    companion object Factory {
        /** The companion under the name that the Java callers read. */
        @JvmField val factory: Factory = this

        /**
         * Unlike the emoji loader, this returns a non-null bitmap, taken from the shared
         * DoodleResources instance by resource id.
         */
        fun loadImageBitmap(context: Context, resId: Int): Bitmap {
            val resources = DoodleResources.getInstance()
            return resources.getCacheBitmap(context, resId)
        }

        /**
         * Only the four given values are set, so baseCorners, center and matrix start as null.
         */
        fun create(name: String, itemId: Int, bitmap: Bitmap, size: Int): ImageDoodle {
            return ImageDoodle(name, itemId, bitmap, size)
        }
    }
}
