package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A buddy relation update (JSON). The base time is the relation list version that the update
 * applies to; a client holding another version has to sync instead. The update time is the
 * version the list has after it.
 */
@Keep
public class BuddyRelationOkInfo {

    @SerializedName("BaseTime")
    private long baseTime;
    @SerializedName("UpdateTime")
    private long updateTime;

    public long getBaseTime() {
        return baseTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
