package app.camera2

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * One reused direct buffer that camera frames are packed into as NV21 (format 13 for the media
 * engine): the Y rows without their padding, then V and U interleaved. The constructor from an
 * image takes the image's size and refuses anything but a three-plane YUV_420_888 image, which
 * sends CameraController to its fallback path. fill copies the next frame in, growing the buffer
 * when the frame is larger.
 */
class ImageBuffer(private val format: Int) {

    private var width = 0
    private var height = 0
    private var buffer: ByteBuffer = ByteBuffer.allocateDirect(0)

    constructor(image: Image) : this(13) {
        require(image.format == ImageFormat.YUV_420_888 && image.planes.size == 3) {
            "unsupported image format ${image.format}"
        }
        width = image.width
        height = image.height
    }

    fun format(): Int = format

    fun width(): Int = width

    fun height(): Int = height

    fun buffer(): ByteBuffer = buffer

    fun fill(image: Image) {
        width = image.width
        height = image.height
        val ySize = width * height
        val size = ySize + ySize / 2
        if (buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
        }
        val yPlane = image.planes[0]
        val y = yPlane.buffer
        for (row in 0 until height) {
            for (col in 0 until width) {
                buffer.put(row * width + col, y.get(row * yPlane.rowStride + col * yPlane.pixelStride))
            }
        }
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]
        var pos = ySize
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                buffer.put(pos++, vPlane.buffer.get(row * vPlane.rowStride + col * vPlane.pixelStride))
                buffer.put(pos++, uPlane.buffer.get(row * uPlane.rowStride + col * uPlane.pixelStride))
            }
        }
        buffer.position(0)
        buffer.limit(size)
    }
}
