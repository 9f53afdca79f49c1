/*
 * Records the chosen video layout, naming codes 0, 1 and 2 and reporting any other code as
 * "unknown".
 */
package app.analytics.events;

public abstract class VideoLayoutTracker {

    public static void layoutSelected(int type) {
        EventTracker.trackWithPairs("videoLayoutSelected", "type", layoutName(type));
    }

    public static String layoutName(int type) {
        if (0 == type) {
            return "largeSmall";
        } else if (1 == type) {
            return "topBottom";
        } else if (2 == type) {
            return "leftRight";
        } else {
            return "unknown";
        }
    }

}
