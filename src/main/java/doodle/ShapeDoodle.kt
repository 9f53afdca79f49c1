/*
 * Stands for a shape item (rectangle, oval or arrow) on the doodle, keeping its geometry and color
 * next to the DoodleItem state. The companion's renderShape draws the shape into a new ARGB bitmap
 * sized from ArrowGeometry's measurements. A caller can pass that bitmap to create, along with the
 * same shape values. The two calls share no state, so they can run in either order.
 */
package doodle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import app.call.ladder.ArrowGeometry
import app.call.ladder.PaintFactory
import app.system.BitmapUtil

/**
 * Shape doodle item.
 */
class ShapeDoodle(val shape: String, val posX: Float, val posY: Float, val width: Float, val height: Float, val cornerRadius: Float, val color: Int, itemId: Int, bitmap: Bitmap, size: Int, baseCorners: FloatArray? = null, center: PointF? = null, matrix: Matrix? = null)
    : DoodleItem(itemId, bitmap, size, baseCorners, center, matrix) {

    companion object Factory {
        /** The companion under the name that the Java callers read. */
        @JvmField val factory: Factory = this

        /**
         * Each branch follows the same steps. It configures a Paint with the given thickness and
         * color and fills a bounds object or Path from ArrowGeometry. It then creates a bitmap
         * whose width and height come from the matching measure call's elements 0 and 1, and draws
         * onto it.
         */
        fun renderShape(
            shape: String
            , x: Float, y: Float, width: Float, height: Float
            , lineThickness: Float, color: Int): Bitmap {
            val shapePen: Paint?
            val shapePath: Path
            val shapeBitmap: Bitmap?
            val shapeCanvas: Canvas
            // Only the exact strings "rectangle" and "oval" are matched. Any other value,
            // including an empty or misspelled name, is drawn as an arrow.
            when (shape) {
                "rectangle" -> {
                    shapePen = PaintFactory.create(2)
                    shapePen.strokeWidth = lineThickness
                    shapePen.color = color
                    val rectInfo = Rect()
                    // Integer bounds go into a Rect here, while the oval branch uses a float RectF
                    // with the matching fill and measure pair.
                    ArrowGeometry.fillIntBounds(x, y, width, height, lineThickness, rectInfo)
                    val bitmapSize = ArrowGeometry.measureIntBounds(x, y, width, height, lineThickness)
                    // The measured size must cover the filled bounds plus the stroke, or the
                    // stroke is clipped at the bitmap edge.
                    shapeBitmap = BitmapUtil.createArgbBitmap(bitmapSize[0], bitmapSize[1])
                    shapeCanvas = Canvas(shapeBitmap)
                    shapeCanvas.drawRect(rectInfo, shapePen)
                }
                "oval" -> {
                    shapePen = PaintFactory.create(2)
                    shapePen.strokeWidth = lineThickness
                    shapePen.color = color
                    val ovalInfo = RectF()
                    ArrowGeometry.fillRectBounds(x, y, width, height, lineThickness, ovalInfo)
                    val ovalBitmapSize = ArrowGeometry.measureRectBounds(x, y, width, height, lineThickness)
                    shapeBitmap = BitmapUtil.createArgbBitmap(ovalBitmapSize[0], ovalBitmapSize[1])
                    shapeCanvas = Canvas(shapeBitmap)
                    shapeCanvas.drawOval(ovalInfo, shapePen)
                }
                else -> {
                    // The arrow uses a different PaintFactory argument from the rectangle and
                    // oval, and it is drawn as a Path.
                    shapePen = PaintFactory.create(3)
                    shapePen.strokeWidth = lineThickness
                    shapePen.color = color
                    shapePath = Path()
                    ArrowGeometry.buildArrowPath(x, y, width, height, lineThickness, shapePath)
                    val arrowBitmapSize = ArrowGeometry.measureArrow(x, y, width, height, lineThickness)
                    shapeBitmap = BitmapUtil.createArgbBitmap(arrowBitmapSize[0], arrowBitmapSize[1])
                    shapeCanvas = Canvas(shapeBitmap)
                    shapeCanvas.drawPath(shapePath, shapePen)
                }
            }
            // Every branch assigns shapeBitmap, so the value returned is always the bitmap created
            // in that branch.
            return shapeBitmap
        }

        /**
         * Copies the given geometry into the item and leaves baseCorners, center and matrix null.
         */
        fun create(
            shape: String,
            posX: Float,posY: Float, width: Float, height: Float, cornerRadius: Float, color: Int, itemId: Int, bitmap: Bitmap, size: Int): ShapeDoodle {
            return ShapeDoodle(shape, posX, posY, width, height, cornerRadius, color, itemId, bitmap, size)
        }
    }
}
