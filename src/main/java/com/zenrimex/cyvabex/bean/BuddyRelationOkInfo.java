package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * A buddy relation update (JSON). The base time is the relation list version that the update
 * applies to; a client holding another version has to sync instead.
 */
@Keep
public class BuddyRelationOkInfo {

    private long baseTime;

    public long getBaseTime() {
        return baseTime;
    }
}
