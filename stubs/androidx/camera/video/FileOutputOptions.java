/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  The file that a recording writes.
 */
package androidx.camera.video;

import java.io.File;

public final class FileOutputOptions {
    private final File file;

    FileOutputOptions(File file) {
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

        public FileOutputOptions build() {
            return new FileOutputOptions(file);
        }
    }
}
