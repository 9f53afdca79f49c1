/*
 * Reports launch-ad lifecycle events, each logged at debug level and sent through EventTracker as
 * an event name with string key/value pairs; the methods share no state and can be called in any
 * order.
 */
package app.ads;

import app.analytics.events.EventTracker;

import app.util2.LogUtil;

public abstract class LaunchAdTracker {
    /**
     * dismissResult is recorded as given, as the result pair of launchAdDismiss.
     */
    public static void trackResult(String dismissResult, String from) {
        LogUtil.debug("JTAdTracker", "launchAdDismiss: result=" + dismissResult + ", from=" + from);
        EventTracker.trackWithPairs("launchAdDismiss",
                "result", dismissResult,
                "from", from);
    }

    public static void trackLoad(String from) {
        LogUtil.debug("JTAdTracker", "launchAdLoad: from=" + from);
        EventTracker.trackWithPairs("launchAdLoad",
                "from", from);
    }

    /**
     * Whatever string result holds is sent unchanged, sharing the launchAdLoadResult event with
     * the ok sent by trackLoaded.
     */
    public static void trackLoadFailed(String result, String from) {
        LogUtil.debug("JTAdTracker", "launchAdLoadResult: result=" + result + ", from=" + from);
        EventTracker.trackWithPairs("launchAdLoadResult",
                "result", result,
                "from", from);
    }

    /**
     * Sends the same event name as trackLoadFailed with the result fixed to ok, so both land in one
     * event.
     */
    public static void trackLoaded(String from) {
        LogUtil.debug("JTAdTracker", "launchAdLoadResult: result=ok, from=" + from);
        EventTracker.trackWithPairs("launchAdLoadResult",
                "result", "ok",
                "from", from);
    }
}
