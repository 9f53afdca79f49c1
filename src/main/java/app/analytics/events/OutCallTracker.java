/*
 * Records outgoing calls: the start, with fixed to and flag keys; the talking state; and
 * termination, with elapsed time.
 */
package app.analytics.events;

public abstract class OutCallTracker {

    public static void outCall(String from) {
        EventTracker.trackWithPairs("outCall",
                "from", from, "to", "friend", "cyvabex", "1");
    }

    public static void outCallTalking(String from, String country) {
        EventTracker.trackWithPairs("outCallTalking", "from", from, "country", country);
    }

    /**
     * Both time values round down: 125500 ms gives duration 125 and minutes 2.
     */
    public static void outCallTermed(String from, String state, long ms, String country, String reason) {
        EventTracker.trackWithPairs("outCallTermed", "from", from, "state", state,
                "duration", String.valueOf((long) Math.floor(ms / 1000d)),
                "minutes", String.valueOf((long) Math.floor((ms / 1000d / 60))),
                "country", country, "reason", reason);
    }

}
