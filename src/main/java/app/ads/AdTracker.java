package app.ads;

import app.analytics.events.EventTracker;

import app.util2.LogUtil;

/**
 * Static helpers that write each ad event to the debug log under one tag, then send it as name and
 * value pairs.
 */
public abstract class AdTracker {
    public static void logAdLoad(String type, String source, String adUnit, String from) {
        LogUtil.debug("JTAdTracker", "adLoad: type=" + type + ", source=" + source + ", from=" + from + ", adUnit=" + adUnit);
        EventTracker.trackWithPairs("adLoad",
                "adType", type,
                "adSource", source,
                "adUnit", adUnit,
                "from", from);
    }

    public static void logAdShow(String type, String source, String adUnit, String from, long duration) {
        LogUtil.debug("JTAdTracker", "adShowOk: type=" + type + ", source=" + source + ", from=" + from + ", delay=" + duration + ", adUnit=" + adUnit);
        // delay in ms, rounded up to a multiple of 10 seconds
        Integer minutes = (int) Math.ceil(duration * 1.0F / 10000.0F) * 10;
        // The minutes pair carries seconds: 25000 ms gives ceil(2.5) * 10 = 30, and 0 ms gives 0.
        EventTracker.trackWithPairs("adShow",
                "adType", type,
                "adSource", source,
                "adUnit", adUnit,
                "from", from,
                "result", "ok",
                "minutes", String.valueOf(minutes));
    }

    /**
     * A native ad took its place on the screen named by from.
     */
    public static void trackShow(String from) {
        trackEvent("show", from);
    }

    /**
     * What became of the native ad on the screen named by from, e.g. "skip" when it was closed.
     */
    public static void trackEvent(String event, String from) {
        LogUtil.debug("JTAdTracker", "nativeAd: event=" + event + ", from=" + from);
        EventTracker.trackWithPairs("nativeAd",
                "event", event,
                "from", from);
    }
}
