package io.realm;

/**
 * What Realm's annotation processor generates for app.conf2.DiscoverConfLog (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_conf2_DiscoverConfLogRealmProxyInterface {
    int realmGet$status();
    void realmSet$status(int value);
    String realmGet$creatorUid();
    void realmSet$creatorUid(String value);
    String realmGet$confNumber();
    void realmSet$confNumber(String value);
    long realmGet$createTime();
    void realmSet$createTime(long value);
    String realmGet$creatorName();
    void realmSet$creatorName(String value);
    String realmGet$logId();
    void realmSet$logId(String value);
    String realmGet$chairmanUid();
    void realmSet$chairmanUid(String value);
    String realmGet$chairmanName();
    void realmSet$chairmanName(String value);
}
