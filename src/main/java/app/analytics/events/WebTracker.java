/*
 * Turns JSON text into an event: a valid parsed WebTrackBean's name is appended to the given
 * prefix and its key/value list becomes the parameters; otherwise the text is only logged.
 */
package app.analytics.events;

import com.zenrimex.cyvabex.bean.WebTrackBean;

import app.util2.LogUtil;

import json.JsonParser;

public abstract class WebTracker {

    public static void trackWeb(String event, String json) {
        WebTrackBean b = JsonParser.fromJson(json, WebTrackBean.class);
        if (b != null && b.isValid()) {
            EventTracker.trackList(event + b.getEventName(), b.getKeyAndValues());
        } else {
            LogUtil.error("WebTracker", "Can not track, " + json);
        }
    }

}
