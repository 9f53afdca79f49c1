package analytics;

import app.analytics.events.EventTracker;

/**
 * Call events for analytics.
 */
public abstract class CallAnalytics {

    /** A call that starts reconnecting: the how-manieth time in this call, and the SDK's status. */
    public static void logStatus(int sequence, int statusCode) {
        EventTracker.trackWithPairs("callReconnecting",
                "sequence", String.valueOf(sequence),
                "status", String.valueOf(statusCode));
    }
}
