/*
 * Stands for a text item on the doodle, with its font size and color. renderText measures each
 * newline-separated line, then sizes one bitmap to the widest line and the sum of the line
 * heights. It then draws the lines top to bottom in two passes over the same list. create wraps a
 * bitmap and these values in an item.
 */
package doodle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import app.system.BitmapUtil

/**
 * Text doodle item.
 */
class TextDoodle(val text: String, val fontSize: Float, val color: Int, itemId: Int, bitmap: Bitmap, size: Int, baseCorners: FloatArray? = null, center: PointF? = null, matrix: Matrix? = null)
    : DoodleItem(itemId, bitmap, size, baseCorners, center, matrix) {

    companion object Factory {
        /** The companion under the name that the Java callers read. */
        @JvmField val factory: Factory = this

        fun renderText(text: String, fontSize: Float, color: Int): Bitmap {
            val textPen = Paint()
            textPen.textSize = fontSize
            textPen.color = color

            // The measuring and drawing loops both walk these lines in order, so lineRects[i]
            // always belongs to lines[i].
            val lines = text.split("\n")
            val lineRects = ArrayList<Rect>()
            for (line in lines) {
                val lineBound = Rect()
                textPen.getTextBounds(line, 0, line.length, lineBound)
                // A blank line would measure near zero height, so it borrows the previous line's
                // bounds to keep its vertical space. A blank first line keeps its own bounds.
                if (line.isBlank() && lineRects.isNotEmpty()) {   // blank line
                    lineBound.set(lineRects.last())
                }
                lineRects.add(lineBound)    // save line
            }

            // get preview bitmap size
            var textWidth = 0
            var textHeight = 0
            for (lineBound: Rect in lineRects) {
                // left plus width gives the right edge measured from x = 0. If that is not
                // positive, the plain width is used instead.
                var tmpTextWidth = lineBound.left + lineBound.width()
                if (tmpTextWidth <= 0) {
                    tmpTextWidth = lineBound.width()
                }
                // With bounds top = -30 and bottom = 8, height is 38 and this gives 46. The
                // drawing loop advances y by the same amount.
                var tmpTextHeight = lineBound.bottom + lineBound.height()
                if (tmpTextHeight <= 0) {
                    tmpTextHeight = lineBound.height()
                }
                if (textWidth < tmpTextWidth) {
                    textWidth = tmpTextWidth
                }
                textHeight += tmpTextHeight
            }

            // Lines are drawn from x = 0, so the widest right edge sets the bitmap width.
            val textBitmap = BitmapUtil.createArgbBitmap(textWidth, textHeight)
            val textCanvas = Canvas(textBitmap)
            var index = 0
            var y = 0f
            for (line in lines) {
                val lineBound: Rect = lineRects[index++]
                // height minus bottom equals -top, which puts the glyph top at y. For top = -30,
                // the baseline is at y + 30.
                textCanvas.drawText(line, 0f, y + lineBound.height() - lineBound.bottom, textPen)
                // Repeats the measuring loop's height rule, including its fallback, so the drawn
                // lines fill exactly the textHeight that was summed.
                y += (lineBound.bottom + lineBound.height()).let { if (it <= 0) lineBound.height() else it }
            }
            return textBitmap
        }

        /**
         * Sets only the text fields and the DoodleItem basics; placement arguments default to
         * null.
         */
        fun create(text: String, fontSize: Float, color: Int, itemId: Int, bitmap: Bitmap, size: Int): TextDoodle {
            return TextDoodle(text, fontSize, color, itemId, bitmap, size)
        }
    }
}
