package app.lifecycle2;

public enum LifecycleEvent {
    CREATE,
    DESTROY;

    /**
     * Returns a new array on each call, in declaration order.
     */
    public static LifecycleEvent[] allEvents() {
        return new LifecycleEvent[] {CREATE, DESTROY};
    }
}
