/*
 * Classifies account ids by their fixed prefixes: "9999-" for groups, "9999_" for app users, and
 * "9999~" or exactly "0_1" for system accounts. It wraps the MtcUser library to build, check and
 * split user URIs, and converts between plain ids and "phone:"-prefixed ids. A shared awake flag
 * records whether the client is awake, and setAwakeState changes client and app state only when
 * that flag actually flips.
 */
package app.util2;

import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrimex.cyvabex.JTApp;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcUser;

import app.contact.PhoneNumbers;
import app.system.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MtcUserUtils {

    public static boolean isReservedDashId(String id) {
        if (TextUtils.isEmpty(id)) return false;
        return id.startsWith("9999-");
    }

    @NonNull
    public static String formatUserUri(String userName, String domain) {
        // A null result from the library becomes "", so callers never get null.
        String uri = MtcUser.Mtc_UserFormUriX(userName, domain);
        return uri == null ? "" : uri;
    }

    @Nullable
    public static String getUserId(String uri) {
        // An empty uri returns null without calling the library.
        if (TextUtils.isEmpty(uri)) return null;
        return MtcUser.Mtc_UserGetId(uri);
    }

    @Nullable
    public static String getUserIdType(String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        // Invalid URIs are rejected before the type is read, so the library only sees valid ones.
        if (!MtcUser.Mtc_UserIsValidUri(uri)) return null;
        return MtcUser.Mtc_UserGetIdTypeX(uri);
    }

    public static boolean isReservedUnderscoreId(@Nullable String id) {
        if (TextUtils.isEmpty(id)) return false;
        return id.startsWith("9999_");
    }

    public static boolean isValidUserUri(@Nullable String uri) {
        if (TextUtils.isEmpty(uri)) return false;
        return MtcUser.Mtc_UserIsValidUri(uri);
    }

    @NonNull
    public static String joinWithHash(@NonNull String id, @NonNull String domain) {
        // getIdBeforeHash takes back the part before the first '#'.
        return id + "#" + domain;
    }

    public static boolean isSpecialSystemId(String id) {
        // True for exactly "0_1" or anything starting with "9999~"; null and empty are false.
        return !TextUtils.isEmpty(id) && ("0_1".equals(id) || id.startsWith("9999~"));
    }

    /** isSpecialSystemId, as the message sender calls it. */
    public static boolean isSystemId(String id) {
        return isSpecialSystemId(id);
    }

    /**
     * Starts true; setAwakeState changes it only on a real flip and then drives the client.
     */
    public static final AtomicBoolean awake = new AtomicBoolean(true);

    @CheckResult
    public static boolean isAwake() {
        return awake.get();
    }

    /**
     * For example, "abc#d" gives "abc", while input with no '#' gives "", not the input itself.
     */
    @NonNull
    public static String getIdBeforeHash(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        int i = uri.indexOf("#");
        if (i == -1) {
            return "";
        }
        return uri.substring(0, i);
    }

    /**
     * 如果能转成手机号，返回phone:开头的id，否则返回原id
     */
    public static String toPhoneIdIfMatched(String senderName) {
        // For any other id, formats it for the default country and returns "phone:" plus the
        // formatted number when the result is a valid phone number. Otherwise the id is returned
        // unchanged.
        if (isReservedUnderscoreId(senderName)) { // 9999账号不用判断
            return senderName;
        }
        String senderId = senderName;
        String phone = PhoneNumbers.formatForDefaultCountry(JTApp.context, senderName);
        if (!TextUtils.isEmpty(phone) && AppUtils.isValidPhoneNumber(phone)) {
            senderId = "phone:" + phone;
        }
        return senderId;
    }

    /**
     * id如果以phone:开头，剔除phone：，否则返回原id
     */
    public static String stripPhonePrefix(String userId) {
        if (!TextUtils.isEmpty(userId) && userId.startsWith("phone:")) {
            // The startsWith check guarantees the first match is the leading prefix, and "phone:"
            // holds no regex metacharacters.
            userId = userId.replaceFirst("phone:", "");
        }
        return userId;
    }

    /**
     * @param userUri mtc user uri
     * @return if mtc user uri is phone, return phone number else null
     */
    @Nullable
    public static String getPhoneNumber(@NonNull String userUri) {
        // Invalid or non-phone URIs have a type other than "phone", so they give null.
        String idType = MtcUserUtils.getUserIdType(userUri);
        return "phone".equals(idType) ? MtcUserUtils.getUserId(userUri) : null;
    }

    public static void setAwakeState(boolean wake, int wakeUpDelay, @NonNull String from) {
        // The swap succeeds only when the flag holds the opposite state, so repeated calls with
        // the same state return without logging or touching the client. When awake, the client
        // waits 0 ms before suspend; when asleep, it waits wakeUpDelay ms. The app is told last.
        if (!awake.compareAndSet(!wake, wake)) {
            return;
        }
        LogUtil.i("MtcExtUtils", "wakeUp(" + wake + ", " + wakeUpDelay + ") from " + from);
        MtcCli.Mtc_CliWakeup(wake);
        MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(wake ? 0 : wakeUpDelay);

        JTApp.onWakeStateChanged(wake);
    }

    /** The uri of the user with this id of this type ("uid", "phone", "username", ...). */
    @NonNull
    public static String buildUserUri(String idType, String id) {
        // Passes idType as the first and id as the second argument of formatUserUri, exactly as
        // buildUri does.
        return formatUserUri(idType, id);
    }

    @NonNull
    public static String buildUri(String idType, String id) {
        return formatUserUri(idType, id);
    }

    /** Group ids start with "9999-". */
    public static boolean isGroupUid(String uid) {
        return isReservedDashId(uid);
    }

    public static boolean isGroup(String uid) {
        return isGroupUid(uid);
    }

    public static boolean isUserUid(String uid) {
        return isAppUserUid(uid);
    }

    public static boolean isUser(String uid) {
        return isAppUserUid(uid);
    }

    /** App users' ids start with "9999_". */
    public static boolean isAppUserUid(String uid) {
        return isReservedUnderscoreId(uid);
    }

    /** A person's id (a uid or a user uri): neither empty nor a group's or a system account's. */
    public static boolean isValidUserId(String uid) {
        // For example, "9999_12" and "abc" pass, while "9999-5", "0_1" and "9999~x" fail.
        return !TextUtils.isEmpty(uid) && !isGroupUid(uid) && !isSpecialSystemId(uid);
    }

    public static boolean isValidUid(String uid) {
        return isReservedUnderscoreId(uid);
    }

    public static boolean isValidGid(String gid) {
        return isReservedDashId(gid);
    }

    /** The system and official accounts ("0_1", "9999~..."). */
    public static boolean isOfficialAccount(String uid) {
        return isSpecialSystemId(uid);
    }

    /** Refreshes run only while the client is awake. */
    public static boolean canRefresh() {
        return isAwake();
    }

    /** "uid:9999_1" gives "9999_1"; an identity without a type is returned as is. */
    @Nullable
    public static String mtcRemoveIdsPrefix(@Nullable String identity) {
        if (identity == null) return null;
        int i = identity.indexOf(':');
        // Splits at the first ':' only, so later colons stay in the result.
        return i < 0 ? identity : identity.substring(i + 1);
    }

    @Nullable
    public static String phoneFromUri(@Nullable String uri) {
        // Null or empty input gives null before any library call.
        return TextUtils.isEmpty(uri) ? null : getPhoneNumber(uri);
    }
}
