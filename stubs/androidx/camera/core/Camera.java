/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  A bound camera.
 */
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();
}
