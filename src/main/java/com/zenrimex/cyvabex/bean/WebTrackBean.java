/*
 * An analytics event holding a name and a flat list of alternating keys and values, plus a check
 * that the name is set and the pairs are complete.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class WebTrackBean {
    private String eventName;
    private List<String> keyAndValues;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public List<String> getKeyAndValues() {
        return keyAndValues;
    }

    public void setKeyAndValues(List<String> keyAndValues) {
        this.keyAndValues = keyAndValues;
    }

    /**
     * Checks that the name is non-empty and the pairs are whole: a null list passes, an empty list
     * passes, ["k1","v1"] passes, and ["k1","v1","k2"] (size 3) fails.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        } else if (keyAndValues == null) {
            return true;
        } else {
            return keyAndValues.size() % 2 == 0;
        }
    }

    @Override
    public String toString() {
        return "WebTrackBean{" +
                "eventName='" + eventName + '\'' +
                ", keyAndValues=" + keyAndValues +
                '}';
    }
}
