/*
 * Runs a CameraX image-analysis stream on its own lifecycle and hands each frame to a listener,
 * along with a format code, a centred crop window, rotations and a reusable output buffer. start
 * moves the lifecycle to STARTED and launches bindCamera. bindCamera picks a lens, has
 * filterResolutions choose a single size, and installs analyzeImage on a single-thread executor.
 * That executor owns the per-frame state: the crop size, the lazily grown buffers and the sticky
 * fallback flag. A camera OPEN event resets the crop size by posting to the same executor.
 * switchCamera rebinds to the other lens, and release shuts down the executor and destroys the
 * lifecycle.
 */
package app.camera2

import android.content.Context
import android.util.Size
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.await
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.google.android.cameraview.AspectRatio
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors

/**
 * rgbaOutput chooses between RGBA_8888 and YUV_420_888 analysis output, and so which branch
 * analyzeImage takes for every frame.
 */
class CameraController(
    private val context: Context,
    private val rgbaOutput: Boolean
) {

    companion object {
        private val SIZE_VGA = Size(640, 480)
        /**
         * Full HD caps the sizes filterResolutions accepts, and HD is the smallest size it
         * prefers.
         */
        private val SIZE_HD = Size(1280, 720)
        private val SIZE_FULL_HD = Size(1920, 1080)
    }

    /**
     * Set by bindCamera and null until the first bind finishes; getLensFacing reports -1 while it
     * is null.
     */
    private var camera: Camera? = null
    private val lifecycleHolder = LifecycleHolder()
    /**
     * Runs every analyzeImage call and the targetSize reset posted on OPEN one after another, so
     * the crop and buffer fields are changed from one thread only.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    /**
     * Crop width and height, where 0 means unset; the array itself goes to onFrame as cropSize.
     */
    private val targetSize = IntArray(2)
    private var imageBuffer: ImageBuffer? = null
    /**
     * Direct, native-order output buffer of width*height*3/2 bytes that is replaced only when a
     * larger one is needed.
     */
    private var yuvBuffer: ByteBuffer? = null
    /**
     * Once true it stays true, and later non-RGBA frames are copied through YuvConverter.toNv21
     * into fallbackBuffer.
     */
    private var useFallback: Boolean = false
    private var fallbackBuffer: ByteBuffer? = null
    private var displayRotation = 0
    private var listener: CameraListener? = null

    /**
     * The lazy registry enters CREATED on first access, so ON_CREATE is sent once, before any
     * start, stop or destroy event.
     */
    private class LifecycleHolder : LifecycleOwner {
        override val lifecycle: Lifecycle
            get() {
                return lifecycleRegistry
            }

        private val lifecycleRegistry: LifecycleRegistry by lazy {
            LifecycleRegistry(this).apply {
                handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            }
        }

        fun destroy() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }

        fun start() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun stop() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }

    /**
     * onLog and onFrame are called from the analysis executor thread.
     */
    interface CameraListener {
        fun onLog(message: String)
        fun onCameraState(state: CameraState)
        fun onFrame(
            imageData: ByteBuffer,
            imageFormat: Int,
            imageWidth: Int,
            imageHeight: Int,
            cropX: Int,
            cropY: Int,
            cropSize: IntArray,
            outputBuffer: ByteBuffer,
            lensFacing: Int,
            sensorRotation: Int,
            outputRotation: Int,
        )
    }

    /**
     * Keeps sizes up to 1920x1080 whose width and height are both multiples of 8, so 1280x720
     * passes and 1366x768 is dropped because 1366 and 7 is 6. It prefers the 16:9 group over the
     * 4:3 group and returns exactly one size.
     */
    private fun filterResolutions(
        resolutions: List<android.util.Size>,
        relativeRotation: Int
    ): List<android.util.Size> {
        val sizeSet = SizeSet()
        for (resolution in resolutions) {
            if (resolution.width <= SIZE_FULL_HD.width
                && resolution.height <= SIZE_FULL_HD.height
                && (resolution.width and 0x7) == 0
                && (resolution.height and 0x7) == 0
            ) {
                sizeSet.add(com.google.android.cameraview.Size(resolution.width, resolution.height))
            }
        }

        val optimalSet =
            sizeSet.sizesFor(AspectRatio.of(16, 9))
                ?: sizeSet.sizesFor(AspectRatio.of(4, 3))
        // Takes the first entry whose width and height reach at least 1280 and 720, or else the last
        // entry of the group.
        val optimalSize = optimalSet!!
            .firstOrNull {
                (it.width >= SIZE_HD.width && it.height >= SIZE_HD.height)
            } ?: optimalSet.last()

        listener?.onLog("optimalSize=$optimalSize")

        return listOf(Size(optimalSize.getWidth(), optimalSize.getHeight()))
    }

    /**
     * image.use closes the proxy on every exit, including the early returns that drop a frame.
     */
    private fun analyzeImage(cameraSelector: CameraSelector, image: ImageProxy) {
        image.use {
            val img = image.image ?: return
            // sensorRotation is relative to the current displayRotation, while outputRotation is
            // the sensor orientation on its own.
            val sensorRotation = camera!!.cameraInfo.getSensorRotationDegrees(displayRotation)
            val outputRotation = camera!!.cameraInfo.sensorRotationDegrees

            var imageFormat: Int
            var imageWidth = img.width
            var imageHeight = img.height

            val imageData: ByteBuffer
            try {
                if (rgbaOutput) {
                    // The RGBA path passes plane 0's buffer straight through without copying.
                    val plane = img.planes[0]
                    imageData = plane.buffer
                    imageFormat = 4
                } else if (useFallback) {
                    imageFormat = 13
                    val tmp = YuvConverter.toNv21(img)
                    // A missing buffer counts as capacity -1, so the first fallback frame always
                    // allocates.
                    if (tmp.size > (fallbackBuffer?.capacity() ?: -1)) {
                        fallbackBuffer = ByteBuffer.allocateDirect(tmp.size)
                            .order(ByteOrder.nativeOrder())
                    }
                    fallbackBuffer!!.position(0)
                    fallbackBuffer!!.put(tmp)
                    imageData = fallbackBuffer!!
                } else {
                    // On the first YUV frame imageBuffer is built; later frames only refill it.
                    if (imageBuffer != null) {
                        imageBuffer!!.fill(img)
                    } else {
                        try {
                            // Devices reporting this system feature are logged as ChromeOS and get
                            // an ImageBuffer built from a format code instead of from the frame.
                            imageBuffer = if (context.packageManager.hasSystemFeature("org.chromium.arc.device_management")) {
                                listener?.onLog("determined to be ChromeOS")
                                ImageBuffer(13)
                            } else {
                                ImageBuffer(img)
                            }
                        } catch (e: Throwable) {
                            listener?.onLog("fallback:${e.message}")
                            useFallback = true
                            return
                        }
                        imageBuffer!!.fill(img)
                        // A filled buffer whose width or height is not a multiple of 8 also
                        // switches to fallback, and this frame is dropped.
                        if ((imageBuffer!!.width() and 0x7) != 0
                            || (imageBuffer!!.height() and 0x7) != 0
                        ) {
                            listener?.onLog("fallback:image size not match")
                            useFallback = true
                            return
                        }
                    }
                    imageFormat = imageBuffer!!.format()
                    imageWidth = imageBuffer!!.width()
                    imageHeight = imageBuffer!!.height()
                    imageData = imageBuffer!!.buffer()
                }

                // For 1280x720 this gives 1,382,400 bytes.
                val yuvBufferLen = imageWidth * imageHeight * 3 / 2
                if (yuvBufferLen > (yuvBuffer?.capacity() ?: -1)) {
                    yuvBuffer= ByteBuffer.allocateDirect(yuvBufferLen)
                        .order(ByteOrder.nativeOrder())
                }
            } catch (e: Throwable) {
                // Errors here skip the frame but leave the mode unchanged.
                listener?.onLog("skip frame:${e.message}")
                return
            }

            // After a reset the first frame sets the crop to its full size, and afterwards the
            // crop only shrinks if frames get smaller.
            if (targetSize[0] == 0 || targetSize[0] > imageWidth) {
                targetSize[0] = imageWidth
            }

            if (targetSize[1] == 0 || targetSize[1] > imageHeight) {
                targetSize[1] = imageHeight
            }

            // The crop is centred and its start rounded down to a multiple of 8; width 1280 with
            // target 1000 gives 280 shr 1 = 140, then 136.
            var cropStartX = ((imageWidth - targetSize[0]) shr 1) and 7.inv()
            val cropStartY = ((imageHeight - targetSize[1]) shr 1) and 7.inv()

            if (rgbaOutput) {
                // Take care of row padding
                val plane = img.planes[0]
                val pixelStride: Int = plane.pixelStride
                val rowStride: Int = plane.rowStride
                // When rows are padded, the padded width is reported and the crop starts at x 0;
                // for example rowStride 4352 with pixelStride 4 gives width 1088.
                if (imageWidth != (rowStride / pixelStride)) {
                    cropStartX = 0
                    imageWidth = rowStride / pixelStride
                }
            }

            // The lens argument is 0 only for the default front selector, else 1, matching
            // CameraX's LENS_FACING_FRONT and LENS_FACING_BACK values.
            listener?.onFrame(
                imageData,
                imageFormat,
                imageWidth,
                imageHeight,
                cropStartX,
                cropStartY,
                targetSize,
                yuvBuffer!!,
                if (cameraSelector != CameraSelector.DEFAULT_FRONT_CAMERA) 1 else 0,
                sensorRotation,
                outputRotation
            )
        }
    }

    /**
     * Tries front then back, or back then front when the preference is LENS_FACING_BACK; any other
     * value means front first, and it returns null after logging if neither exists.
     */
    private fun findAvailableCamera(processCameraProvider: ProcessCameraProvider, cameraPreference: Int): CameraSelector? {
        val availableCameras = arrayOf(
            CameraSelector.DEFAULT_FRONT_CAMERA,
            CameraSelector.DEFAULT_BACK_CAMERA
        )
        if (cameraPreference == CameraSelector.LENS_FACING_BACK) {
            availableCameras.reverse()
        }
        for (i in availableCameras.indices) {
            val selector = availableCameras[i]
            if (processCameraProvider.hasCamera(selector)) {
                return selector
            }
        }
        listener?.onLog("no available camera")
        return null
    }

    /**
     * Returns without binding when no camera is found; the analyzer captures the chosen selector
     * so frames report this binding's lens.
     */
    private suspend fun bindCamera(cameraPreference: Int) {
        val processCameraProvider = ProcessCameraProvider.getInstance(context).await()
        val cameraSelector = findAvailableCamera(processCameraProvider, cameraPreference) ?: return
        val imageAnalysis = ImageAnalysis.Builder()
            .setResolutionSelector(
                ResolutionSelector.Builder()
                    .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                    .setResolutionFilter { items: List<android.util.Size>, relativeRotation: Int ->
                        filterResolutions(items, relativeRotation)
                    }
                    .build()
            )
            .setOutputImageFormat(if (rgbaOutput) ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888 else ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
            .build()
        imageAnalysis.setAnalyzer(analysisExecutor) { image ->
            analyzeImage(cameraSelector, image)
        }
        // Unbinding everything and removing the old camera's state observer first keeps a rebind
        // from leaving two observers forwarding states.
        processCameraProvider.unbindAll()
        camera?.let {
            removeCameraStateObservers(it.cameraInfo)
        }
        // The use case runs only while lifecycleHolder is STARTED.
        camera = processCameraProvider.bindToLifecycle(lifecycleHolder, cameraSelector, imageAnalysis)
        observeCameraState(camera!!.cameraInfo)
    }

    private fun observeCameraState(cameraInfo: CameraInfo) {
        // On OPEN the crop reset is queued on the analysis executor, so it happens in order with
        // frames and the next frame sets a fresh crop size; every state is then forwarded to the
        // listener.
        cameraInfo.cameraState.observe(lifecycleHolder) { cameraState ->
            when (cameraState.type) {
                CameraState.Type.OPEN -> {
                    analysisExecutor.execute {
                        targetSize[0] = 0
                        targetSize[1] = 0
                    }
                }

                else -> {
                }
            }
            listener?.onCameraState(cameraState)
        }
    }

    private fun removeCameraStateObservers(cameraInfo: CameraInfo) {
        cameraInfo.cameraState.removeObservers(lifecycleHolder)
    }

    /**
     * The executor is shut down first so no new frames are taken, then the lifecycle moves through
     * STOPPED to DESTROYED, which releases the lifecycle-bound camera and state observers.
     */
    fun release() {
        analysisExecutor.shutdown()
        lifecycleHolder.stop()
        lifecycleHolder.destroy()
    }

    fun getLensFacing(): Int {
        return camera?.cameraInfo?.lensFacing ?: -1
    }

    fun setListener(listener: CameraListener) {
        this.listener  = listener
    }

    /**
     * Read by each frame as the argument to getSensorRotationDegrees, which takes a Surface
     * rotation constant.
     */
    fun setDisplayRotation(displayRotation: Int) {
        this.displayRotation  = displayRotation
    }

    /**
     * The lifecycle is started before launching so the bound use case becomes active and
     * lifecycleScope can run the bind.
     */
    fun start(cameraPreference: Int) {
        lifecycleHolder.start()
        lifecycleHolder.lifecycleScope.launch {
            bindCamera(cameraPreference)
        }
    }

    fun switchCamera() {
        lifecycleHolder.lifecycleScope.launch {
            val lensFacing = getLensFacing()
            // -1 means no camera has been bound yet.
            if (lensFacing == -1) return@launch

            val processCameraProvider = ProcessCameraProvider.getInstance(context).await()
            // Prefer the lens opposite to the current one.
            val cameraSelector =
                findAvailableCamera(processCameraProvider, if (lensFacing != 0) 0 else 1)
            if (cameraSelector == null) return@launch

            val newLensFacing = if (cameraSelector ==
                CameraSelector.DEFAULT_FRONT_CAMERA
            ) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }
            // If the preferred search still returns the current lens, only that lens exists and no
            // rebind happens.
            if (newLensFacing == lensFacing) return@launch

            bindCamera(newLensFacing)
        }
    }
}
