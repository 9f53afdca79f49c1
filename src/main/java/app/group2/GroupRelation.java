package app.group2;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.o2_2;

import java.util.Objects;

/**
 * Realm object relating a uid and a display name to an optional
 * {@link ServerFriend}, {@link ServerGroup} and {@link ServerMember}.
 */
public class GroupRelation extends RealmObject implements o2_2 {

    public String uid;

    public String name;

    public ServerFriend serverFriend;
    public ServerGroup serverGroup;
    public ServerMember serverMember;

    public String avatarUrl;

    public GroupRelation() {}

    public String getName() {
        return d();
    }

    public void setName(String name) {
        c(name);
    }

    public String getUid() {
        return a();
    }

    public void setUid(String uid) {
        b(uid);
    }

    public ServerFriend getServerFriend() {
        return e();
    }

    public void setServerFriend(ServerFriend serverFriend) {
        f(serverFriend);
    }

    public ServerGroup getServerGroup() {
        // serverGroup, serverMember and avatarUrl are read and written directly. uid, name and
        // serverFriend go through the interface methods below.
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
        // The label printed is RORelation, not the class name. Each linked object is shown as
        // key-label, or as null.
        return "RORelation{" +
                "uid='" + a() + '\'' +
                ", name='" + d() + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", serverFriend=" + (e() == null ? "null" : e().getKey() + "-" + e().getLabel()) +
                ", serverGroup=" + (serverGroup == null ? "null" : serverGroup.getKey() + "-" + serverGroup.getLabel()) +
                ", serverMember=" + (serverMember == null ? "null" : serverMember.getKey() + "-" + serverMember.getLabel()) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupRelation)) return false;
        GroupRelation that = (GroupRelation) o;
        // Equality and the hash use only the uid. Relations with the same uid are equal even when
        // their name or links differ, and two null uids are equal.
        return Objects.equals(a(), that.a());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(a());
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    // Proxy accessors for the managed uid, name and serverFriend fields.

    @Override
    public String a() {
        return uid;
    }

    @Override
    public void b(String value) {
        uid = value;
    }

    @Override
    public String d() {
        return name;
    }

    @Override
    public void c(String value) {
        name = value;
    }

    @Override
    public ServerFriend e() {
        return serverFriend;
    }

    @Override
    public void f(ServerFriend value) {
        serverFriend = value;
    }
}
