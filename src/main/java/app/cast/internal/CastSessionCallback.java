/*
 * Abstract receiver for session start, error, stop and suspension events, each but the first
 * carrying an int code.
 */
package app.cast.internal;

public abstract class CastSessionCallback {

    public abstract void onSessionStarted();

    public abstract void onSessionError(int errorCode);

    public abstract void onSessionStopped(int errorCode);

    public abstract void onSessionSuspended(int cause);
}
