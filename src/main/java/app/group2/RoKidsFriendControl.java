/*
 * Realm row keyed by imdnId that holds the strings from, groupName and allowed, plus a linked
 * ServerFriend object. It has plain getters and setters, and toString lists every field with the
 * friend object second.
 */
package app.group2;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RoKidsFriendControl extends RealmObject {

    /**
     * As the primary key, imdnId must be unique; Realm rejects a plain insert that repeats an
     * existing key.
     */
    @PrimaryKey
    public String imdnId;
    public String from;
    public String groupName;
    public String allowed;
    /**
     * Stored as a Realm link, so ServerFriend has to be a Realm model class for this schema to
     * build.
     */
    public ServerFriend serverFriend;

    public String getImdnId() {
        return imdnId;
    }

    public void setImdnId(String id) {
        this.imdnId = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAllowed() {
        return allowed;
    }

    public void setAllowed(String allowed) {
        this.allowed = allowed;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public void setServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    @Override
    public String toString() {
        return "ROKidsFriendControl{" +
                "imdnId='" + imdnId + '\'' +
                ", serverFriend=" + serverFriend +
                ", from='" + from + '\'' +
                ", groupName='" + groupName + '\'' +
                ", allowed='" + allowed + '\'' +
                '}';
    }
}
