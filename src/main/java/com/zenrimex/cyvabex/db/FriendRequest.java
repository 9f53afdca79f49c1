/*
 * Stores a friend request as a Realm object, built from a call log entry whose content is JSON
 * invite data and tied to a ServerFriend. Every getter and setter goes through the
 * realmGet$/realmSet$ accessors, so a managed proxy can serve the values in place of the plain
 * fields. The object also travels through a Parcel, and writeToParcel and the Parcel constructor
 * must keep the same field order. Expiry comes from a stored flag combined with the request's age,
 * and equality depends on the friend alone.
 */
package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.com_zenrimex_cyvabex_db_FriendRequestRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import json.JsonParser;

import time.ServerTime;

public class FriendRequest extends RealmObject implements Parcelable, com_zenrimex_cyvabex_db_FriendRequestRealmProxyInterface {

    /**
     * Seven days, which is 604,800,000 ms. isExpired compares a request's age against it.
     */
    public static final long EXPIRY_DURATION_MS = TimeUnit.DAYS.toMillis(7);

    public FriendRequest() {
        // Managed Realm proxies need their object context injected on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets the friend and then copies everything else from the call log. It throws if the log
     * content does not parse to invite data.
     */
    public FriendRequest(ServerFriend serverFriend, CallLog callLog) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$serverFriend(serverFriend);
        populateFromCallLog(callLog);
    }

    /**
     * The fields are read and written only through the accessors below. A managed proxy overrides
     * those accessors, so going to a field directly could miss the stored value.
     */
    public ServerFriend serverFriend;

    public long timestamp;

    public boolean read;

    public long applyId;

    public String from;

    public String groupName;

    public String message;

    public boolean expired;

    public long getApplyId() {
        return realmGet$applyId();
    }

    public String getFrom() {
        return realmGet$from();
    }

    public String getGroupName() {
        return realmGet$groupName();
    }

    public String getMessage() {
        return realmGet$message();
    }

    public ServerFriend getServerFriend() {
        return realmGet$serverFriend();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    /**
     * Returns true if the flag is set or more than seven days have passed since the timestamp. For
     * example, a request from eight days ago is expired even with the flag false. This assumes the
     * timestamp is in milliseconds on the same clock as ServerTime.
     */
    public boolean isExpired() {
        return realmGet$expired()
                || ServerTime.clock.nowMillis() - realmGet$timestamp() > EXPIRY_DURATION_MS;
    }

    public boolean isRead() {
        return realmGet$read();
    }

    /**
     * Sets the flag and returns this so calls can be chained. An unset flag can still report
     * expired once the request is old enough.
     */
    public FriendRequest withExpired(boolean expired) {
        realmSet$expired(expired);
        return this;
    }

    /**
     * Returns this so it can be chained with withExpired.
     */
    public FriendRequest withRead(boolean read) {
        realmSet$read(read);
        return this;
    }

    /**
     * Parses the log content as ServerBuddyInviteInfo. requireNonNull throws NullPointerException
     * before any field changes if parsing yields null.
     */
    public void populateFromCallLog(CallLog callLog) {
        ServerBuddyInviteInfo buddyInviteInfo = JsonParser.fromJson(
                callLog.getContent(), ServerBuddyInviteInfo.class);
        Objects.requireNonNull(buddyInviteInfo);

        realmSet$timestamp(callLog.getTimestamp());
        realmSet$applyId(buddyInviteInfo.getApplyId());
        realmSet$from(buddyInviteInfo.getFrom());
        realmSet$groupName(buddyInviteInfo.getGroupName());
        realmSet$message(buddyInviteInfo.getMessage());
        // Read state is taken from the call log, and expired is reset to false, so calling this
        // again clears an earlier expired flag.
        realmSet$read(callLog.isRead());
        realmSet$expired(false);
    }

    @Override
    public ServerFriend realmGet$serverFriend() {
        return serverFriend;
    }

    @Override
    public void realmSet$serverFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read = read;
    }

    @Override
    public long realmGet$applyId() {
        return applyId;
    }

    @Override
    public void realmSet$applyId(long applyId) {
        this.applyId = applyId;
    }

    @Override
    public String realmGet$from() {
        return from;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public String realmGet$groupName() {
        return groupName;
    }

    @Override
    public void realmSet$groupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public boolean realmGet$expired() {
        return expired;
    }

    @Override
    public void realmSet$expired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as a single byte of 1 or 0. The order here is the order the Parcel
     * constructor reads in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(realmGet$serverFriend(), flags);
        dest.writeLong(realmGet$timestamp());
        dest.writeByte(realmGet$read() ? (byte) 1 : (byte) 0);
        dest.writeLong(realmGet$applyId());
        dest.writeString(realmGet$from());
        dest.writeString(realmGet$groupName());
        dest.writeString(realmGet$message());
        dest.writeByte(realmGet$expired() ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, and changing one order
     * without the other mixes up the values.
     */
    public FriendRequest(Parcel parcel) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$serverFriend(parcel.readParcelable(ServerFriend.class.getClassLoader()));
        realmSet$timestamp(parcel.readLong());
        realmSet$read(parcel.readByte() != 0);
        realmSet$applyId(parcel.readLong());
        realmSet$from(parcel.readString());
        realmSet$groupName(parcel.readString());
        realmSet$message(parcel.readString());
        realmSet$expired(parcel.readByte() != 0);
    }

    public static final Creator<FriendRequest> CREATOR = new Creator<FriendRequest>() {
        @Override
        public FriendRequest createFromParcel(Parcel source) {
            return new FriendRequest(source);
        }

        @Override
        public FriendRequest[] newArray(int size) {
            return new FriendRequest[size];
        }
    };

    /**
     * Only the friend is compared, so two requests for the same friend with different messages are
     * equal. Because getClass must match, a managed proxy and an unmanaged instance are never
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FriendRequest that = (FriendRequest) o;
        return Objects.equals(realmGet$serverFriend(), that.realmGet$serverFriend());
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent.
        return Objects.hashCode(realmGet$serverFriend());
    }

    @Override
    public String toString() {
        return "FriendRequest{" +
                "serverFriend=" + realmGet$serverFriend() +
                ", timestamp=" + realmGet$timestamp() +
                ", read=" + realmGet$read() +
                ", applyId=" + realmGet$applyId() +
                ", from='" + realmGet$from() + '\'' +
                ", groupName='" + realmGet$groupName() + '\'' +
                ", message='" + realmGet$message() + '\'' +
                ", expired=" + realmGet$expired() +
                '}';
    }
}
