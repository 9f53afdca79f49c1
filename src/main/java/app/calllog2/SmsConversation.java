package app.calllog2;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import app.friend2.FriendOps;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.y1_2;

public class SmsConversation extends RealmObject implements y1_2 {
    public String uid;

    public String name;

    public ServerFriend friend;

    public String content;

    public long timestamp;

    public int unreadCount;

    public SmsConversation() {
    }

    public void updateFromCallLog(Realm realm, CallLog log) {
        b(log.getUid());
        f(FriendOps.findOrCreateFriend(realm, Person.fromCallLog(log)));
        q(log.getContent());
        l0(log.getExtraData());
        i(log.getTimestamp());
    }

    public String getUid() {
        return a();
    }

    public ServerFriend getFriend() {
        return e();
    }

    public String getContent() {
        return y();
    }

    public long getTimestamp() {
        return g();
    }

    public int getUnreadCount() {
        return N();
    }

    @Override
    public int N() {
        return unreadCount;
    }

    @Override
    public long g() {
        return timestamp;
    }

    @Override
    public ServerFriend e() {
        return friend;
    }

    @Override
    public String y() {
        return content;
    }

    @Override
    public String t0() {
        return name;
    }

    @Override
    public String a() {
        return uid;
    }

    @Override
    public void f(ServerFriend friend) {
        this.friend = friend;
    }

    @Override
    public void q(String content) {
        this.content = content;
    }

    @Override
    public void E(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void b(String uid) {
        this.uid = uid;
    }

    @Override
    public void l0(String name) {
        this.name = name;
    }

    @Override
    public void i(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnreadCount(int unreadCount) {
        E(unreadCount);
    }
}
