package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.u2_2;

import app.util2.MtcUserUtils;

/**
 * Realm-stored group member that also travels in Parcels and shows as a list row. Accessors go
 * through the u2_2 methods rather than the fields, so a RealmObjectProxy subclass that overrides
 * them sees every read and write.
 */
public class ServerMember extends RealmObject implements Parcelable, MultiItemEntity, u2_2 {

    public String memberId;
    public String uid;
    public String name;
    public String sortKey;
    public int relationType;
    public String note;
    public RealmResults groups;
    public ServerGroup group;
    public ServerFriend serverFriend;

    /**
     * Builds the member id, e.g. joinKey("g1", "42") gives "g1.42". isValidKey and getGid split
     * this key on dots.
     */
    public static String joinKey(String gid, String uid) {
        return gid + "." + uid;
    }

    // A valid key has the form "<gid>.<uid>"
    public static boolean isValidKey(String key) {
        // The dot is escaped because split takes a regex. A null key throws. A key with more than
        // one dot never passes the two-part check.
        String[] split = key.split("\\.");
        return split.length == 2 && MtcUserUtils.isValidGid(split[0]) && MtcUserUtils.isValidUid(split[1]);
    }

    public String getGid() {
        // Returns the text before the first dot, or the whole id if it has no dot. Throws if the
        // id was never set.
        return k().split("\\.")[0];
    }

    public String getId() {
        return k();
    }

    public String getName() {
        return d();
    }

    public ServerGroup getLinkedGroup() {
        return (ServerGroup) getGroups().c(null);
    }

    public RealmResults getGroups() {
        return groups;
    }

    public void setGroups(RealmResults groups) {
        this.groups = groups;
    }

    public int getRelationType() {
        return R();
    }

    public ServerFriend getServerFriend() {
        return e();
    }

    public String getSortKey() {
        return O();
    }

    public String getNote() {
        return note;
    }

    public String getUid() {
        return a();
    }

    public void setId(String id) {
        z(id);
    }

    public void setName(String name) {
        c(name);
    }

    public void setRelationType(int relation) {
        J(relation);
    }

    public void setServerFriend(ServerFriend f) {
        f(f);
    }

    public void setSortKey(String sortKey) {
        S(sortKey);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUid(String uid) {
        b(uid);
    }

    public void setGroup(ServerGroup group) {
        this.group = group;
    }

    /**
     * Groups always start out null here.
     */
    public ServerMember() {
        // Lets a Realm proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setGroups(null);
    }

    @Override
    public void z(String id) {
        this.memberId = id;
    }

    @Override
    public String k() {
        return memberId;
    }

    @Override
    public String a() {
        return uid;
    }

    @Override
    public void b(String id) {
        this.uid = id;
    }

    @Override
    public String d() {
        return name;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public String O() {
        return sortKey;
    }

    @Override
    public void S(String sortKey) {
        this.sortKey = sortKey;
    }

    public ServerGroup getGroup() {
        return group;
    }

    @Override
    public ServerFriend e() {
        return serverFriend;
    }

    @Override
    public void f(ServerFriend friend) {
        serverFriend = friend;
    }

    @Override
    public int R() {
        return relationType;
    }

    @Override
    public void J(int relationType) {
        this.relationType = relationType;
    }

    @Override
    public
    int getItemType() {
        // Row type 2 lets a multi-type adapter choose the member layout for this row.
        return 2;
    }

    @Override
    public String toString() {
        return "ServerMember{" +
                "id='" + k() + '\'' +
                ", uid='" + a() + '\'' +
                ", name='" + d() + '\'' +
                ", sortKey='" + O() + '\'' +
                ", relationType=" + R() +
                ", serverFriend=" + e() +
                '}';
    }

    @Override
    public
    int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel exactly: id, uid, name, sortKey, relationType, note.
     * Groups, group and serverFriend are not parcelled, so a copy rebuilt here has them null.
     */
    public ServerMember(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setGroups(null);
        z(in.readString());
        b(in.readString());
        c(in.readString());
        S(in.readString());
        J(in.readInt());
        note = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is paired with the Parcel constructor. Changing one without the other
        // shifts every later field.
        dest.writeString(k());
        dest.writeString(a());
        dest.writeString(d());
        dest.writeString(O());
        dest.writeInt(R());
        dest.writeString(note);
    }

    @Override
    public
    boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServerMember that = (ServerMember) o;
        // Two members are equal only when both id and uid match. A null id matches only another
        // null id.
        return TextUtils.equals(k(), that.k()) && TextUtils.equals(a(), that.a());
    }

    @Override
    public
    int hashCode() {
        // Hashes the id alone, which stays consistent with equals because equal members share an
        // id. Throws when the id is null.
        return k().hashCode();
    }

    public static final Parcelable.Creator<ServerMember> CREATOR = new Parcelable.Creator<ServerMember>() {
        @Override
        public ServerMember createFromParcel(Parcel in) {
            return new ServerMember(in);
        }

        @Override
        public ServerMember[] newArray(int size) {
            return new ServerMember[size];
        }
    };
}
