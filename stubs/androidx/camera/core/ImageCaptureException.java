/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  A failed picture.
 */
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
