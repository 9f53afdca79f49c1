package com.zenrimex.cyvabex.ui.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.camera.view.video.AudioConfig
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.util2.LogUtil
import com.cyvabex.R
import com.zenrimex.cyvabex.base.BaseActivityKt
import databinding.ActivityCameraBinding
import kotlinx.coroutines.launch
import java.io.File

/**
 * The in-app camera: a tap takes a picture, and where videos are allowed a long press records one.
 * With a preview the capture is shown first and returned on confirm (retake throws it away);
 * without one it is returned at once. Result 101 carries a picture and 102 a video: "taken_path",
 * "media_width", "media_height" and "media_type" (1 picture, 3 video), with "arg_from_path".
 */
class JTCameraActivity : BaseActivityKt<ActivityCameraBinding>(), CaptureListener {

    /** 1 pictures only; 3 (bit 2 set) pictures or videos. */
    private val itemType by lazy { intent.getIntExtra(EXTRA_ITEM_TYPE, 1) }
    private val showPreview by lazy { intent.getBooleanExtra(EXTRA_SHOW_PREVIEW, true) }
    private var frontCamera = false

    private lateinit var cameraController: LifecycleCameraController
    private lateinit var cameraLayout: JTCameraLayout
    private lateinit var controlView: JTCaptureControlView

    private var recording: Recording? = null
    private var recordingFile: File? = null
    private var recordingCancelled = false

    private val videoAllowed get() = itemType and 2 != 0

    override fun getLayoutId(): Int = R.layout.activity_camera

    override fun getTrackFrom(): String = "camera"

    override fun getLogTag(): String = "JTCameraActivity"

    override fun onThemeReady(savedInstanceState: Bundle?) {
        super.onThemeReady(savedInstanceState)
        frontCamera = savedInstanceState?.getBoolean(EXTRA_FRONT_CAMERA)
            ?: intent.getBooleanExtra(EXTRA_FRONT_CAMERA, false)

        val previewView = findViewById<PreviewView>(R.id.camera_preview)
        cameraLayout = findViewById(R.id.camera_layout)
        controlView = findViewById(R.id.capture_control)
        cameraLayout.previewView = previewView
        cameraLayout.captureControlView = controlView

        cameraController = LifecycleCameraController(this).apply {
            cameraSelector = selectorFor(frontCamera)
            setEnabledUseCases(if (videoAllowed) CameraController.IMAGE_CAPTURE or CameraController.VIDEO_CAPTURE
                else CameraController.IMAGE_CAPTURE)
            bindToLifecycle(this@JTCameraActivity)
        }
        previewView.controller = cameraController

        controlView.setLongClickEnabled(videoAllowed)
        controlView.setMaxDuration(MAX_VIDEO_MILLIS)
        controlView.setOnCaptureButtonClickListener(this)
        controlView.flipView.setOnClickListener { flipCamera() }
        controlView.flashView.setOnClickListener { toggleFlash() }
        updateFlashIcon()

        // Confirm and retake show only while a capture is held, when the controls are hidden.
        val confirmView = findViewById<View>(R.id.capture_confirm)
        val retakeView = findViewById<View>(R.id.capture_retake)
        controlView.addControlViews(confirmView, retakeView)
        confirmView.setOnClickListener { returnCapture() }
        retakeView.setOnClickListener { cameraLayout.clearCapture() }
        findViewById<View>(R.id.capture_close).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_FRONT_CAMERA, frontCamera)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first drops a held capture and returns to the camera; only then it leaves.
        if (cameraLayout.clearCapture()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        recording?.close()
        recording = null
        super.onDestroy()
    }

    private fun flipCamera() {
        frontCamera = !frontCamera
        cameraController.cameraSelector = selectorFor(frontCamera)
    }

    private fun toggleFlash() {
        // Off, then on, then automatic, then off again.
        cameraController.setImageCaptureFlashMode(when (cameraController.imageCaptureFlashMode) {
            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
            ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
            else -> ImageCapture.FLASH_MODE_OFF
        })
        updateFlashIcon()
    }

    private fun updateFlashIcon() {
        controlView.flashView.isActivated = cameraController.imageCaptureFlashMode != ImageCapture.FLASH_MODE_OFF
    }

    override fun onCaptureClick() {
        val file = newCaptureFile("IMG_", ".jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()
        try {
            cameraController.takePicture(options, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    onPictureSaved(file)
                }

                override fun onError(exception: ImageCaptureException) {
                    onCaptureFailed(exception)
                }
            })
        } catch (e: IllegalStateException) {
            onCaptureFailed(e)
        }
    }

    private fun onPictureSaved(file: File) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (!showPreview) {
            finishWithCapture(RESULT_PICTURE, file.path, bounds.outWidth, bounds.outHeight, 1)
            return
        }
        controlView.hideControls()
        lifecycleScope.launch {
            cameraLayout.showPicture(file.path, bounds.outWidth, bounds.outHeight)
        }
    }

    override fun canStartRecording(): Boolean {
        if (!videoAllowed || recording != null) {
            return false
        }
        val file = newCaptureFile("VID_", ".mp4")
        return try {
            recording = cameraController.startRecording(
                FileOutputOptions.Builder(file).build(),
                AudioConfig.create(true),
                ContextCompat.getMainExecutor(this)
            ) { event ->
                if (event is VideoRecordEvent.Finalize) {
                    onRecordingFinalized(event)
                }
            }
            recordingFile = file
            recordingCancelled = false
            controlView.hideControlsForRecording()
            true
        } catch (e: IllegalStateException) {
            onCaptureFailed(e)
            false
        }
    }

    override fun onSlideProgress(progress: Float) {
        // A slide while recording only moves the button; the recording itself goes on.
        LogUtil.debug(logTag, "slide:$progress")
    }

    override fun onRecordFinished(length: Long, cancelled: Boolean) {
        recordingCancelled = cancelled
        recording?.stop()
    }

    private fun onRecordingFinalized(event: VideoRecordEvent.Finalize) {
        recording = null
        val file = recordingFile ?: return
        recordingFile = null
        if (event.hasError() || recordingCancelled) {
            file.delete()
            controlView.showControls()
            if (event.hasError()) {
                onCaptureFailed(event.cause)
            }
            return
        }
        val retriever = MediaMetadataRetriever()
        val (width, height) = try {
            retriever.setDataSource(file.path)
            val w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
            val h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
            w to h
        } finally {
            retriever.release()
        }
        if (!showPreview) {
            finishWithCapture(RESULT_VIDEO, file.path, width, height, 3)
            return
        }
        controlView.hideControls()
        cameraLayout.playVideo(file.path, width, height)
    }

    private fun onCaptureFailed(e: Throwable?) {
        LogUtil.error(logTag, "capture failed", e)
        controlView.showControls()
        controlView.setPrompts(getString(R.string.no_camera_permission_tip))
    }

    private fun returnCapture() {
        val picturePath = cameraLayout.picturePath
        val videoPath = cameraLayout.videoPath
        if (picturePath != null) {
            finishWithCapture(RESULT_PICTURE, picturePath, cameraLayout.pictureWidth, cameraLayout.pictureHeight, 1)
        } else if (videoPath != null) {
            finishWithCapture(RESULT_VIDEO, videoPath, cameraLayout.videoWidth, cameraLayout.videoHeight, 3)
        }
    }

    private fun finishWithCapture(resultCode: Int, path: String, width: Int, height: Int, mediaType: Int) {
        setResultWithTrack(resultCode, Intent()
            .putExtra("taken_path", path)
            .putExtra("media_width", width)
            .putExtra("media_height", height)
            .putExtra("media_type", mediaType))
        finish()
    }

    private fun newCaptureFile(prefix: String, suffix: String): File {
        val dir = File(cacheDir, "camera").apply { mkdirs() }
        return File(dir, prefix + System.currentTimeMillis() + suffix)
    }

    companion object {
        const val RESULT_PICTURE = 101
        const val RESULT_VIDEO = 102

        private const val EXTRA_ITEM_TYPE = "item_type"
        private const val EXTRA_SHOW_PREVIEW = "show_preview"
        private const val EXTRA_FRONT_CAMERA = "front_camera"

        /** The longest video, in milliseconds. */
        private const val MAX_VIDEO_MILLIS = 60_000

        private fun selectorFor(frontCamera: Boolean) =
            if (frontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA

        fun newIntent(context: Context, itemType: Int, showPreview: Boolean, frontCamera: Boolean): Intent =
            Intent(context, JTCameraActivity::class.java)
                .putExtra(EXTRA_ITEM_TYPE, itemType)
                .putExtra(EXTRA_SHOW_PREVIEW, showPreview)
                .putExtra(EXTRA_FRONT_CAMERA, frontCamera)

        @Suppress("DEPRECATION")
        fun start(activity: Activity, itemType: Int, showPreview: Boolean, frontCamera: Boolean, requestCode: Int) {
            activity.startActivityForResult(newIntent(activity, itemType, showPreview, frontCamera), requestCode)
        }

        @Suppress("DEPRECATION")
        fun start(fragment: Fragment, itemType: Int, showPreview: Boolean, frontCamera: Boolean, requestCode: Int) {
            fragment.startActivityForResult(newIntent(fragment.requireContext(), itemType, showPreview, frontCamera), requestCode)
        }

        /** The chat's form: a picture or a video, shown before it is sent, from the back camera. */
        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
            launcher.launch(newIntent(activity, 3, true, false))
        }
    }
}
