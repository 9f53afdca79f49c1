package app.thread;

import android.os.Looper;

/**
 * Which thread the caller is on: the realm holder keeps its instance on the main thread, and file
 * work must stay off it.
 */
public final class ThreadChecker {

    private ThreadChecker() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws IllegalStateException with the message when called on the main thread. */
    public static void assertWorkerThread(String message) {
        if (isMainThread()) throw new IllegalStateException(message);
    }
}
