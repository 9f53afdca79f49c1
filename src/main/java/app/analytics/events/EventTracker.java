/*
 * Central entry to the analytics backend: every method hands its event to
 * AnalyticsTracker.INSTANCE together with JTApp.context. String parameters given as alternating
 * keys and values are copied into both a HashMap and an Android Bundle holding the same pairs, and
 * both are passed on; trackMap instead types each Bundle entry by its value's class. When
 * parameter input is null or empty, a plain named event is sent instead, while trackPairs sends
 * nameless key/value pairs through trackKeyValues. Most of the package's other trackers call
 * trackWithPairs.
 */
package app.analytics.events;

import android.os.Bundle;

import com.zenrimex.cyvabex.JTApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EventTracker {

    /**
     * Goes through trackEventJson, which is a different call from the trackEvent used by the
     * parameterless fallbacks below.
     */
    public static void trackEvent(String key) {
        AnalyticsTracker.INSTANCE.trackEventJson(JTApp.context, key);
    }

    public static void trackValue(String currency, double value, Map<String, String> keys) {
        AnalyticsTracker.INSTANCE.trackPurchase(JTApp.context, currency, value, keys);
    }

    /**
     * Sets the user id and logs no event. A one-argument call such as track("x") resolves to this
     * method, not to track(String, String...), because Java prefers a non-varargs match.
     */
    public static void track(String userId) {
        AnalyticsTracker.INSTANCE.setUserId(JTApp.context, userId);
    }

    /**
     * The list is read as key, value, key, value; an odd size throws IndexOutOfBoundsException at
     * get(i + 1). If a key repeats, its later value wins in both the map and the Bundle.
     */
    public static void trackList(String key, List<String> keyAndValues) {
        if (keyAndValues == null || keyAndValues.isEmpty()) {
            AnalyticsTracker.INSTANCE.trackEvent(JTApp.context, key);
            return;
        }

        Map<String, String> keys = new HashMap<>();
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyAndValues.size(); i += 2) {
            String k = keyAndValues.get(i);
            String v = keyAndValues.get(i + 1);
            keys.put(k, v);
            bundle.putString(k, v);
        }
        AnalyticsTracker.INSTANCE.trackEventWithParams(JTApp.context, key, bundle, keys);
    }

    /**
     * Values of any class not listed, such as Float or a List, throw IllegalArgumentException
     * before anything is sent. The caller's own map, with Object values, is passed as the key map.
     */
    public static void trackMap(String key, Map<String, Object> keyAndValues) {
        if (keyAndValues == null || keyAndValues.isEmpty()) {
            AnalyticsTracker.INSTANCE.trackEvent(JTApp.context, key);
            return;
        }
        Bundle bundle = new Bundle();
        for (String k : keyAndValues.keySet()) {
            Object v = keyAndValues.get(k);
            if (v == null) {
                bundle.putString(k, null);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(k, ((boolean) v));
            } else if (v instanceof Integer) {
                bundle.putInt(k, ((int) v));
            } else if (v instanceof Long) {
                bundle.putLong(k, ((long) v));
            } else if (v instanceof Double) {
                bundle.putDouble(k, ((double) v));
            } else if (v instanceof String) {
                bundle.putString(k, ((String) v));
            } else if (v instanceof boolean[]) {
                bundle.putBooleanArray(k, ((boolean[]) v));
            } else if (v instanceof int[]) {
                bundle.putIntArray(k, ((int[]) v));
            } else if (v instanceof long[]) {
                bundle.putLongArray(k, ((long[]) v));
            } else if (v instanceof double[]) {
                bundle.putDoubleArray(k, ((double[]) v));
            } else if (v instanceof String[]) {
                bundle.putStringArray(k, ((String[]) v));
            } else {
                throw new IllegalArgumentException("Unsupported type " + v.getClass() + ", value:" + v);
            }
        }
        AnalyticsTracker.INSTANCE.trackEventWithParams(JTApp.context, key, bundle, keyAndValues);
    }

    /**
     * Example: ("signUp", "action", "show", "type", "phone") yields the Bundle {action=show,
     * type=phone}. An odd count throws before anything is sent. If a key repeats, its later value
     * wins.
     */
    public static void trackWithPairs(String eventName, String... pairs) {
        if (pairs == null || pairs.length == 0) {
            AnalyticsTracker.INSTANCE.trackEvent(JTApp.context, eventName);
            return;
        }
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("keyAndValues must appear in pairs");
        }

        Map<String, String> keys = new HashMap<>();
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            String k = pairs[i];
            String v = pairs[i + 1];
            keys.put(k, v);
            bundle.putString(k, v);
        }
        AnalyticsTracker.INSTANCE.trackEventWithParams(JTApp.context, eventName, bundle, keys);
    }

    /**
     * Unlike trackWithPairs, empty input sends nothing at all.
     */
    public static void trackPairs(String... pairs) {
        if (pairs == null || pairs.length == 0) {
            return;
        }
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("keyAndValues must appear in pairs");
        }
        AnalyticsTracker.INSTANCE.trackKeyValues(JTApp.context, pairs);
    }

    /** The same as {@link #trackWithPairs(String, String...)}. */
    public static void track(String eventName, String... pairs) {
        trackWithPairs(eventName, pairs);
    }

    /** A user property, such as "friendsCount". */
    public static void setProperty(String key, String value) {
        trackPairs(key, value);
    }

    /**
     * Has the same body as setProperty.
     */
    public static void setUserProperty(String key, String value) {
        trackPairs(key, value);
    }

    /** Turns analytics collection on or off. */
    public static void setTrackingEnabled(boolean enabled) {
        AnalyticsTracker.INSTANCE.setTrackingEnabled(JTApp.context, enabled);
    }

    // Sign-up steps: type names the account kind being bound, such as "phone".

    public static void trackPageShow(String type) {
        trackWithPairs("signUp", "action", "show", "type", type);
    }

    public static void trackSubmit(String type) {
        trackWithPairs("signUp", "action", "submit", "type", type);
    }

    public static void trackPhoneNumberReady(String type) {
        trackWithPairs("signUp", "action", "numberReady", "type", type);
    }

    public static void trackVerifyConfirm(boolean confirmed, String type) {
        trackWithPairs("signUp", "action", confirmed ? "verifyConfirm" : "verifyCancel", "type", type);
    }

    public static void trackCancelClick() {
        trackWithPairs("signUp", "action", "cancel");
    }
}
