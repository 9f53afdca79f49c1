/*
 * Records loads of a url: h5Load when loading begins, then h5LoadResult with result ok, fail or
 * close. Every event carries the url and a tag taken from name; results also carry the caller's
 * duration string, and failures carry an error.
 */
package app.analytics.events;

public abstract class H5Tracker {

    public static void load(String url, String name) {
        EventTracker.trackWithPairs("h5Load", "url", url, "tag", name);
    }

    public static void loadOk(String url, String duration, String name) {
        EventTracker.trackWithPairs("h5LoadResult", "url", url, "result", "ok", "duration", duration, "tag", name);
    }

    public static void loadFail(String url, String error, String duration, String name) {
        EventTracker.trackWithPairs("h5LoadResult", "url", url, "result", "fail", "error", error, "duration", duration, "tag", name);
    }

    public static void loadClose(String url, String duration, String name) {
        EventTracker.trackWithPairs("h5LoadResult", "url", url, "result", "close", "duration", duration, "tag", name);
    }

}
