package io.realm;

/**
 * What Realm's annotation processor generates for app.media3.MomentMedia (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_media3_MomentMediaRealmProxyInterface {
    long realmGet$startTime();
    void realmSet$startTime(long value);
    String realmGet$url();
    void realmSet$url(String value);
    String realmGet$coverUrl();
    void realmSet$coverUrl(String value);
    int realmGet$width();
    void realmSet$width(int value);
    int realmGet$height();
    void realmSet$height(int value);
    String realmGet$path();
    void realmSet$path(String value);
    long realmGet$fileSize();
    void realmSet$fileSize(long value);
    long realmGet$duration();
    void realmSet$duration(long value);
    String realmGet$localPath();
    void realmSet$localPath(String value);
    String realmGet$mimeType();
    void realmSet$mimeType(String value);
}
