/*
 * Runnable that handles a suspended connection for the callbacks' client. It calls clearState,
 * sets the state code to 1, and sends onSessionSuspended with the stored cause to each registered
 * session callback. It then runs cleanup and closes the session by its id.
 */
package app.cast.internal;

import java.util.List;

public final class ListenerErrorTask implements Runnable {
    public final CastClientCallbacks callbacks;
    public final int connectionSuspendedCause;

    public ListenerErrorTask(CastClientCallbacks castClientCallbacks, int connectionSuspendedCause) {
        this.callbacks = castClientCallbacks;
        this.connectionSuspendedCause = connectionSuspendedCause;
    }

    @Override
    public final void run() {
        CastClientCallbacks castClientCallbacks = this.callbacks;
        int cause = this.connectionSuspendedCause;
        CastSession.clearState(castClientCallbacks.client);
        CastSession.setState(castClientCallbacks.client, 1);
        // The list is iterated while holding its own monitor, so an add or remove that locks the
        // same list waits until every callback has been notified.
        synchronized (CastSession.getSessionCallbacks(castClientCallbacks.client)) {
            for (CastSessionCallback castSessionCallbackImpl : (List<CastSessionCallback>) CastSession.getSessionCallbacks(castClientCallbacks.client)) {
                castSessionCallbackImpl.onSessionSuspended(cause);
            }
        }
        CastSession.cleanup(castClientCallbacks.client);
        CastSession session = castClientCallbacks.client;
        // closeSession receives the sessionId field as it stands after cleanup has run.
        CastSession.closeSession(session, session.sessionId);
    }
}
