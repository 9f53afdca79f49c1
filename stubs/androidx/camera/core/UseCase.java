/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  A thing that a camera is bound to.
 */
package androidx.camera.core;

public abstract class UseCase {
}
