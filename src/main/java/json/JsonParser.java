package json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The app's one JSON mapper (Gson). Reading never throws: absent, empty or malformed text, or
 * text of another shape than the asked type, gives null. Writing null gives null.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJsonByType(json, type);
    }

    /** The same as {@link #fromJsonByType(String, Type)}, for a TypeToken's type. */
    public static <T> T fromJson(String json, Type type) {
        return fromJsonByType(json, type);
    }

    /** The same as {@link #fromJson(String, Class)}. */
    public static <T> T parse(String json, Class<T> type) {
        return fromJsonByType(json, type);
    }

    /** For generic types, such as a list of a bean, given by a Gson TypeToken. */
    public static <T> T fromJsonByType(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return value == null ? null : GSON.toJson(value);
    }
}
