package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the communications SDK's account calls: sign-up, password and token, the ids bound
 * to the account and its properties, all answered by the in-process cloud ({@link MtcCloud}).
 * Each call returns ZOK once the request is taken and reports its result to the cookie.
 */
public final class MtcUe {
    private MtcUe() {
    }

    private static MtcCloud cloud() {
        return MtcCloud.get();
    }

    private static MtcCloud.Client c() {
        return MtcCloud.local();
    }

    private static int fail(long cookie, String name, int reason) {
        cloud().result(c(), cookie, name, MtcCloud.json("MtcUeReasonKey", reason));
        return MtcConstants.ZOK;
    }

    public static String Mtc_UeGetUid() {
        return c().uid();
    }

    public static String Mtc_UeGetUri() {
        MtcCloud.Account account = c().account;
        return account == null ? "" : account.uri();
    }

    /** Creates an account from a JSON list of {MtcUeRelationTypeKey, MtcUeRelationIdKey}. */
    public static int Mtc_UeCreate2(long cookie, String idList, String password, boolean autoLogin, String properties) {
        String[] uid = new String[1];
        int code = cloud().create(idList, password, properties, uid);
        if (code != 0) {
            return fail(cookie, "MtcUeCreateDidFailNotification", code);
        }
        if (autoLogin) {
            // The new account's password is kept as this client's, for the login that follows.
            c().prov.put("Password", password);
        }
        cloud().result(c(), cookie, "MtcUeCreateOkNotification", MtcCloud.json("MtcUeUidKey", uid[0]));
        return MtcConstants.ZOK;
    }

    /**
     * Issues a login token for the account of (idType, id) to a device that signed in to it before,
     * or that just verified the account's phone by SMS code, and stores it as this client's password.
     */
    public static int Mtc_UeFetchPassword2(long cookie, String idType, String id) {
        MtcCloud.Account account = cloud().find(idType, id);
        if (account == null) {
            return fail(cookie, "MtcUeFetchPasswordDidFailNotification", MtcCloud.CODE_ACCOUNT_NOT_EXIST);
        }
        if (!account.devices.contains(String.valueOf(c().cfg.get("MtcCli.DeviceId")))
                && !("phone".equals(idType) && cloud().takeSmsVerified(id))) {
            return fail(cookie, "MtcUeFetchPasswordDidFailNotification", MtcCloud.CODE_CREDENTIALS_INVALID);
        }
        String token = UUID.randomUUID().toString();
        synchronized (cloud()) {
            account.tokens.add(token);
        }
        c().prov.put("Password", token);
        cloud().result(c(), cookie, "MtcUeFetchPasswordOkNotification", null);
        return MtcConstants.ZOK;
    }

    /** Whether an account holds (idType, id): reason 0 when it does. */
    public static int Mtc_UeQueryAccountX(long cookie, String idType, String id) {
        int reason = cloud().find(idType, id) != null ? 0 : MtcCloud.CODE_ACCOUNT_NOT_EXIST;
        cloud().result(c(), cookie, "MtcUeQueryAccountOkNotification", MtcCloud.json("MtcUeReasonKey", reason));
        return MtcConstants.ZOK;
    }

    /** Sets a new password, once the current one is given; reason 9 when it is wrong. */
    public static int Mtc_UeChangePassword(long cookie, String oldPassword, String password) {
        MtcCloud.Account account = c().account;
        if (account == null) {
            return fail(cookie, "MtcUeChangePasswordDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN);
        }
        if (!account.password.equals(oldPassword)) {
            return fail(cookie, "MtcUeChangePasswordDidFailNotification", 9);
        }
        synchronized (cloud()) {
            account.password = password;
            account.tokens.clear();
        }
        c().prov.put("Password", password);
        cloud().result(c(), cookie, "MtcUeChangePasswordOkNotification", null);
        return MtcConstants.ZOK;
    }

    /** Binds one more id to the signed-in account. */
    public static int Mtc_UeBindRelationship2(long cookie, String idType, String id) {
        MtcCloud.Account account = c().account;
        if (account == null) {
            return fail(cookie, "MtcUeBindRelationshipDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN);
        }
        MtcCloud.Account owner = cloud().find(idType, id);
        if (owner != null && owner != account) {
            return fail(cookie, "MtcUeBindRelationshipDidFailNotification", MtcCloud.CODE_ACCOUNT_EXISTS);
        }
        synchronized (cloud()) {
            account.ids.put(idType, id);
        }
        c().setId(idType, id);
        cloud().result(c(), cookie, "MtcUeBindRelationshipOkNotification", null);
        return MtcConstants.ZOK;
    }

    public static int Mtc_UeUnbindRelationshipX(long cookie, String idType, String id) {
        MtcCloud.Account account = c().account;
        if (account == null || !id.equals(account.ids.get(idType))) {
            return fail(cookie, "MtcUeUnbindRelationshipDidFailNotification", MtcCloud.CODE_NOT_FOUND);
        }
        synchronized (cloud()) {
            account.ids.remove(idType);
        }
        c().setId(idType, "");
        cloud().result(c(), cookie, "MtcUeUnbindRelationshipOkNotification", null);
        cloud().post(c(), "MtcUeRelationshipReleasedNotification", 0, MtcCloud.json("MtcUeIdTypeKey", idType, "MtcUeIdKey", id));
        return MtcConstants.ZOK;
    }

    /** The ids bound to the account, as [{MtcUeIdTypeKey, MtcUeIdKey}]. */
    public static int Mtc_UeGetAllRelations(long cookie) {
        MtcCloud.Account account = c().account;
        if (account == null) {
            return fail(cookie, "MtcUeGetAllRelationsDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN);
        }
        JSONArray list = new JSONArray();
        synchronized (cloud()) {
            for (Map.Entry<String, String> entry : account.ids.entrySet()) {
                list.put(MtcCloud.json("MtcUeIdTypeKey", entry.getKey(), "MtcUeIdKey", entry.getValue()));
            }
        }
        // The app listens for this exact name.
        cloud().post(c(), "MtcUeGetAllRelationsOkNotifcation", cookie, list);
        return MtcConstants.ZOK;
    }

    public static int Mtc_UeResetUserName(long cookie, String name) {
        MtcCloud.Account account = c().account;
        MtcCloud.Account owner = cloud().find("username", name);
        if (account == null || (owner != null && owner != account)) {
            return fail(cookie, "MtcUeResetUsernameDidFailNotification",
                    account == null ? MtcCloud.CODE_NOT_LOGGED_IN : MtcCloud.CODE_ACCOUNT_EXISTS);
        }
        synchronized (cloud()) {
            account.ids.put("username", name);
        }
        cloud().result(c(), cookie, "MtcUeResetUsernameOkNotification", null);
        return MtcConstants.ZOK;
    }

    /** The signed-in account's properties of the given names (a JSON array; all when empty), as [{name, value}]. */
    public static int Mtc_UeGetProperties(long cookie, String names) {
        MtcCloud.Account account = c().account;
        if (account == null) {
            return fail(cookie, "MtcUeGetPropertiesDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN);
        }
        JSONArray array = MtcCloud.parseArray(names);
        Set<String> wanted = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            wanted.add(array.optString(i));
        }
        JSONArray list = new JSONArray();
        synchronized (cloud()) {
            for (Map.Entry<String, String> entry : account.props.entrySet()) {
                if (wanted.isEmpty() || wanted.contains(entry.getKey())) {
                    list.put(MtcCloud.json("MtcUePropertyNameKey", entry.getKey(), "MtcUePropertyValueKey", entry.getValue()));
                }
            }
        }
        cloud().post(c(), "MtcUeGetPropertiesOkNotification", cookie, list);
        return MtcConstants.ZOK;
    }

    /** Sets the signed-in account's properties from [{MtcUePropertyNameKey, MtcUePropertyValueKey}]. */
    public static int Mtc_UeSetProperties(long cookie, String properties) {
        MtcCloud.Account account = c().account;
        if (account == null) {
            return fail(cookie, "MtcUeSetPropertiesDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN);
        }
        JSONArray list = MtcCloud.parseArray(properties);
        synchronized (cloud()) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    account.props.put(item.optString("MtcUePropertyNameKey"), item.optString("MtcUePropertyValueKey"));
                }
            }
        }
        cloud().result(c(), cookie, "MtcUeSetPropertiesOkNotification", null);
        return MtcConstants.ZOK;
    }
}
