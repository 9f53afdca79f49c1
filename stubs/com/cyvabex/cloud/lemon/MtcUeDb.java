package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the communications SDK's account provision: the id type and ids, password and
 * country code that the local client signs in with. Values live in the local client of
 * {@link MtcCloud}; Mtc_ProfSaveProvision keeps them under the opened account name.
 */
public final class MtcUeDb {
    private MtcUeDb() {
    }

    private static MtcCloud.Client c() {
        return MtcCloud.local();
    }

    private static int set(String key, String value) {
        c().prov.put(key, value == null ? "" : value);
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeDbGetIdTypeX() {
        return c().get("IdType");
    }

    public static int Mtc_UeDbSetIdTypeX(String idType) {
        return set("IdType", idType);
    }

    /** The id of the current id type. */
    public static String Mtc_UeDbGetId() {
        return c().id(Mtc_UeDbGetIdTypeX());
    }

    public static String Mtc_UeDbGetPhone() {
        return c().id("phone");
    }

    public static int Mtc_UeDbSetPhone(String phone) {
        c().setId("phone", phone);
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeDbGetFacebook() {
        return c().id("facebook");
    }

    public static int Mtc_UeDbSetFacebook(String id) {
        c().setId("facebook", id);
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeDbGetGoogle() {
        return c().id("google");
    }

    public static int Mtc_UeDbSetGoogle(String id) {
        c().setId("google", id);
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeDbGetEmail() {
        return c().id("email");
    }

    public static int Mtc_UeDbSetEmail(String email) {
        c().setId("email", email);
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeDbGetHuawei() {
        return c().id("huawei");
    }

    public static int Mtc_UeDbSetHuawei(String id) {
        c().setId("huawei", id);
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeDbGetUserName() {
        return c().id("username");
    }

    public static int Mtc_UeDbSetUserName(String name) {
        c().setId("username", name);
        return MtcConstants.ZOK;
    }

    /** Other id types, as one JSON object of type to id. */
    public static int Mtc_UeDbSetUdids(String json) {
        JSONObject ids = MtcCloud.parse(json);
        for (Iterator<String> it = ids.keys(); it.hasNext(); ) {
            String type = it.next();
            c().setId(type, ids.optString(type));
        }
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeDbGetPassword() {
        return c().get("Password");
    }

    public static int Mtc_UeDbSetPassword(String password) {
        return set("Password", password);
    }

    public static String Mtc_UeDbGetAuthCountryCode() {
        return c().get("AuthCountryCode");
    }

    public static int Mtc_UeDbSetAuthCountryCode(String code) {
        return set("AuthCountryCode", code);
    }

    /** The country code of the signed-in account's phone. */
    public static String Mtc_UeDbGetCC() {
        return c().get("AuthCountryCode");
    }

    public static int Mtc_UeDbSetAppKey(String appKey) {
        c().cfg.put("MtcUeDb.AppKey", appKey);
        return MtcConstants.ZOK;
    }

    public static int Mtc_UeDbSetNetwork(String network) {
        c().cfg.put("MtcUeDb.Network", network);
        return MtcConstants.ZOK;
    }

    public static int Mtc_UeDbSetEntry(String entry) {
        c().cfg.put("MtcUeDb.Entry", entry);
        return MtcConstants.ZOK;
    }
}
