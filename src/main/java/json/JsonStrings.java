package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the custom-data JSON that parcels carry as a string.
 */
public final class JsonStrings {

    private JsonStrings() {
    }

    /** Null for null or malformed text. */
    public static JSONObject parseObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
