/*
 * Runnable that routes one incoming message to the callback registered for its namespace in the
 * client's messageCallbacks map. The callback receives the API client, the namespace and the
 * message. A namespace with no entry only produces a log line.
 */
package app.cast.internal;

public final class NamespaceMessageTask implements Runnable {
    public final CastClientCallbacks callbacks;
    public final String namespace;
    public final String message;

    public NamespaceMessageTask(CastClientCallbacks castClientCallbacks, String namespace, String message) {
        this.callbacks = castClientCallbacks;
        this.namespace = namespace;
        this.message = message;
    }

    @Override
    public final void run() {
        CastClientCallbacks castClientCallbacks = this.callbacks;
        String namespace = this.namespace;
        String message = this.message;
        CastChannel.MessageCallback messageCallback;
        // The map is read under its own lock, but the callback is invoked after the lock is
        // released, so a slow callback does not block other threads that lock the map.
        synchronized (castClientCallbacks.client.messageCallbacks) {
            messageCallback = (CastChannel.MessageCallback) castClientCallbacks.client.messageCallbacks.get(namespace);
        }
        if (messageCallback != null) {
            messageCallback.onMessageReceived(CastSession.getApiClient(castClientCallbacks.client), namespace, message);
            return;
        }
        // Reached only when no callback is registered for namespace; the message is dropped after
        // logging.
        CastSession.getLogger().log("Discarded message for unknown namespace '%s'", namespace);
    }
}
