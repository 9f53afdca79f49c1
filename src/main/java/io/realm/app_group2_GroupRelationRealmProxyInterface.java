package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * What Realm's annotation processor generates for app.group2.GroupRelation (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_group2_GroupRelationRealmProxyInterface {
    String realmGet$uid();
    void realmSet$uid(String value);
    String realmGet$name();
    void realmSet$name(String value);
    ServerFriend realmGet$serverFriend();
    void realmSet$serverFriend(ServerFriend value);
}
