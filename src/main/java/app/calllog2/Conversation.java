package app.calllog2;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.u1_2;

public class Conversation extends RealmObject implements MultiItemEntity, u1_2 {
    public String key;

    public String name;

    public String content;

    public String draft;

    public String type;

    public String uid;

    public CallConversation person;

    public CallLog callLog;

    public ServerFriend friend;

    public ServerGroup group;

    public String subtitle;

    public long timestamp;

    public int unreadCount;

    public int readState;

    public int sendStatus;

    public int notifyState;

    public boolean pinned;

    public int kind;

    public int missedCount;

    public String extra;

    public Conversation() {
        c("");
        j("");
        q("");
        d5("");
        extra = "";
    }

    public String getKey() {
        return n();
    }

    public String getSubtitle() {
        return I1();
    }

    public String getName() {
        return d();
    }

    public String getType() {
        return h();
    }

    public String getContent() {
        return y();
    }

    public String getUid() {
        return a();
    }

    public String getDraft() {
        return t();
    }

    public int getMissedCount() {
        return N3();
    }

    public int getUnreadCount() {
        return N();
    }

    public int getSendStatus() {
        return R0();
    }

    public boolean isReadStateOn() {
        return K() == 1;
    }

    public boolean isNotifyStateOn() {
        return F() == 1;
    }

    public boolean isPinned() {
        return a2();
    }

    public CallConversation getPerson() {
        return t5();
    }

    public CallLog getCallLog() {
        return r0();
    }

    public String getExtra() {
        return extra;
    }

    public long getTimestamp() {
        return g();
    }

    public ServerFriend getFriend() {
        return e();
    }

    public ServerGroup getGroup() {
        return s0();
    }

    @Override
    public int N() {
        return unreadCount;
    }

    @Override
    public int N3() {
        return missedCount;
    }

    @Override
    public int K() {
        return readState;
    }

    @Override
    public int F() {
        return notifyState;
    }

    @Override
    public int u3() {
        return kind;
    }

    @Override
    public String y() {
        return content;
    }

    @Override
    public String h() {
        return type;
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
    public ServerGroup s0() {
        return group;
    }

    @Override
    public String t() {
        return draft;
    }

    @Override
    public String d() {
        return name;
    }

    @Override
    public String n() {
        return key;
    }

    @Override
    public String I1() {
        return subtitle;
    }

    @Override
    public String a() {
        return uid;
    }

    @Override
    public CallLog r0() {
        return callLog;
    }

    @Override
    public CallConversation t5() {
        return person;
    }

    @Override
    public boolean a2() {
        return pinned;
    }

    @Override
    public int R0() {
        return sendStatus;
    }

    @Override
    public void E(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void D1(int missedCount) {
        this.missedCount = missedCount;
    }

    @Override
    public void A(int readState) {
        this.readState = readState;
    }

    @Override
    public void I(int notifyState) {
        this.notifyState = notifyState;
    }

    @Override
    public void t3(CallConversation person) {
        this.person = person;
    }

    @Override
    public void y5(int kind) {
        this.kind = kind;
    }

    @Override
    public void T3(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public void i2(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    @Override
    public void k0(ServerGroup group) {
        this.group = group;
    }

    @Override
    public void q(String content) {
        this.content = content;
    }

    @Override
    public void j(String type) {
        this.type = type;
    }

    @Override
    public void i(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void f(ServerFriend friend) {
        this.friend = friend;
    }

    @Override
    public void w(String draft) {
        this.draft = draft;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public void l(String key) {
        this.key = key;
    }

    @Override
    public void d5(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void b(String uid) {
        this.uid = uid;
    }

    @Override
    public void Y(CallLog callLog) {
        this.callLog = callLog;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public void setType(String p) {
        j(p);
    }

    public void setSubtitle(String p) {
        d5(p);
    }

    public void setUid(String p) {
        b(p);
    }

    public void setUnreadCount(int p) {
        E(p);
    }

    public void setDraft(String p) {
        w(p);
    }

    public void setName(String p) {
        c(p);
    }

    public void setFriend(ServerFriend p) {
        f(p);
    }

    public void setGroup(ServerGroup p) {
        k0(p);
    }

    public void setSendStatus(int p) {
        i2(p);
    }

    public void setMissedCount(int p) {
        D1(p);
    }

    public void setReadState(int p) {
        A(p);
    }

    public void setNotifyState(int p) {
        I(p);
    }

    public void setPerson(CallConversation p) {
        t3(p);
    }

    public void setCallLog(CallLog p) {
        Y(p);
    }

    public void setTimestamp(long p) {
        i(p);
    }

    public void setPinned(boolean p) {
        T3(p);
    }

    public void setContent(String p) {
        q(p);
    }

    public void setKind(int p) {
        y5(p);
    }

    public void setKey(String p) {
        l(p);
    }

    public void setExtra(String p) {
        extra = p;
    }

    @Override
    public String toString() {
        return "Conversation{" +
                "uid='" + a() + '\'' +
                ", name='" + d() + '\'' +
                ", timestamp=" + g() +
                ", type='" + h() + '\'' +
                ", content='" + y() + '\'' +
                ", callLog=" + r0() +
                '}';
    }
}
