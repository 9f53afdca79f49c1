package io.realm;

import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * What Realm's annotation processor generates for app.calllog2.SmsConversation (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_calllog2_SmsConversationRealmProxyInterface {
    int realmGet$unreadCount();
    void realmSet$unreadCount(int value);
    long realmGet$timestamp();
    void realmSet$timestamp(long value);
    ServerFriend realmGet$friend();
    void realmSet$friend(ServerFriend value);
    String realmGet$content();
    void realmSet$content(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$uid();
    void realmSet$uid(String value);
}
