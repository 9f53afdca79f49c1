/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  What is known of a camera.
 */
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    int getSensorRotationDegrees();

    int getSensorRotationDegrees(int relativeRotation);

    LiveData<CameraState> getCameraState();

    int getLensFacing();
}
