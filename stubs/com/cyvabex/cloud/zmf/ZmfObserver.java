package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

/**
 * Stand-in for the media engine's observer: it receives the engine's events (a type and JSON
 * details), added with Zmf.addObserver.
 */
public interface ZmfObserver {
    void handleNotification(int type, JSONObject info);
}
