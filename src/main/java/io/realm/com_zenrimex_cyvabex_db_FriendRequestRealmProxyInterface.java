package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * What Realm's annotation processor generates for com.zenrimex.cyvabex.db.FriendRequest (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface com_zenrimex_cyvabex_db_FriendRequestRealmProxyInterface {
    ServerFriend realmGet$serverFriend();
    void realmSet$serverFriend(ServerFriend value);
    long realmGet$timestamp();
    void realmSet$timestamp(long value);
    boolean realmGet$read();
    void realmSet$read(boolean value);
    long realmGet$applyId();
    void realmSet$applyId(long value);
    String realmGet$from();
    void realmSet$from(String value);
    String realmGet$groupName();
    void realmSet$groupName(String value);
    String realmGet$message();
    void realmSet$message(String value);
    boolean realmGet$expired();
    void realmSet$expired(boolean value);
}
