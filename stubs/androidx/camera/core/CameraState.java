/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve. The camera is a device
 * that this machine does not have: ProcessCameraProvider finds no camera, so nothing binds and no
 * frame is ever analysed.  The state of a camera, with its error if any.
 */
package androidx.camera.core;

public abstract class CameraState {
    public enum Type {
        PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED
    }

    public enum ErrorType {
        RECOVERABLE, CRITICAL
    }

    public abstract Type getType();

    public abstract StateError getError();

    public abstract static class StateError {
        public abstract int getCode();

        public abstract ErrorType getType();

        public abstract Throwable getCause();
    }
}
