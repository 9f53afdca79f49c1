package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * Payload (JSON) of MtcBuddyStatusChangedNotification: the buddy's new status value, where
 * empty or "0" means off.
 */
@Keep
public class MtcBuddyStatusInfo {

    private String value;

    public String getValue() {
        return value;
    }
}
