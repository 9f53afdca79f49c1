/*
 * Receives Cast events from the listener stub and forwards each to the CastSession held in client.
 * Connection, error, status-code and request-completion events call CastSession static helpers
 * directly on the calling thread. Status changes, text messages, stops, disconnects and
 * remote-display events are wrapped in task objects and posted to the session's handler. The
 * deprecated and binary-message callbacks are only logged.
 */
package app.cast.internal;

import castcore.ApplicationConnectedResult;
import castcore.CastListenerStub;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zza;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.common.api.Status;

public final class CastClientCallbacks extends CastListenerStub {

    public final CastSession client;

    public CastClientCallbacks(CastSession context) {
        client = context;
    }

    @Override
    public final void onApplicationConnected(ApplicationMetadata metadata, String applicationStatus, String sessionId, boolean wasLaunched) {
        // Metadata and status are stored before deliverConnectionResult runs, so the session
        // already holds them when the result goes out.
        CastSession.setApplicationMetadata(client, metadata);
        CastSession.setApplicationStatus(client, applicationStatus);

        // Status code 0 is the success code; the session id and wasLaunched flag pass through
        // unchanged.
        CastSession.deliverConnectionResult(client, new ApplicationConnectedResult(
                new Status(0),
                metadata,
                applicationStatus,
                sessionId,
                wasLaunched
        ));

    }

    @Override
    public final void onDeprecatedStatus(String statusText, double value, boolean isActive) {
        CastSession.getLogger().log("Deprecated callback: \"onStatusReceived\"");
    }

    @Override
    public final void onApplicationStatusChanged(zzab status) {
        CastSession.getHandler(client).post(new StatusDispatchTask(this, status));

    }

    @Override
    public final void onBinaryMessageReceived(String namespace, byte[] data) {
        // Binary payloads are logged with their byte count and not forwarded; data must be
        // non-null or data.length throws.
        CastSession.getLogger().log("IGNORING: Receive (type=binary, ns=%s) <%d bytes>", namespace, (data.length));
    }

    @Override
    public final void onTextMessageReceived(String namespace, String message) {
        CastSession.getLogger().log("Receive (type=text, ns=%s) %s", namespace, message);

        // Posting runs the namespace message on the session's handler thread rather than on the
        // thread that invoked this callback.
        CastSession.getHandler(client).post(new NamespaceMessageTask(this, namespace, message));
    }

    @Override
    public final void onErrorCode(int errorCode) {
        CastSession.handleError(client, errorCode);
    }

    @Override
    public final void onDisconnect(int reason) {
        // onDisconnect, onApplicationError and onVolumeUpdate all pass their int to
        // handleStatusCode.
        CastSession.handleStatusCode(client, reason);
    }

    @Override
    public final void onStopStatus(int statusCode) {
        CastSession.getHandler(client).post(new StateChangeTask(this, statusCode));
    }

    @Override
    public final void onApplicationError(int errorCode) {
        CastSession.handleStatusCode(client, errorCode);

        // handleStatusCode runs in every case, but the DisconnectTask is posted only when the
        // session has a listener.
        if (CastSession.getListener(client) != null) {
            CastSession.getHandler(client).post(new DisconnectTask(this, errorCode));
        }
    }

    @Override
    public final void onDisconnectedWithCode(int reasonCode) {
        CastSession.getHandler(client).post(new ListenerStopTask(this, reasonCode));
    }

    @Override
    public final void onVolumeUpdate(int result) {
        CastSession.handleStatusCode(client, result);
    }

    @Override
    public final void onRequestSucceeded(String namespace, long requestId) {
        // A successful request uses the same completion path as onRequestResult, with result code
        // 0.
        CastSession.completeRequest(client, requestId, 0);
    }

    @Override
    public final void onRequestResult(String namespace, long requestId, int resultCode) {
        CastSession.completeRequest(client, requestId, resultCode);
    }

    @Override
    public final void onRemoteDisplayStatus(zza status) {
        CastSession.getHandler(client).post(new RemoteDisplayStatusTask(this, status));
    }

    @Override
    public final void onRemoteDisplayError(int errorCode) {
        CastSession.getHandler(client).post(new ListenerErrorTask(this, errorCode));
    }

}
