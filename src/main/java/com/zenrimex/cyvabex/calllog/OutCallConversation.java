package com.zenrimex.cyvabex.calllog;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import app.friend2.FriendOps;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * One row of the second phone's recent calls: the latest call to a phone number (a "MinCall" log),
 * with its peer, time, result state and reason, and duration. Stored under the fields of schema
 * version 185.
 */
public class OutCallConversation extends RealmObject {
    public String uid;
    public String name;
    public ServerFriend serverFriend;
    public long timestamp;
    public int state;
    public int reason;
    public long duration;

    public OutCallConversation() {
    }

    /** Takes the peer and the call of a call log; the log keeps the peer's uri in displayName. */
    public void applyCallLog(Realm realm, CallLog log) {
        uid = log.getUid();
        name = log.getName();
        serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(log.getDisplayName(), log.getUid(), log.getName()));
        timestamp = log.getTimestamp();
        state = log.getState();
        reason = log.getSequence();
        duration = log.getDuration();
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public ServerFriend getFriend() {
        return serverFriend;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The call's result state, as the call log colours read it. */
    public int getStatus() {
        return state;
    }

    public int getReason() {
        return reason;
    }

    public long getDuration() {
        return duration;
    }
}
