/*
 * Counts start and stop calls in one shared atomic counter and logs each with its tag; isRunning
 * is true while starts outnumber stops.
 */
package app.group;

import com.zenrimex.cyvabex.JTApp;

import java.util.concurrent.atomic.AtomicInteger;

import app.util2.LogUtil;

/**
 * 使应用在后台保持唤醒
 */
public abstract class KeepWakeUpManager {
    public static final AtomicInteger hitCount = new AtomicInteger();

    public static void start(String tag) {
        LogUtil.d(TAG, "hit start:" + hitCount.incrementAndGet() + ", " + tag);
    }

    public static void stop(String tag) {
        LogUtil.d(TAG, "hit stop:" + hitCount.decrementAndGet() + ", " + tag);
        // Runs on every stop, not only when the count reaches zero.
        JTApp.scheduleBackgroundTimeout(true);
    }

    /**
     * @return 当前是否在后台保持唤醒
     */
    public static boolean isRunning() {
        return hitCount.get() > 0;
    }

    private static final String TAG = "KeepWakeUpManager";
}
