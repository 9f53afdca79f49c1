package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * What Realm's annotation processor generates for com.zenrimex.cyvabex.db.ServerMember (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface com_zenrimex_cyvabex_db_ServerMemberRealmProxyInterface {
    String realmGet$memberId();
    void realmSet$memberId(String value);
    String realmGet$uid();
    void realmSet$uid(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$sortKey();
    void realmSet$sortKey(String value);
    ServerFriend realmGet$serverFriend();
    void realmSet$serverFriend(ServerFriend value);
    int realmGet$relationType();
    void realmSet$relationType(int value);
}
