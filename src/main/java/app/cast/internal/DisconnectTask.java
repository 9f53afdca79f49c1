/*
 * Runnable that carries an error code. When run, it passes that code to onApplicationDisconnected
 * on the listener that CastSession.getListener returns for the callbacks' client.
 */
package app.cast.internal;

public final class DisconnectTask implements Runnable {
    public final CastClientCallbacks callbacks;
    public final int errorCode;

    public DisconnectTask(CastClientCallbacks castClientCallbacks, int errorCode) {
        this.callbacks = castClientCallbacks;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        CastClientCallbacks castClientCallbacks = this.callbacks;
        int listenerErrorCode = errorCode;
        CastSession.getListener(castClientCallbacks.client).onApplicationDisconnected(listenerErrorCode);
    }
}
