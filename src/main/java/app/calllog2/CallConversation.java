package app.calllog2;

import app.conf2.DiscoverConfLog;

import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;

import app.friend2.FriendOps;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.model.Person;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The latest call with one peer, group or conference, kept in Realm for the calls list. Stored
 * fields as RealmHelper's migration leaves them; remark is the group's category, as on ServerGroup.
 */
public class CallConversation extends RealmObject {

    @PrimaryKey
    public String uri;
    public String uid;
    public String name;
    public int unreadCount;
    public String serverCallId;
    public long timestamp;
    public boolean incoming;
    public int state;
    public int reason;
    public String content;
    public ServerFriend serverFriend;
    public String type;
    public long duration;
    public String category;
    public ServerGroup serverGroup;
    public ConfScheduledLog confScheduledLog;
    public DiscoverConfLog discoverConfLog;

    public String getUri() {
        return uri;
    }

    public String getUid() {
        return uid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public ServerFriend getFriend() {
        return serverFriend;
    }

    public ServerGroup getGroup() {
        return serverGroup;
    }

    public String getRemark() {
        return category;
    }

    public DiscoverConfLog getConfLog() {
        return discoverConfLog;
    }

    public ConfScheduledLog getScheduledLog() {
        return confScheduledLog;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return state;
    }

    /**
     * The call's end code, kept from the call log's sequence.
     */
    public int getMode() {
        return reason;
    }

    public long getDuration() {
        return duration;
    }

    public String getDescription() {
        return content;
    }

    public String getDisplayName() {
        return CallConversationNames.getDisplayName(this);
    }

    /**
     * Takes the peer and the call of the latest call log. A call log keeps the peer's uri in its
     * displayName (CallLog.createFromPerson), and its display name in name.
     */
    public void applyCallLog(Realm realm, CallLog log) {
        if (uri == null) {
            uri = log.getDisplayName();
        }
        uid = log.getUid();
        name = log.getName();
        serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(log.getDisplayName(), log.getUid(), log.getName()));
        serverCallId = log.getServerCallId();
        timestamp = log.getTimestamp();
        incoming = log.isIncoming();
        state = log.getState();
        reason = log.getSequence();
        content = log.getContent();
        type = log.getType();
        duration = log.getDuration();
    }
}
