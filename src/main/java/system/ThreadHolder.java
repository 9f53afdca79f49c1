package system;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, for work that other threads post to the UI thread.
 */
public final class ThreadHolder {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadHolder() {
    }
}
