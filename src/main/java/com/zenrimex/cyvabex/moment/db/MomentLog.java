/*
 * A Realm-stored record keyed by a unique id that carries plain text fields, a time, a read flag
 * and links to a friend, a moment, a media item and a comment. As a MultiItemEntity it gives a
 * list adapter a view type chosen from momentType. As a Parcelable it writes only its scalar
 * fields, and the Parcel constructor reads them back in the same order. The linked objects are not
 * written, so a copy rebuilt from a Parcel has them null.
 */
package com.zenrimex.cyvabex.moment.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.media3.MomentItem;
import app.media3.MomentComment;
import app.media3.MomentMedia;

public class MomentLog
        extends RealmObject
        implements MultiItemEntity, Parcelable {
    /**
     * Realm keeps at most one stored row per id value, so this key must be unique among stored
     * logs.
     */
    @PrimaryKey
    public String id;
    public String type;
    public String uid;
    public String name;
    public ServerFriend serverFriend;
    public String momentId;
    /**
     * Written and read through the Parcel as a long, so the full value survives the round trip.
     */
    public long updateTime;
    public String momentType;
    public String description;
    public String emoji;
    /**
     * Defaults to false on a new log until setRead is called.
     */
    public boolean read;
    /**
     * This field and the three linked objects below are Realm links that writeToParcel skips.
     */
    public MomentMedia momentFile;
    public MomentItem moment;
    public MomentComment comment;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setMoment(MomentItem moment) {
        this.moment = moment;
    }

    public MomentItem getMoment() {
        return moment;
    }

    public ServerFriend getFriend() {
        return serverFriend;
    }

    /**
     * Returns the same name field as getName.
     */
    public String getDisplayName() {
        return name;
    }

    public void setServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setMomentType(String momentType) {
        this.momentType = momentType;
    }

    public String getMomentType() {
        return momentType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public void setComment(MomentComment comment) {
        this.comment = comment;
    }

    public MomentComment getComment() {
        return comment;
    }

    public void setMomentFile(MomentMedia momentFile) {
        this.momentFile = momentFile;
    }

    public MomentMedia getMomentFile() {
        return momentFile;
    }

    @Override
    public String toString() {
        // The linked objects are printed through their own toString, so the output grows with
        // them.
        return "MomentLog{" +
                "id='" + getId() + '\'' +
                ", type='" + getType() + '\'' +
                ", uid='" + getUid() + '\'' +
                ", name='" + getName() + '\'' +
                ", serverFriend=" + getServerFriend() +
                ", momentId='" + getMomentId() + '\'' +
                ", updateTime=" + getUpdateTime() +
                ", momentType='" + getMomentType() + '\'' +
                ", description='" + getDescription() + '\'' +
                ", emoji='" + getEmoji() + '\'' +
                ", read=" + isRead() +
                ", momentFile=" + getMomentFile() +
                ", moment=" + getMoment() +
                ", comment=" + getComment() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format, and the Parcel constructor must read in exactly
     * this order. A field added or moved on one side only would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getId());
        parcel.writeString(getType());
        parcel.writeString(getUid());
        parcel.writeString(getName());
        parcel.writeString(getMomentId());
        parcel.writeLong(getUpdateTime());
        parcel.writeString(getMomentType());
        parcel.writeString(getDescription());
        parcel.writeString(getEmoji());
        // A boolean is stored as one byte, 1 for true and 0 for false, because the read flag is
        // written with writeByte.
        parcel.writeByte((byte) (isRead() ? 1 : 0));
    }

    /**
     * Android uses this to rebuild logs from a Parcel and to size arrays of them.
     */
    public static final Creator<MomentLog> CREATOR = new Creator<MomentLog>() {
        @Override
        public MomentLog createFromParcel(Parcel parcel) {
            return new MomentLog(parcel);
        }

        @Override
        public MomentLog[] newArray(int i) {
            // The new array holds only nulls, which the Parcel machinery then fills.
            return new MomentLog[i];
        }
    };

    /**
     * Reads the values in the same order writeToParcel wrote them. serverFriend, momentFile,
     * moment and comment stay null.
     */
    public MomentLog(Parcel parcel) {
        setId(parcel.readString());
        setType(parcel.readString());
        setUid(parcel.readString());
        setName(parcel.readString());
        setMomentId(parcel.readString());
        setUpdateTime(parcel.readLong());
        setMomentType(parcel.readString());
        setDescription(parcel.readString());
        setEmoji(parcel.readString());
        // Any non-zero byte reads back as true, which matches the 1 or 0 written above.
        setRead(parcel.readByte() != 0);
    }

    /**
     * Realm builds managed instances through a public no-argument constructor, so this one must
     * stay.
     */
    public MomentLog() {
    }

    /**
     * Picks the adapter view type from momentType by exact string match. For example,
     * "Moment.Text" gives 3 and "Moment.Movie" gives 2. Any other value, null included, gives 1.
     */
    @Override
    public int getItemType() {
        if ("Moment.Text".equals(momentType)) {
            return 3;
        } else if ("Moment.Movie".equals(momentType)) {
            return 2;
        }
        return 1;
    }
}
