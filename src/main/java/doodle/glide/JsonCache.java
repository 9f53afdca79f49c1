/*
 * Json text by request key, filled by DoodleLoadTask and read by play.
 */
package doodle.glide;

public interface JsonCache {
    String get(String key);

    void put(String key, String json);
}
