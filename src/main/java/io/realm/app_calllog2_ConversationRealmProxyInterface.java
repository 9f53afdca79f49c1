/*
 * Declares a realmGet$/realmSet$ pair for each stored field of the conversation model, giving each
 * field its Java type. The model implements this interface, so adding, renaming or retyping a
 * field means changing both methods of its pair here as well. The counts, states, kind and
 * sendStatus are primitive ints and pinned is a boolean, so none of them can be null.
 */
package io.realm;

import app.calllog2.CallConversation;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * What Realm's annotation processor generates for app.calllog2.Conversation (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_calllog2_ConversationRealmProxyInterface {
    int realmGet$unreadCount();
    void realmSet$unreadCount(int value);
    int realmGet$missedCount();
    void realmSet$missedCount(int value);
    int realmGet$readState();
    void realmSet$readState(int value);
    int realmGet$notifyState();
    void realmSet$notifyState(int value);
    int realmGet$kind();
    void realmSet$kind(int value);
    String realmGet$content();
    void realmSet$content(String value);
    String realmGet$type();
    void realmSet$type(String value);
    long realmGet$timestamp();
    void realmSet$timestamp(long value);
    /**
     * friend, group, callLog and person are references to ServerFriend, ServerGroup, CallLog and
     * CallConversation objects, not plain values.
     */
    ServerFriend realmGet$friend();
    void realmSet$friend(ServerFriend value);
    ServerGroup realmGet$group();
    void realmSet$group(ServerGroup value);
    String realmGet$draft();
    void realmSet$draft(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$key();
    void realmSet$key(String value);
    String realmGet$subtitle();
    void realmSet$subtitle(String value);
    String realmGet$uid();
    void realmSet$uid(String value);
    CallLog realmGet$callLog();
    void realmSet$callLog(CallLog value);
    CallConversation realmGet$person();
    void realmSet$person(CallConversation value);
    boolean realmGet$pinned();
    void realmSet$pinned(boolean value);
    int realmGet$sendStatus();
    void realmSet$sendStatus(int value);
}
