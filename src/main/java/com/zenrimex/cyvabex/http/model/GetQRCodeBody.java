/*
 * Builds a QR code request body with region, code type, an info map, a validity period and the
 * current user id, chosen once at construction.
 */
package com.zenrimex.cyvabex.http.model;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import java.util.Map;

import account.store.AppSettings;

public class GetQRCodeBody extends BaseBody {

    /**
     * Named values for codeType; the constructor does not check that the one passed in is among
     * them.
     */
    public static final String TYPE_JOIN_GROUP = "joinGroup";
    public static final String TYPE_PARENT_ACCOUNT_ADD = "parentAccountAdd";
    public static final String TYPE_PARENT_ACCOUNT_FORGOT_PASSCODE = "parentAccountForgotPasscode";
    public static final String TYPE_PARENT_ACCOUNT_FORGOT_PASSWORD = "parentAccountForgotPassword";

    private final int region;
    private final String codeType;
    private final Map<String, String> info;
    private final int validityPeriod;
    private final String uid;

    public GetQRCodeBody(int region, String codeType, Map<String, String> info, int validityPeriod) {
        // uid is empty when the auto-login setting is empty; otherwise it is the profile's current
        // user id.
        this.uid = AppSettings.getAutoLogin().isEmpty() ? "" : JTProfileManager.getInstance().getUserId();
        this.region = region;
        this.codeType = codeType;
        this.info = info;
        this.validityPeriod = validityPeriod;
    }


    /**
     * uid and validityPeriod are left out of this text.
     */
    @Override
    public String toString() {
        return "{" +
                "region=" + region +
                ", codeType='" + codeType + '\'' +
                ", info=" + info +
                '}';
    }
}
