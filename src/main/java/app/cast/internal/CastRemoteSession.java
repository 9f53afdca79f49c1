/*
 * Contract for a remote Cast session: two state queries, Task-returning launch, stop, send,
 * disconnect and reconnect operations, and a setter for its callback.
 */
package app.cast.internal;

import com.google.android.gms.tasks.Task;

public interface CastRemoteSession {

    boolean isPaused();

    Task stopApplication(String applicationSessionId);

    Task launchApplication(String applicationId, String sessionId);

    boolean isConnected();

    Task sendMessage(String namespace, CastApi.CastMessageCallback message);

    Task disconnect();

    Task reconnect();

    void setCallbacks(CastSessionCallback callbacks);

}
