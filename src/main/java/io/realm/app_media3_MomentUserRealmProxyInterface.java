package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * What Realm's annotation processor generates for app.media3.MomentUser (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_media3_MomentUserRealmProxyInterface {
    String realmGet$userId();
    void realmSet$userId(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$avatarUrl();
    void realmSet$avatarUrl(String value);
    String realmGet$remark();
    void realmSet$remark(String value);
    ServerFriend realmGet$friend();
    void realmSet$friend(ServerFriend value);
}
