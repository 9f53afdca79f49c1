/*
 * Holds one camera for many users and feeds its frames to ZmfVideo. Each start/stop pair for an id
 * is counted through RefCountedManager and OrientationManager. A CameraController is built only
 * when acquire(id) returns true, and it is released when release(id) does. The controller reports
 * back through the listener methods. onFrame converts each frame to I420 in the supplied buffer
 * and passes it to ZmfVideo.onCapture. onCameraState uses hasError so that registered callbacks
 * hear of a failure once and of a later successful open once. No locking is shown around the
 * shared fields.
 */
package app.camera

import androidx.camera.core.CameraState
import app.camera2.CameraController
import app.group.OrientationManager
import app.group.RefCountedManager
import app.util2.LogUtil
import app.util2.RomDetector
import com.zenrimex.cyvabex.JTApp
import com.cyvabex.cloud.zmf.ZmfVideo
import java.nio.ByteBuffer
import java.util.ArrayList

object CameraManager : RefCountedManager(), CameraController.CameraListener {

    private const val TAG = "JTCameraManager"

    private var camera: CameraController? = null
    private var renderStarted = false
    private val callbacks = ArrayList<CameraCallback>()
    private var hasError = false // 摄像头打开失败后，再次打开成功，通知通过回调返回

    override fun onLog(message: String) {
        LogUtil.debug(TAG, message)
    }

    override fun onCameraState(cameraState: CameraState) {
        LogUtil.debug(TAG, "onCameraObserve.type:" + cameraState.type)
        // Resetting renderStarted makes the first frame after each open log its format again.
        if (cameraState.type == CameraState.Type.OPEN) { // 摄像头打开成功
            renderStarted = false
            // A normal open without an earlier error calls no callback. An error followed by OPEN
            // calls onCameraOpened exactly once.
            if (hasError) {
                hasError = false
                for (callback in callbacks) {
                    callback.onCameraOpened()
                }
            }
        } else if (cameraState.type == CameraState.Type.CLOSED) {
            // Clearing the flag on close means a later open is not treated as a recovery.
            hasError = false
        }
        // Checked after the type branch. For example, a CLOSED state that carries an error first
        // clears hasError, then sets it again and reports the error.
        cameraState.error?.let {
            LogUtil.error(TAG, "onCameraObserve.error:${it.code}, ${it.type}, ${it.cause?.message}")
            if (!hasError) { // 摄像头打开失败
                hasError = true
                for (callback in callbacks) {
                    callback.onCameraError(it.code)
                }
            }
        }
    }

    override fun onFrame(
        imgBuffer: ByteBuffer,
        format: Int,
        width: Int,
        height: Int,
        rowStride: Int,
        pixelStride: Int,
        dstSize: IntArray,
        i420Buffer: ByteBuffer,
        cameraFacing: Int,
        imageRotation: Int,
        cameraRotation: Int
    ) {
        // Logs only for the first frame since the last OPEN.
        if (!renderStarted) {
            renderStarted = true
            LogUtil.debug(
                TAG, "onRenderDidStart, format=" + format + ", width=" + width
                        + ", height=" + height + ", facing="
                        + (if (cameraFacing == 0) "front" else "back")
                        + ", imageRotation=" + imageRotation + ", cameraRotation=" + cameraRotation
            )
        }
        // Only a result of 0 forwards the frame; any other result drops it silently.
        val res = ZmfVideo.convertToI420(i420Buffer, format, imgBuffer, width, height, 0, rowStride, pixelStride, dstSize)
        if (res == 0) {
            // Facing 0 is passed as 1 and any other facing as 2.
            ZmfVideo.onCapture(
                "JTCamera@",
                if (cameraFacing == 0) 1 else 2,
                imageRotation,
                cameraRotation,
                dstSize,
                i420Buffer
            )
        }
    }

    fun addCallback(callback: CameraCallback) {
        // Duplicates are ignored, so each callback is notified once per event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: CameraCallback) {
        callbacks.remove(callback)
    }

    val cameraRotation: Int
        get() = camera?.getLensFacing() ?: -1

    fun setRelationRotation(relation: Int) {
        LogUtil.debug(TAG, "setRelationRotation:$relation")
        // Does nothing when no camera is running.
        camera?.setDisplayRotation(relation)
    }

    override fun isIdle(): Boolean {
        return super.isIdle()
    }

    fun setScreenRotation(rotation: Int) {
        LogUtil.debug(TAG, "setScreenRotation:$rotation")
        // For example, rotation 1 gives (360 - 90) % 360 = 270, rotation 0 gives 0 and rotation 3
        // gives 90.
        ZmfVideo.screenOrientation((360 - rotation * 90) % 360)
    }

    @JvmOverloads
    fun start(id: Int, requestId: Int = 0) {
        // OrientationManager is acquired on every call, whatever acquire returns, and stop
        // releases it the same way, so starts and stops must be paired per id.
        OrientationManager.getInstance().acquire(id)
        if (acquire(id)) {
            LogUtil.debug(TAG, "start")
            // Force-close mode is off only when the brand is exactly "motorola".
            val forceCloseMode = RomDetector.getBrand() != "motorola"
            camera = CameraController(JTApp.context, forceCloseMode)
            // The listener is set before start so the first states and frames reach this object.
            camera?.setListener(this)
            camera?.setDisplayRotation(OrientationManager.getInstance().orientation)
            camera?.start(requestId)
        }
    }

    /** The id of the session that the next camera start belongs to. */
    var sessionId = 0

    /** Starts the camera for id, asking for the requested lens or quality. */
    fun startCamera(id: Int, requestId: Int) = start(id, requestId)

    fun stop(id: Int): Boolean {
        OrientationManager.getInstance().release(id)
        // Returns true whether or not this call actually closed the camera.
        if (release(id)) {
            LogUtil.debug(TAG, "stop")
            camera?.release()
            camera = null
            // Clearing the flag lets the next camera's first error be reported.
            hasError = false
        }
        return true
    }

    fun release() {
        // Leaves the reference counts and the controller field as they are.
        camera?.switchCamera()
    }

    interface CameraCallback {
        fun onCameraOpened()
        fun onCameraError(error: Int)
    }
}
