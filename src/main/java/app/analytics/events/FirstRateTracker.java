/*
 * Records the first rating prompt: one event when it is shown and, for each answer, its own event
 * plus a shared firstRateClick whose type tells rateUs from rateNegative. Every event is tagged
 * with from.
 */
package app.analytics.events;

public abstract class FirstRateTracker {

    public static void firstRateShow(String from) {
        EventTracker.trackWithPairs("firstRateShow", "from", from);
    }

    public static void firstRateOk(String from) {
        EventTracker.trackWithPairs("firstRateOk", "from", from);

        EventTracker.trackWithPairs("firstRateClick", "from", from, "type", "rateUs");
    }

    public static void firstRateNegative(String from) {
        EventTracker.trackWithPairs("firstRateNegative", "from", from);

        EventTracker.trackWithPairs("firstRateClick", "from", from, "type", "rateNegative");
    }

}
