package com.zenrimex.cyvabex;

import org.json.JSONException;
import org.json.JSONObject;

import tc.ServerConfig;

/**
 * The app's service credentials. None ship with this tree: the back-end URLs (default, fallback,
 * test and common) are the cyvabex.server setting (ServerConfig), and every other entry (keys,
 * app ids) is absent, so reads give their empty default.
 */
public final class CredentialHolder {
    private CredentialHolder() {
    }

    public static JSONObject getCredential() {
        JSONObject credential = new JSONObject();
        String url = ServerConfig.INSTANCE.getBASE_URL();
        try {
            credential.put("default_url", url);
            credential.put("test_url", url);
            credential.put("common_url", url);
        } catch (JSONException ignored) {
        }
        return credential;
    }

    public static JSONObject getAdConfig() {
        return new JSONObject();
    }
}
