package app.thread;

import android.os.Looper;

/**
 * Thread checks for work that must stay on, or off, the main thread.
 */
public abstract class ThreadChecker {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws when called on the main thread. */
    public static void assertWorkerThread(String message) {
        if (isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    /** Throws when called off the main thread. */
    public static void assertMainThread(String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }
}
