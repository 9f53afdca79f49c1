/*
 * Records link switch, link click and the click's ok or fail outcome, but only while
 * StoreChannel.isKidsMode() is true; in any other mode every method does nothing.
 */
package app.analytics.events;

import app.util2.StoreChannel;

public final class LinkTracker {

    /**
     * The class has no fields and every method is static, so this instance carries no state.
     */
    public static final LinkTracker instance = new LinkTracker();

    /** The same instance under the name that the web page calls. */
    public static final LinkTracker INSTANCE = instance;

    public static void linkSwitch() {
        if (StoreChannel.isKidsMode()) {
            EventTracker.trackWithPairs("linkSwitch");
        }
    }

    public static void linkClick() {
        if (StoreChannel.isKidsMode()) {
            EventTracker.trackWithPairs("linkClick");
        }
    }

    public static void linkClickFail() {
        if (StoreChannel.isKidsMode()) {
            EventTracker.trackWithPairs("linkClick_Result", "result", "fail");
        }
    }

    public static void linkClickOk() {
        if (StoreChannel.isKidsMode()) {
            EventTracker.trackWithPairs("linkClick_Result", "result", "ok");
        }
    }

}
