/*
 * Stores one group member as a Realm record keyed by a "<gid>.<uid>" id, and lets the same object
 * be written to a Parcel and shown as a list row of item type 2. Most public getters and setters
 * forward to the realmGet$/realmSet$ pairs, which alone touch those fields; the note, group,
 * groups and thumbnailUrl accessors use their fields directly. Both constructors first inject the
 * proxy's object context when the instance is a RealmObjectProxy, then clear the groups backlink.
 * Parcel writing and reading share one field order, and equality compares id and uid.
 */
package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_zenrimex_cyvabex_db_ServerMemberRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.RealmField;

import app.util2.MtcUserUtils;

/**
 * Realm-stored group member that also travels in Parcels and shows as a list row. Accessors go
 * through the com_zenrimex_cyvabex_db_ServerMemberRealmProxyInterface methods rather than the fields, so a RealmObjectProxy subclass that overrides
 * them sees every read and write.
 */
public class ServerMember extends RealmObject implements Parcelable, MultiItemEntity, com_zenrimex_cyvabex_db_ServerMemberRealmProxyInterface {

    /**
     * Primary key, stored under the column name "id"; it is set through setId or setMemberId and
     * is expected in the "<gid>.<uid>" form that joinKey builds and getIdPrefix splits.
     */
    @PrimaryKey
    @RealmField("id")
    public String memberId;
    public String uid;
    public String name;
    public String sortKey;
    public int relationType;
    public String note;
    /**
     * Backlink that Realm fills with every ServerGroup whose serverMembers list holds this member;
     * the constructors only set it to null, and nothing here writes to it otherwise.
     */
    @LinkingObjects("serverMembers")
    public RealmResults<ServerGroup> groups;
    public ServerGroup group;
    public ServerFriend serverFriend;
    // The avatar of a member read off a group invite; not stored.
    @Ignore
    public String thumbnailUrl;

    /**
     * For gid "g1" and uid "u2" this gives "g1.u2"; the parts are not checked, so a dot inside
     * either one yields a key that isValidKey rejects because the split then gives more than two
     * pieces.
     */
    public static String joinKey(String gid, String uid) {
        return gid + "." + uid;
    }

    // A valid key has the form "<gid>.<uid>"
    public static boolean isValidKey(String key) {
        // The dot is escaped because split takes a regex; key must not be null, and "a.b.c" splits
        // into three parts, so it fails the length check before the gid and uid are tested.
        String[] split = key.split("\\.");
        return split.length == 2 && MtcUserUtils.isValidGid(split[0]) && MtcUserUtils.isValidUid(split[1]);
    }

    public String getIdPrefix() {
        // Returns the text before the first dot, so "g1.u2" gives "g1"; an id with no dot comes
        // back whole, and the id must not be null.
        return realmGet$memberId().split("\\.")[0];
    }

    public String getId() {
        return realmGet$memberId();
    }

    public String getName() {
        return realmGet$name();
    }

    /** The member's key (its id, "<gid>.<uid>") and label (its name), as the relation rows print them. */
    public String getKey() {
        return getId();
    }

    public String getLabel() {
        return getName();
    }

    public String getMemberId() {
        return getId();
    }

    /** joinKey, and the member's name, under the names that the conference and message code use. */
    public static String makeId(String gid, String uid) {
        return joinKey(gid, uid);
    }

    public String getNickname() {
        return getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public void setMemberId(String id) {
        setId(id);
    }


    /**
     * Needs groups to be non-null, as it is once Realm has filled the backlink; first(null)
     * returns null instead of throwing when no group links to this member.
     */
    public ServerGroup getGroupFromProxy() {
        return (ServerGroup) getGroups().first(null);
    }

    public RealmResults getGroups() {
        return groups;
    }

    public void setGroups(RealmResults groups) {
        this.groups = groups;
    }

    public int getRelationType() {
        return realmGet$relationType();
    }

    public ServerFriend getServerFriend() {
        return realmGet$serverFriend();
    }

    public String getSortKey() {
        return realmGet$sortKey();
    }

    public String getMemberNote() {
        return note;
    }

    /** getServerFriend under the name that the avatar view uses. */
    public ServerFriend getFriend() {
        return getServerFriend();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setId(String id) {
        realmSet$memberId(id);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setRelationType(int relation) {
        realmSet$relationType(relation);
    }

    public void setServerFriend(ServerFriend f) {
        realmSet$serverFriend(f);
    }

    public void setSortKey(String sortKey) {
        realmSet$sortKey(sortKey);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setGroup(ServerGroup group) {
        this.group = group;
    }

    public ServerMember() {
        // Lets a Realm proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setGroups(null);
    }

    @Override
    public void realmSet$memberId(String id) {
        this.memberId = id;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$uid(String id) {
        this.uid = id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$sortKey() {
        return sortKey;
    }

    @Override
    public void realmSet$sortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public ServerGroup getGroup() {
        return group;
    }

    @Override
    public ServerFriend realmGet$serverFriend() {
        return serverFriend;
    }

    @Override
    public void realmSet$serverFriend(ServerFriend friend) {
        serverFriend = friend;
    }

    @Override
    public int realmGet$relationType() {
        return relationType;
    }

    @Override
    public void realmSet$relationType(int relationType) {
        this.relationType = relationType;
    }

    /**
     * Fixed row kind for a multi-type BaseQuickAdapter; other MultiItemEntity types shown in the
     * same list need different numbers for their rows to be told apart.
     */
    @Override
    public
    int getItemType() {
        return 2;
    }

    @Override
    public String toString() {
        return "ServerMember{" +
                "id='" + realmGet$memberId() + '\'' +
                ", uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", sortKey='" + realmGet$sortKey() + '\'' +
                ", relationType=" + realmGet$relationType() +
                ", serverFriend=" + realmGet$serverFriend() +
                '}';
    }

    @Override
    public
    int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, uid, name, sortKey, relationType, note;
     * changing one order without the other shifts every later value. serverFriend, group, groups
     * and thumbnailUrl do not travel in the Parcel.
     */
    public ServerMember(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setGroups(null);
        realmSet$memberId(in.readString());
        realmSet$uid(in.readString());
        realmSet$name(in.readString());
        realmSet$sortKey(in.readString());
        realmSet$relationType(in.readInt());
        note = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$memberId());
        dest.writeString(realmGet$uid());
        dest.writeString(realmGet$name());
        dest.writeString(realmGet$sortKey());
        dest.writeInt(realmGet$relationType());
        dest.writeString(note);
    }

    @Override
    public
    boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes means a Realm proxy subclass and a plain ServerMember with the same id
        // and uid are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServerMember that = (ServerMember) o;
        // TextUtils.equals counts two null ids, or two null uids, as equal.
        return TextUtils.equals(realmGet$memberId(), that.realmGet$memberId()) && TextUtils.equals(realmGet$uid(), that.realmGet$uid());
    }

    @Override
    public
    int hashCode() {
        // Uses the id alone, which agrees with equals because equal members share an id; the id
        // must be non-null here.
        return realmGet$memberId().hashCode();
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
