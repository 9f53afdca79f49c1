package thread;

import android.os.Handler;

import app.system.MtcDelegate;

/**
 * The main-thread handler under the name ConfInfo uses: MtcDelegate's main handler.
 */
public final class MainThread {

    public static final Handler handler = MtcDelegate.mainHandler;

    private MainThread() {
    }
}
