/*
 * Wraps one long timestamp, fixed at construction and exposed through a getter.
 */
package app.listener;

public final class Timestamp {
    public final long timestamp;

    public Timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
