/*
 * Holds one friend request so that Gson can read it from the server's JSON and callers can build
 * one with setters that each return the same object, so a request can be filled in one chained
 * expression. The keys given by SerializedName use the server's capitalised names, and two of them
 * land in fields with other names: Uid fills rid, and Application fills description. from, msgId,
 * box and inviteeUid have no annotation, so Gson matches them by their own field names.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A friend request as the IM server or a push delivers it (JSON). The description holds the
 * request's ServerBuddyInviteInfo as JSON. From MtcBuddyApplyReceivedNotification, rid is the
 * applicant's uid.
 */
@Keep
public class ImBuddyApplyInfo {

    private int from;
    private int msgId;
    @SerializedName("ApplyId")
    private int applyId;
    private String box;
    @SerializedName("Uid")
    private String rid;
    /**
     * This field has no key mapping, so it is filled only by setInviteeUid or by a JSON key
     * spelled exactly inviteeUid.
     */
    private String inviteeUid;
    @SerializedName("RelationType")
    private int relationType;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("Application")
    private String description;
    @SerializedName("Time")
    private long time;

    public int getFrom() {
        return from;
    }

    public ImBuddyApplyInfo setFrom(int from) {
        this.from = from;
        return this;
    }

    public int getMsgId() {
        return msgId;
    }

    public ImBuddyApplyInfo setMsgId(int msgId) {
        this.msgId = msgId;
        return this;
    }

    public int getApplyId() {
        return applyId;
    }

    public ImBuddyApplyInfo setApplyId(int applyId) {
        this.applyId = applyId;
        return this;
    }

    public String getBox() {
        return box;
    }

    public ImBuddyApplyInfo setBox(String box) {
        this.box = box;
        return this;
    }

    public String getRid() {
        return rid;
    }

    /**
     * This sets the field that the Uid key fills, so a request built by hand has to carry here the
     * same person that a received one would.
     */
    public ImBuddyApplyInfo setRid(String rid) {
        this.rid = rid;
        return this;
    }

    public ImBuddyApplyInfo setInviteeUid(String inviteeUid) {
        this.inviteeUid = inviteeUid;
        return this;
    }

    public ImBuddyApplyInfo setRelationType(int relationType) {
        this.relationType = relationType;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ImBuddyApplyInfo setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ImBuddyApplyInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public long getTime() {
        return time;
    }

    public ImBuddyApplyInfo setTime(long time) {
        this.time = time;
        return this;
    }
}
