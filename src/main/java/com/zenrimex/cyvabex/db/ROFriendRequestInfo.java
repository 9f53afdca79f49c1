/*
 * Carries what one friend request said as a Realm row that can also cross a Parcel. The Parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them.
 * ROFriendRequest parcels this object inside its own data and reads its timestamp for the expiry
 * check.
 */
package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * What one friend request said: sender, message, where it came from and when (ms), keyed by its
 * message id. Stored fields as RealmHelper's migration leaves them.
 */
public class ROFriendRequestInfo extends RealmObject implements Parcelable {

    @PrimaryKey
    public String imdnId;
    public String uid;
    public long msgIdx;
    public String message;
    public String from;
    public long timestamp;
    public String groupName;
    public boolean read;

    public ROFriendRequestInfo() {
    }

    /**
     * Reads must match writeToParcel in both order and type. A field added to one side and not the
     * other shifts every later read.
     */
    protected ROFriendRequestInfo(Parcel in) {
        imdnId = in.readString();
        uid = in.readString();
        msgIdx = in.readLong();
        message = in.readString();
        from = in.readString();
        timestamp = in.readLong();
        groupName = in.readString();
        // The boolean travels as a single byte, 1 or 0.
        read = in.readByte() != 0;
    }

    public String getImdnId() {
        return imdnId;
    }

    public String getUid() {
        return uid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imdnId);
        dest.writeString(uid);
        dest.writeLong(msgIdx);
        dest.writeString(message);
        dest.writeString(from);
        dest.writeLong(timestamp);
        dest.writeString(groupName);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ROFriendRequestInfo> CREATOR = new Creator<ROFriendRequestInfo>() {
        @Override
        public ROFriendRequestInfo createFromParcel(Parcel in) {
            return new ROFriendRequestInfo(in);
        }

        @Override
        public ROFriendRequestInfo[] newArray(int size) {
            return new ROFriendRequestInfo[size];
        }
    };
}
