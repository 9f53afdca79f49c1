/*
 * Runnable that hands the zzab it was built with to CastSession.handleStatus for the callbacks'
 * client, so that call runs on whichever thread executes the task.
 */
package app.cast.internal;

import com.google.android.gms.cast.internal.zzab;

public final class StatusDispatchTask implements Runnable {
    public final CastClientCallbacks callbacks;
    public final zzab statusContainer;

    public StatusDispatchTask(CastClientCallbacks castClientCallbacks, zzab statusContainer) {
        this.callbacks = castClientCallbacks;
        this.statusContainer = statusContainer;
    }

    @Override
    public final void run() {
        CastClientCallbacks castClientCallbacks = this.callbacks;
        CastSession.handleStatus(castClientCallbacks.client, statusContainer);
    }
}
