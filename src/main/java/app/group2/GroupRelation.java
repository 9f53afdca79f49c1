/*
 * Holds one relation record as a Realm object: uid, name and the friend reference go through the
 * realmGet$/realmSet$ proxy methods, while the group, member and avatar fields are read and
 * written directly. Identity is the uid alone, so equals and hashCode agree for any two records
 * with equal uids, whatever their other fields hold. The getFriend, getGroup, getMember, getUserId
 * and getDisplayName aliases return the same values as the matching getters.
 */
package app.group2;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.app_group2_GroupRelationRealmProxyInterface;

import java.util.Objects;

/**
 * Realm object relating a uid and a display name to an optional
 * {@link ServerFriend}, {@link ServerGroup} and {@link ServerMember}.
 */
public class GroupRelation extends RealmObject implements app_group2_GroupRelationRealmProxyInterface {

    /**
     * Identity key: equals and hashCode look only at this value, so two relations with null uids
     * also compare equal.
     */
    public String uid;

    public String name;

    public ServerFriend serverFriend;
    public ServerGroup serverGroup;
    public ServerMember serverMember;

    public String avatarUrl;

    /**
     * Realm needs a public no-argument constructor to build instances itself.
     */
    public GroupRelation() {}

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public ServerFriend getServerFriend() {
        return realmGet$serverFriend();
    }

    public void setServerFriend(ServerFriend serverFriend) {
        realmSet$serverFriend(serverFriend);
    }

    public ServerGroup getServerGroup() {
        return serverGroup;
    }

    public void setServerGroup(ServerGroup serverGroup) {
        this.serverGroup = serverGroup;
    }

    public ServerMember getServerMember() {
        return serverMember;
    }

    public void setServerMember(ServerMember serverMember) {
        this.serverMember = serverMember;
    }

    @Override
    public String toString() {
        // Friend, group and member are printed as key-label pairs rather than through their own
        // toString, with the literal text null when a reference is absent.
        return "RORelation{" +
                "uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", serverFriend=" + (realmGet$serverFriend() == null ? "null" : realmGet$serverFriend().getKey() + "-" + realmGet$serverFriend().getLabel()) +
                ", serverGroup=" + (serverGroup == null ? "null" : serverGroup.getKey() + "-" + serverGroup.getLabel()) +
                ", serverMember=" + (serverMember == null ? "null" : serverMember.getKey() + "-" + serverMember.getLabel()) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupRelation)) return false;
        GroupRelation that = (GroupRelation) o;
        // Name, avatar and the three references are ignored here, which keeps equals consistent
        // with hashCode.
        return Objects.equals(realmGet$uid(), that.realmGet$uid());
    }

    @Override
    public int hashCode() {
        // Objects.hashCode yields 0 for a null uid, matching equals, where two null uids are
        // equal.
        return Objects.hashCode(realmGet$uid());
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    // Proxy accessors for the managed uid, name and serverFriend fields.

    @Override
    public String realmGet$uid() {
        // Plain field access; getUid, setUid, getUserId, equals and hashCode all route through
        // these proxy methods rather than reading the field.
        return uid;
    }

    @Override
    public void realmSet$uid(String value) {
        uid = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public ServerFriend realmGet$serverFriend() {
        return serverFriend;
    }

    @Override
    public void realmSet$serverFriend(ServerFriend value) {
        serverFriend = value;
    }

    public ServerFriend getFriend() {
        return realmGet$serverFriend();
    }

    public ServerGroup getGroup() {
        return serverGroup;
    }

    public ServerMember getMember() {
        return serverMember;
    }

    public String getUserId() {
        return realmGet$uid();
    }

    /** The relation's own name, as it was found. */
    public String getDisplayName() {
        // Returns the same value as getName.
        return realmGet$name();
    }
}
