/*
 * Records a menu click named "followUs" and a rate_us event tagged with its source.
 */
package app.analytics.events;

public abstract class MeTracker {

    public static void meMenuClick() {
        // 关注我们
        EventTracker.trackWithPairs("meMenuClick", "name", "followUs");
    }

    public static void rateUs(String from) {
        EventTracker.trackWithPairs(
                "rate_us",
                "from", from
        );
    }

}
