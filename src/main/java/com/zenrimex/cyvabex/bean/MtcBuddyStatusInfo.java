package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Payload (JSON) of MtcBuddyStatusChangedNotification: who set a transient status (uid), the
 * status's name (key, such as "typing") and its value, where empty or "0" means off.
 */
@Keep
public class MtcBuddyStatusInfo {

    @SerializedName("Uid")
    private String uid;
    @SerializedName("Status")
    private String key;
    @SerializedName("StatusDesc")
    private String value;

    public String getUid() {
        return uid;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
