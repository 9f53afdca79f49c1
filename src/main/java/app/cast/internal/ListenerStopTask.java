/*
 * Runnable that sets the session state code to 3 for the callbacks' client. It then sends
 * onSessionStopped with the stored reason to each registered session callback, iterating while
 * holding the callback list's lock. Unlike the suspend path, it runs no cleanup afterwards.
 */
package app.cast.internal;

import java.util.List;

public final class ListenerStopTask implements Runnable {
    public final CastClientCallbacks callbacks;
    public final int reason;

    public ListenerStopTask(CastClientCallbacks castClientCallbacks, int reason) {
        this.callbacks = castClientCallbacks;
        this.reason = reason;
    }

    @Override
    public final void run() {
        CastClientCallbacks castClientCallbacks = this.callbacks;
        int stopReason = this.reason;
        CastSession.setState(castClientCallbacks.client, 3);
        synchronized (CastSession.getSessionCallbacks(castClientCallbacks.client)) {
            for (CastSessionCallback castSessionCallbackImpl : (List<CastSessionCallback>) CastSession.getSessionCallbacks(castClientCallbacks.client)) {
                castSessionCallbackImpl.onSessionStopped(stopReason);
            }
            return;
        }
    }
}
