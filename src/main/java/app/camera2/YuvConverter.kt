package app.camera2

import android.media.Image
import java.nio.ReadOnlyBufferException
import kotlin.experimental.inv

abstract class YuvConverter {
    companion object {
        /**
         * Converts image buffers to nv21 format but may throw an exception if
         * the image buffer is read-only.
         */
        fun toNv21(imgYuv: Image): ByteArray {
            // NV21 holds the full Y plane followed by interleaved V and U samples at quarter
            // resolution. For example, 640x480 needs 307200 + 2 * 76800 = 460800 bytes.
            val width = imgYuv.width
            val height = imgYuv.height
            val ySize = width * height
            val uvSize = width * height / 4

            // out buffer
            val nv21 = ByteArray(ySize + uvSize * 2)

            var rowStride: Int
            var pos = 0
            val yBuffer = imgYuv.planes[0].buffer
            val uBuffer = imgYuv.planes[1].buffer
            val vBuffer = imgYuv.planes[2].buffer
            rowStride = imgYuv.planes[0].rowStride
            val pixelStride: Int = imgYuv.planes[0].pixelStride
            if (rowStride == width) { // likely
                yBuffer.get(nv21, 0, ySize)
                pos += ySize
            } else {
                // Starting one stride before zero makes the first addition land on row 0. Each row
                // copies only width bytes and skips the padding.
                var yBufferPos = -rowStride // not an actual position
                while (pos < ySize) {
                    yBufferPos += rowStride
                    yBuffer.position(yBufferPos)
                    yBuffer.get(nv21, pos, width)
                    pos += width
                }
            }
            rowStride = imgYuv.planes[2].rowStride
            var pixelStrideUV: Int = imgYuv.planes[2].pixelStride
            var rowStrideUV: Int = imgYuv.planes[1].rowStride
            val uPixelStride: Int = imgYuv.planes[1].pixelStride
            if (pixelStrideUV == 2 &&
                rowStride == width && uBuffer[0] == vBuffer[1]
            ) {
                // maybe V an U planes overlap as per NV21, which means vBuffer[1] is alias of uBuffer[0]
                val savePixel: Byte = vBuffer[1]
                try {
                    // Writing an inverted byte into V and then reading U reveals whether the two
                    // buffers share memory. If they do, V already holds NV21 interleaving, and the
                    // original byte is restored before copying.
                    vBuffer.put(1, savePixel.inv())
                    @Suppress("ReplaceGetOrSet", "ReplacePutWithAssignment")
                    if (uBuffer.get(0).equals(savePixel.inv())
                    ) {
                        vBuffer.put(1, savePixel)
                        vBuffer.position(0)
                        uBuffer.position(0)
                        vBuffer.get(nv21, ySize, 1) // copy first byte all at once
                        uBuffer.get(nv21, ySize + 1, uBuffer.remaining())
                        return nv21 // shortcut
                    }
                } catch (ex: ReadOnlyBufferException) {
                    // unfortunately, we cannot check if vBuffer and uBuffer overlap
                }

                // unfortunately, the check failed. We must save U and V pixel by pixel
                vBuffer.put(1, savePixel)
            }

            // Interleaves V then U sample by sample, reading both planes with plane 2's strides.
            for (row in 0 until height / 2) {
                for (col in 0 until width / 2) {
                    val vuPos = col * pixelStrideUV + row * rowStride
                    nv21[pos++] = vBuffer[vuPos]
                    nv21[pos++] = uBuffer[vuPos]
                }
            }
            return nv21
        }
    }
}
