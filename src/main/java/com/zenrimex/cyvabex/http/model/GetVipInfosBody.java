/*
 * Holds a VIP type together with the current user id, read from JTProfileManager at construction;
 * it has no accessors.
 */
package com.zenrimex.cyvabex.http.model;

import com.zenrimex.cyvabex.profile.JTProfileManager;

public final class GetVipInfosBody {

    private final String vipType;

    private final String uid;

    public GetVipInfosBody(String vipType) {
        this.vipType = vipType;
        this.uid = JTProfileManager.getInstance().getUserId();
    }
}
