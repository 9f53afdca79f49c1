package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * A group invitation that was answered (JSON): the message to acknowledge, the invited user and
 * the group (rid).
 */
@Keep
public class ImGroupInviteCompletedInfo {

    private String box;
    private int msgId;
    private String userUid;
    private String rid;

    public String getBox() {
        return box;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getRid() {
        return rid;
    }
}
