package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's user-uri helpers. A uri here is "idType:id@domain",
 * e.g. "uid:u1001@cloud" or "phone:8613800000000@cloud".
 */
public final class MtcUser {
    private MtcUser() {
    }

    /** Type 2 is a uid; any other type names a user name. */
    public static String Mtc_UserFormUri(long type, String id) {
        return Mtc_UserFormUriX((type == 2 ? "uid:" : "username:") + id, MtcCloud.DOMAIN);
    }

    /** The user name may carry its id type ("phone:123"); without one it is a user name. */
    public static String Mtc_UserFormUriX(String userName, String domain) {
        if (userName == null || userName.isEmpty()) {
            return null;
        }
        String name = userName.indexOf(':') > 0 ? userName : "username:" + userName;
        return name + "@" + (domain == null || domain.isEmpty() ? MtcCloud.DOMAIN : domain);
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
