package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * The description (JSON) of a friend request: who invites, the greeting, and where the request
 * comes from. The apply id is the server's index of the request.
 */
@Keep
public class ServerBuddyInviteInfo {

    private String inviterName;
    private String message;
    private String from;
    private String groupName;
    private String imdnId;
    private long applyId;

    public ServerBuddyInviteInfo(String message, String from, String groupName) {
        this.message = message;
        this.from = from;
        this.groupName = groupName;
    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getImdnId() {
        return imdnId;
    }

    public long getApplyId() {
        return applyId;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }
}
