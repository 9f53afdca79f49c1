/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  Takes pictures into files; the options and callback of CameraController.takePicture.
 */
package androidx.camera.core;

import android.net.Uri;

import java.io.File;

public final class ImageCapture {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private ImageCapture() {
    }

    public static final class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
