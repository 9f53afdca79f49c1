package com.zenrimex.cyvabex.contact;

import com.zenrimex.cyvabex.friend.ServerFriend;

import app.util2.MtcUserUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A phone number or e-mail address of the device's address book, kept in Realm with the app user
 * it belongs to, if any. Stored fields as RealmHelper's migration leaves them. value is the
 * phone number; a contact found to be an app user (registered) is hidden from the invite list.
 */
public class Contact extends RealmObject {

    @PrimaryKey
    public String value;
    public long androidContactId;
    public String name;
    public String nameSortKey;
    public String uid;
    public ServerFriend serverFriend;
    public boolean isUploaded;
    public boolean registered;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPhone() {
        return value;
    }

    /** The phone's user URI, as the contact lookup sends and answers it. */
    public String getPhoneUri() {
        return MtcUserUtils.formatUserUri("phone", value);
    }

    public String getUri() {
        return getPhoneUri();
    }

    public void setAndroidContactId(long androidContactId) {
        this.androidContactId = androidContactId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameSortKey(String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public ServerFriend getFriend() {
        return serverFriend;
    }

    public void setServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public String getServerFriendName() {
        return serverFriend == null ? null : serverFriend.getName();
    }

    public boolean isServerFriendVerified() {
        return serverFriend != null && serverFriend.isVerified();
    }

    public void setUploaded(boolean uploaded) {
        this.isUploaded = uploaded;
    }

    /** The contact's app user has their messages muted (status 1, see FriendNames.isStarred). */
    public boolean isServerFriendMuted() {
        return serverFriend != null && serverFriend.getStatus() == 1;
    }

    public boolean isHidden() {
        return registered;
    }

    public void setHidden(boolean registered) {
        this.registered = registered;
    }
}
