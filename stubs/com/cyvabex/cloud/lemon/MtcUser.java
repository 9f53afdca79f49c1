package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's user-uri helpers. A uri here is "idType:id@domain",
 * e.g. "uid:9999_1001@cloud" or "phone:8613800000000@cloud" (user uids start with "9999_", group ids with "9999-").
 */
public final class MtcUser {
    private MtcUser() {
    }

    /** Type 2 is a uid; any other type names a user name. */
    public static String Mtc_UserFormUri(long type, String id) {
        return Mtc_UserFormUriX(type == 2 ? "uid" : "username", id);
    }

    /** The uri of an id of the given type ("phone", "username", "uid", ...), as the app's callers pass them. */
    public static String Mtc_UserFormUriX(String idType, String id) {
        if (idType == null || idType.isEmpty() || id == null || id.isEmpty()) {
            return null;
        }
        return idType + ":" + id + "@" + MtcCloud.DOMAIN;
    }

    public static boolean Mtc_UserIsValidUri(String uri) {
        if (uri == null) {
            return false;
        }
        int colon = uri.indexOf(':');
        int at = uri.lastIndexOf('@');
        return colon > 0 && at > colon + 1 && at < uri.length() - 1;
    }

    public static String Mtc_UserGetId(String uri) {
        if (!Mtc_UserIsValidUri(uri)) {
            return "";
        }
        return uri.substring(uri.indexOf(':') + 1, uri.lastIndexOf('@'));
    }

    public static String Mtc_UserGetIdTypeX(String uri) {
        if (!Mtc_UserIsValidUri(uri)) {
            return "";
        }
        return uri.substring(0, uri.indexOf(':'));
    }
}
