/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  A video recording that is running.
 */
package androidx.camera.video;

public final class Recording implements AutoCloseable {
    private boolean closed;

    Recording() {
    }

    public void stop() {
        closed = true;
    }

    @Override
    public void close() {
        stop();
    }

    public boolean isClosed() {
        return closed;
    }
}
