/*
 * Enumerates ten lifecycle events; allEvents returns them in declaration order via values().
 */
package app.lifecycle;

public enum LifecycleEvent {
    CREATE,
    DESTROY,
    ATTACH,
    CREATE_VIEW,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DETACH;

    public static LifecycleEvent[] allEvents() {
        return values();
    }
}
