/*
 * Holds one group invitation for Gson and for code that builds one with setters, each of which
 * returns the same object. No field has a SerializedName, so every JSON key is the field's own
 * name, unlike the capitalised keys of ImBuddyApplyInfo. Here rid is the group, not a person,
 * while userUid is the one invited and inviterId the one who invites.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * A group invitation as the IM server or a push delivers it (JSON): the group (rid, display
 * name), the invited user, the inviter, and the description, which holds a ServerGroupInviteInfo
 * as JSON. from is 0 for an IM message that needs a receipt and 2 for one from the server.
 */
@Keep
public class ImGroupInviteInfo {

    private int from;
    /**
     * Together with box, this names the message that delivered the invitation, and
     * ImGroupInviteCompletedInfo carries the same pair to point back at it.
     */
    private int msgId;
    private int inviteId;
    private String box;
    private String rid;
    private String userUid;
    private int relationType;
    /**
     * The name matches the buddy request's field, but here it holds the group's name, while the
     * inviter's own name goes in inviterName.
     */
    private String displayName;
    private String inviterId;
    private String inviterName;
    /**
     * This class keeps the description as an unparsed string, so reading the ServerGroupInviteInfo
     * inside it takes a separate parse.
     */
    private String description;
    private long serverTime;

    public int getFrom() {
        return from;
    }

    public ImGroupInviteInfo setFrom(int from) {
        this.from = from;
        return this;
    }

    public int getMsgId() {
        return msgId;
    }

    public ImGroupInviteInfo setMsgId(int msgId) {
        this.msgId = msgId;
        return this;
    }

    public int getInviteId() {
        return inviteId;
    }

    public ImGroupInviteInfo setInviteId(int inviteId) {
        this.inviteId = inviteId;
        return this;
    }

    public String getBox() {
        return box;
    }

    public ImGroupInviteInfo setBox(String box) {
        this.box = box;
        return this;
    }

    public String getRid() {
        return rid;
    }

    public ImGroupInviteInfo setRid(String rid) {
        this.rid = rid;
        return this;
    }

    public String getUserUid() {
        return userUid;
    }

    public ImGroupInviteInfo setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public int getRelationType() {
        return relationType;
    }

    public ImGroupInviteInfo setRelationType(int relationType) {
        this.relationType = relationType;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ImGroupInviteInfo setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getInviterId() {
        return inviterId;
    }

    public ImGroupInviteInfo setInviterId(String inviterId) {
        this.inviterId = inviterId;
        return this;
    }

    public String getInviterName() {
        return inviterName;
    }

    public ImGroupInviteInfo setInviterName(String inviterName) {
        this.inviterName = inviterName;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ImGroupInviteInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public long getServerTime() {
        return serverTime;
    }

    public ImGroupInviteInfo setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }
}
