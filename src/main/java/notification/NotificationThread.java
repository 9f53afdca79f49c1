/*
 * Starts one background HandlerThread when the class loads and exposes its Handler, so posted work
 * runs in order off the main thread.
 */
package notification;

import android.os.Handler;
import android.os.HandlerThread;

public final class NotificationThread {

    public final static NotificationThread INSTANCE = new NotificationThread();

    public static final Handler handler;

    static {
        HandlerThread ht = new HandlerThread("JTNotificationThread");
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    public final Handler getHandler() {
        return handler;
    }
}
