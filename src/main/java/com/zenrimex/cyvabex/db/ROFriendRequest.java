package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import time.ServerTime;

/**
 * The newest friend request of one user, kept in Realm under the table name that RealmHelper's
 * migration gives it; its details are in requestInfo. It travels in a Bundle to the request's
 * details screen.
 */
@RealmClass(name = "ServerFriendNewHistory")
public class ROFriendRequest extends RealmObject implements Parcelable {

    @PrimaryKey
    public String uid;
    public ServerFriend serverFriend;
    public boolean expired;
    public ROFriendRequestInfo requestInfo;

    public ROFriendRequest() {
    }

    protected ROFriendRequest(Parcel in) {
        uid = in.readString();
        expired = in.readByte() != 0;
        serverFriend = in.readParcelable(ServerFriend.class.getClassLoader());
        requestInfo = in.readParcelable(ROFriendRequestInfo.class.getClassLoader());
    }

    public String getUid() {
        return uid;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public ROFriendRequestInfo getRequestInfo() {
        return requestInfo;
    }

    /**
     * Flagged, or older than a FriendRequest lives (7 days) on the server clock, counted from the
     * newest request's time.
     */
    public boolean isExpired() {
        return expired || requestInfo != null
                && ServerTime.clock.nowMillis() - requestInfo.timestamp > FriendRequest.EXPIRY_DURATION_MS;
    }

    /**
     * Fixes the expiry for the details screen: a request past its time is flagged expired, so the
     * copy that travels in the Bundle keeps the state it was opened with.
     */
    public void prepareDetails() {
        expired = isExpired();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeParcelable(serverFriend, flags);
        dest.writeParcelable(requestInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ROFriendRequest> CREATOR = new Creator<ROFriendRequest>() {
        @Override
        public ROFriendRequest createFromParcel(Parcel in) {
            return new ROFriendRequest(in);
        }

        @Override
        public ROFriendRequest[] newArray(int size) {
            return new ROFriendRequest[size];
        }
    };
}
