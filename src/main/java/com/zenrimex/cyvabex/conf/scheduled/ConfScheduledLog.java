/*
 * Holds one scheduled conference as a Realm-stored record that can also be passed between Android
 * components as a Parcelable. create builds a record from a ConferenceSummary through the chaining
 * with* setters and takes the chairman from the member list. The Parcel constructor and
 * writeToParcel rebuild and flatten the record field by field in one fixed sequence. isNotifiable,
 * isFinishedState and getEndTime are derived from state, readState, startTime and duration. The
 * *Value methods forward to the plain getters.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.os.Parcel;
import android.os.Parcelable;

import app.conference2.ConferenceSummary;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConfScheduledLog extends RealmObject implements Parcelable {
    /**
     * This is the Realm primary key, and create fills it from the summary's confUuid, so each
     * conference uuid maps to one stored row.
     */
    @PrimaryKey
    public String uuid;
    public String confNumber, title, chairmanUid, chairmanName;
    public long startTime;
    /**
     * Duration is in minutes, as getEndTime converts it with TimeUnit.MINUTES.
     */
    public int duration;
    public String password;
    public boolean chairmanVideoOpen, allowJoinBeforeChairman;

    public long connectedTime;

    public int type;

    /**
     * A progress code read by isNotifiable (2 and above, with 2 depending on readState) and by
     * isFinishedState (100). It starts at 0.
     */
    public int state;
    public boolean readState;

    public boolean inConf;
    public int status;

    public long lastJoinTime;

    @Ignore
    public int itemType;

    public long updateTime;

    public int secrecy;
    public String confKey;

    /**
     * Realm needs a public no-argument constructor to create instances. New records start at state
     * 0 and marked as read.
     */
    public ConfScheduledLog() {
        state = 0;
        readState = true;
    }

    public static ConfScheduledLog create(ConferenceSummary conf) {
        // Type 0 is the value isTypeDefault tests for. chairmanUid first takes the creator's
        // identity and may be replaced below.
        ConfScheduledLog log = new ConfScheduledLog()
                .withUuid(conf.confUuid)
                .withConfNumber(conf.confId)
                .withTitle(conf.title)
                .withChairmanUid(conf.createUserIdentity)
                .withStartTime(conf.startTime)
                .withDuration(conf.keepDuration)
                .withPassword(conf.password)
                .withChairmanVideoOpen(conf.chairmanVideo)
                .withAllowJoinBeforeChairman(conf.joinBeforeChairman)
                .withType(0);
        // 取成员列表中主持人的名字和 uid
        for (ConferenceSummary.MemberEntry member : (List<ConferenceSummary.MemberEntry>) conf.memberList) {
            // The first member flagged as chairman wins and overrides both name and uid.
            // conf.memberList must be non-null, or the for-each throws NullPointerException.
            if (member.chairman) {
                log.withChairmanName(member.memberName);
                log.withChairmanUid(member.userIdentity);
                break;
            }
        }
        // With no chairman in the list, the uid stays the creator's and the name becomes an empty
        // string. A record just made here therefore never has a null chairmanName.
        if (log.getChairmanName() == null) {
            log.withChairmanName("");
        }
        return log;
    }

    public ConfScheduledLog withChairmanUid(String chairmanUid) {
        this.chairmanUid = chairmanUid;
        return this;
    }

    public ConfScheduledLog withChairmanVideoOpen(boolean chairmanVideoOpen) {
        this.chairmanVideoOpen = chairmanVideoOpen;
        return this;
    }

    public ConfScheduledLog withConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
        return this;
    }

    public ConfScheduledLog withConfNumber(String confNumber) {
        this.confNumber = confNumber;
        return this;
    }

    public ConfScheduledLog withTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfScheduledLog withAllowJoinBeforeChairman(boolean allowJoinBeforeChairman) {
        this.allowJoinBeforeChairman = allowJoinBeforeChairman;
        return this;
    }

    public ConfScheduledLog withChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
        return this;
    }

    public ConfScheduledLog withDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ConfScheduledLog withStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public ConfScheduledLog withType(int type) {
        this.type = type;
        return this;
    }

    public ConfScheduledLog withPassword(String password) {
        this.password = password;
        return this;
    }

    public ConfScheduledLog withState(int state) {
        this.state = state;
        return this;
    }

    public ConfScheduledLog withInConf(boolean inConf) {
        this.inConf = inConf;
        return this;
    }

    public ConfScheduledLog withLastJoinTime(long lastJoinTime) {
        this.lastJoinTime = lastJoinTime;
        return this;
    }

    public ConfScheduledLog withReadState(boolean readState) {
        this.readState = readState;
        return ConfScheduledLog.this;
    }

    public ConfScheduledLog setItemType(int itemType) {
        this.itemType = itemType;
        return ConfScheduledLog.this;
    }

    public ConfScheduledLog withUuid(String uuid) {
        this.uuid = uuid;
        return ConfScheduledLog.this;
    }

    public int getItemType() {
        return itemType;
    }

    // 状态大于 2，或状态为 2 且已读
    public boolean isNotifiable() {
        // && binds tighter than ||, so this reads state > 2 || (state == 2 && readState). State 3
        // unread gives true, state 2 unread gives false, state 1 read gives false, and finished
        // state 100 gives true.
        return state > 2 || state == 2 && readState;
    }

    public boolean isTypeDefault() {
        return type == 0;
    }

    public boolean isFinishedState() {
        return state == 100;
    }

    public long getEndTime() {
        // startTime is treated as milliseconds: startTime 1,000,000 with duration 30 gives
        // 1,000,000 + 1,800,000 = 2,800,000.
        return getStartTime() + TimeUnit.MINUTES.toMillis(getDuration());
    }

    /**
     * Fields are read in the same sequence writeToParcel writes them. lastJoinTime, updateTime,
     * secrecy and confKey are not in the parcel, so a copy rebuilt here keeps their Java defaults
     * (0 or null).
     */
    public ConfScheduledLog(Parcel in) {
        state = 0;
        readState = true;
        uuid = in.readString();
        confNumber = in.readString();
        title = in.readString();
        chairmanUid = in.readString();
        chairmanName = in.readString();
        startTime = in.readLong();
        duration = in.readInt();
        password = in.readString();
        chairmanVideoOpen = in.readByte() != 0;
        allowJoinBeforeChairman = in.readByte() != 0;
        connectedTime = in.readLong();
        type = in.readInt();
        state = in.readInt();
        readState = in.readByte() != 0;
        inConf = in.readByte() != 0;
        status = in.readInt();
        itemType = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel and to
     * size arrays of them.
     */
    public static final Creator<ConfScheduledLog> CREATOR = new Creator<ConfScheduledLog>() {
        @Override
        public ConfScheduledLog createFromParcel(Parcel in) {
            return new ConfScheduledLog(in);
        }

        @Override
        public ConfScheduledLog[] newArray(int size) {
            return new ConfScheduledLog[size];
        }
    };

    public String getUuid() {
        return this.uuid;
    }

    public String getConfNumber() {
        return this.confNumber;
    }

    public String getTitle() {
        return this.title;
    }

    public String getChairmanUid() {
        return this.chairmanUid;
    }

    public String getChairmanName() {
        return this.chairmanName;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isChairmanVideoOpen() {
        return this.chairmanVideoOpen;
    }

    public boolean isAllowJoinBeforeChairman() {
        return this.allowJoinBeforeChairman;
    }

    public long getConnectedTime() {
        return this.connectedTime;
    }

    public int getType() {
        return this.type;
    }

    public int getState() {
        return this.state;
    }

    public boolean isReadState() {
        return this.readState;
    }

    public boolean isInConf() {
        return this.inConf;
    }

    public long getLastJoinTime() {
        return this.lastJoinTime;
    }

    public int getSecrecy() {
        return secrecy;
    }

    public String getConfKey() {
        return confKey;
    }

    public ConfScheduledLog setConfKey(String confKey) {
        this.confKey = confKey;
        return this;
    }

    @Override
    public String toString() {
        // Covers the parcelled fields plus lastJoinTime, and leaves out updateTime, secrecy and
        // confKey.
        return "ConfScheduledLog{" +
                "uuid='" + getUuid() + '\'' +
                ", confNumber='" + getConfNumber() + '\'' +
                ", title='" + getTitle() + '\'' +
                ", chairmanUid='" + getChairmanUid() + '\'' +
                ", chairmanName='" + getChairmanName() + '\'' +
                ", startTime=" + getStartTime() +
                ", duration=" + getDuration() +
                ", password='" + getPassword() + '\'' +
                ", chairmanVideoOpen=" + isChairmanVideoOpen() +
                ", allowJoinBeforeChairman=" + isAllowJoinBeforeChairman() +
                ", lastJoinTime=" + getLastJoinTime() +
                ", connectedTime=" + getConnectedTime() +
                ", type=" + getType() +
                ", state=" + getState() +
                ", readState=" + isReadState() +
                ", inConf=" + isInConf() +
                ", status=" + getStatus() +
                ", itemType=" + itemType +
                '}';
    }

    // The callers' names for the values above: the conf id is the conference number, and a log in
    // state 100 is finished.

    public String getUuidValue() {
        return getUuid();
    }

    public String getConfNumberValue() {
        return getConfNumber();
    }

    public String getConfIdValue() {
        return getConfNumber();
    }

    public String getTitleValue() {
        return getTitle();
    }

    public long getStartTimeValue() {
        return getStartTime();
    }

    public int getDurationValue() {
        return getDuration();
    }

    public String getPasswordValue() {
        return getPassword();
    }

    /**
     * Although named like a plain setter, it returns this, so it chains like the with* methods.
     */
    public ConfScheduledLog setPassword(String password) {
        return withPassword(password);
    }

    public boolean isChairmanVideoOpenValue() {
        return isChairmanVideoOpen();
    }

    public boolean isAllowJoinValue() {
        return isAllowJoinBeforeChairman();
    }

    public long getConnectedTimeValue() {
        return getConnectedTime();
    }

    public int getTypeValue() {
        return getType();
    }

    public boolean isReadStateValue() {
        return isReadState();
    }

    public boolean isInConfValue() {
        return isInConf();
    }

    public long getLastJoinTimeValue() {
        return getLastJoinTime();
    }

    public boolean isFinished() {
        return isFinishedState();
    }

    public int getStatusCode() {
        return getStatus();
    }

    /**
     * status is separate from state: it is parcelled and printed but plays no part in isNotifiable
     * or isFinishedState.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are read back purely by position, so a new parcelled field must be added at the
        // same place here and in the Parcel constructor.
        dest.writeString(getUuid());
        dest.writeString(getConfNumber());
        dest.writeString(getTitle());
        dest.writeString(getChairmanUid());
        dest.writeString(getChairmanName());
        dest.writeLong(getStartTime());
        dest.writeInt(getDuration());
        dest.writeString(getPassword());
        dest.writeByte(isChairmanVideoOpen() ? (byte) 1 : (byte) 0);
        dest.writeByte(isAllowJoinBeforeChairman() ? (byte) 1 : (byte) 0);
        dest.writeLong(getConnectedTime());
        dest.writeInt(getType());
        dest.writeInt(getState());
        dest.writeInt(isReadState() ? 1 : 0);
        dest.writeInt(isInConf() ? 1 : 0);
        dest.writeInt(getStatus());
        dest.writeInt(itemType);
    }
}
