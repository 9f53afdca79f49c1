/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  The camera that a PreviewView shows, with its frame analyzer.
 */
package androidx.camera.view;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.video.AudioConfig;
import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public abstract class CameraController {
    public static final int COORDINATE_SYSTEM_ORIGINAL = 0;
    public static final int COORDINATE_SYSTEM_VIEW_REFERENCED = 1;
    public static final int IMAGE_CAPTURE = 1;
    public static final int IMAGE_ANALYSIS = 2;
    public static final int VIDEO_CAPTURE = 4;

    private static final String CAMERA_NOT_INITIALIZED = "Camera not initialized.";

    private Executor analysisExecutor;
    private ImageAnalysis.Analyzer analyzer;
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    private int enabledUseCases = IMAGE_CAPTURE | IMAGE_ANALYSIS;
    private int imageCaptureFlashMode = ImageCapture.FLASH_MODE_OFF;

    public void setImageAnalysisAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.analysisExecutor = executor;
        this.analyzer = analyzer;
    }

    public void clearImageAnalysisAnalyzer() {
        analysisExecutor = null;
        analyzer = null;
    }

    public void setCameraSelector(CameraSelector cameraSelector) {
        this.cameraSelector = cameraSelector;
    }

    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    /** No camera is found, so no lens is there to select. */
    public boolean hasCamera(CameraSelector cameraSelector) {
        return false;
    }

    public void setEnabledUseCases(int useCaseFlags) {
        this.enabledUseCases = useCaseFlags;
    }

    public void setImageCaptureFlashMode(int flashMode) {
        this.imageCaptureFlashMode = flashMode;
    }

    public int getImageCaptureFlashMode() {
        return imageCaptureFlashMode;
    }

    /** The camera never initializes here, so a picture is refused as CameraX refuses it then. */
    public void takePicture(ImageCapture.OutputFileOptions outputFileOptions, Executor executor,
            ImageCapture.OnImageSavedCallback imageSavedCallback) {
        throw new IllegalStateException(CAMERA_NOT_INITIALIZED);
    }

    /** As takePicture: a recording needs a camera that has initialized. */
    public Recording startRecording(FileOutputOptions outputOptions, AudioConfig audioConfig,
            Executor executor, Consumer<VideoRecordEvent> listener) {
        throw new IllegalStateException(CAMERA_NOT_INITIALIZED);
    }
}
