package io.realm;

/**
 * What Realm's annotation processor generates for app.group2.RecentDoodleSticker (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_group2_RecentDoodleStickerRealmProxyInterface {
    long realmGet$timestamp();
    void realmSet$timestamp(long value);
    String realmGet$emoji();
    void realmSet$emoji(String value);
    String realmGet$category();
    void realmSet$category(String value);
    String realmGet$stickerName();
    void realmSet$stickerName(String value);
}
