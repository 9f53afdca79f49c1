/*
 * Sends call-recording events as one "callRecord" event, whose "event" pair tells a start request,
 * a stop or any other step apart.
 */
package analytics;

import app.analytics.events.EventTracker;

/**
 * Call recording events for analytics; type is "video" or "voice".
 */
public abstract class RecordAnalytics {

    public static void logStart(String type) {
        EventTracker.trackWithPairs("callRecord", "type", type, "event", "request");
    }

    public static void logEvent(String type, String event, String reason) {
        EventTracker.trackWithPairs("callRecord", "type", type, "event", event, "reason", String.valueOf(reason));
    }

    public static void logStop(String type, long durationMs, String reason) {
        // Duration goes in whole seconds, truncated: 2999 ms sends "2"; a null reason sends
        // "null".
        EventTracker.trackWithPairs("callRecord", "type", type, "event", "stop",
                "duration", String.valueOf(durationMs / 1000), "reason", String.valueOf(reason));
    }
}
