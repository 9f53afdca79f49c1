package app.calllog2;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import app.friend2.FriendOps;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.app_calllog2_SmsConversationRealmProxyInterface;

public class SmsConversation extends RealmObject implements app_calllog2_SmsConversationRealmProxyInterface {
    public String uid;

    public String name;

    public ServerFriend friend;

    public String content;

    public long timestamp;

    public int unreadCount;

    public SmsConversation() {
    }

    public void updateFromCallLog(Realm realm, CallLog log) {
        realmSet$uid(log.getUid());
        realmSet$friend(FriendOps.findOrCreateFriend(realm, Person.fromCallLog(log)));
        realmSet$content(log.getContent());
        realmSet$name(log.getExtraData());
        realmSet$timestamp(log.getTimestamp());
    }

    public String getUid() {
        return realmGet$uid();
    }

    public ServerFriend getFriend() {
        return realmGet$friend();
    }

    public String getContent() {
        return realmGet$content();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public int getUnreadCount() {
        return realmGet$unreadCount();
    }

    @Override
    public int realmGet$unreadCount() {
        return unreadCount;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public ServerFriend realmGet$friend() {
        return friend;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$friend(ServerFriend friend) {
        this.friend = friend;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$unreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnreadCount(int unreadCount) {
        realmSet$unreadCount(unreadCount);
    }
}
