/*
 * Runnable that applies an application connection result to the callbacks' client. A result of 0
 * sets state 2, marks the client connected and open, and sends onSessionStarted to each session
 * callback. Any other value sets state 1, sends onSessionError with that value to each callback,
 * and then runs cleanup.
 */
package app.cast.internal;

import java.util.List;

public final class StateChangeTask implements Runnable {
    public final CastClientCallbacks callbacks;
    public final int applicationConnectionResultCode;

    public StateChangeTask(CastClientCallbacks castClientCallbacks, int applicationConnectionResultCode) {
        this.callbacks = castClientCallbacks;
        this.applicationConnectionResultCode = applicationConnectionResultCode;
    }

    @Override
    public final void run() {
        CastClientCallbacks castClientCallbacks = this.callbacks;
        int resultCode = applicationConnectionResultCode;
        // Only exactly 0 counts as success; negative codes take the error path just as positive
        // ones do.
        if (resultCode == 0) {
            CastSession.setState(castClientCallbacks.client, 2);
            CastSession.setConnected(castClientCallbacks.client, true);
            CastSession.setOpen(castClientCallbacks.client, true);
            synchronized (CastSession.getSessionCallbacks(castClientCallbacks.client)) {
                for (CastSessionCallback castSessionCallbackImpl : (List<CastSessionCallback>) CastSession.getSessionCallbacks(castClientCallbacks.client)) {
                    castSessionCallbackImpl.onSessionStarted();
                }
                // Returning inside the synchronized block releases the lock and skips the error
                // path below.
                return;
            }
        }
        CastSession.setState(castClientCallbacks.client, 1);
        synchronized (CastSession.getSessionCallbacks(castClientCallbacks.client)) {
            for (CastSessionCallback castSessionCallbackImpl : (List<CastSessionCallback>) CastSession.getSessionCallbacks(castClientCallbacks.client)) {
                castSessionCallbackImpl.onSessionError(resultCode);
            }
        }
        // cleanup runs only on failure, after every callback has been told and outside the list
        // lock.
        CastSession.cleanup(castClientCallbacks.client);
    }
}
