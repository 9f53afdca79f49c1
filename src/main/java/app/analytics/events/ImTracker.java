/*
 * Turns instant message activity into analytics events: sends and their results, received, shared
 * and forwarded messages, system link clicks and refresh failures. Send events first rebuild the
 * peer with resolvePerson, which may swap in the stored friend record from Realm, then classify it
 * with contactKind and map the message type through typeName. Received events classify the sender
 * with relationOf, which reuses the caller's open Realm when it can. The static imUsed flag makes
 * the ImUsed event fire once until the flag is cleared, and trackSendFailure also writes selected
 * send errors to the quiet log.
 */
package app.analytics.events;

import android.text.TextUtils;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import app.message.RealmHelper;

import app.util2.CountryCodes;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.StoreChannel;

import app.friend2.FriendOps;

import app.state.EmojiUtils;

import app.errors.ErrorCodeException;

import io.realm.Realm;

import java.util.Locale;

import org.json.JSONObject;

public abstract class ImTracker {

    /**
     * The send event is recorded before imUsed, so the first send of the process is followed by
     * ImUsed. For ordinary user ids resolvePerson opens a Realm here.
     */
    public static void sendIm(CallLog cl, String from) {
        Person p = resolvePerson(cl);
        sendImRecord(typeName(cl.getType()), contactKind(p), p.getLoginCountry(), from);
        imUsed();
    }

    /**
     * The country passes through CountryCodes.normalize before it is sent. The ok and fail records
     * use the same keys apart from result and the extra error key.
     */
    public static void sendImOkRecord(String type, String to, String country, String from) {
        EventTracker.trackWithPairs("imSendResult", "type", type,
                "to", to, "country", CountryCodes.normalize(country), "from", from, "result", "ok");
    }

    public static void sendImFailRecord(String type, String to, String country, String from, String code) {
        EventTracker.trackWithPairs("imSendResult", "type", type,
                "to", to, "country", CountryCodes.normalize(country), "from", from,
                "result", "fail", "error", code);
    }

    public static void sendImRecord(String type, String to, String country, String from) {
        EventTracker.trackWithPairs("imSend", "type", type,
                "to", to, "country", CountryCodes.normalize(country), "from", from);
    }

    /**
     * The mapped type, not the raw one, is passed on to trackSendFailure, so the quiet log shows
     * values such as text.At.
     */
    public static void sendImFailed(CallLog cl, String from, String error) {
        String type = typeName(cl.getType());
        Person p = resolvePerson(cl);
        sendImFailRecord(type, contactKind(p), p.getLoginCountry(), from, error);
        trackSendFailure(error, type, cl.getUid());
    }

    /**
     * The first call emits ImUsed and sets the static flag; later calls return at once until
     * something sets the flag back to false.
     */
    public static void imUsed() {
        if (imUsed) {
            return;
        }

        EventTracker.trackWithPairs("ImUsed");
        imUsed = true;
    }

    /**
     * Public and static, so it lasts for the process and any code can read or reset it.
     */
    public static boolean imUsed;

    public static void trackVideoCallClick() {
        EventTracker.trackWithPairs("ImUseVideoCal");
    }

    public static void trackVoiceCallClick() {
        EventTracker.trackWithPairs("ImUseVoiceCal");
    }

    /**
     * Same as sendImSucceeded with from fixed to im.
     */
    public static void sendImOkDefault(CallLog cl) {
        Person p = resolvePerson(cl);
        sendImOkRecord(typeName(cl.getType()), contactKind(p), p.getLoginCountry(), "im");
    }

    public static void sendImSucceeded(CallLog cl, String from) {
        Person p = resolvePerson(cl);
        sendImOkRecord(typeName(cl.getType()), contactKind(p), p.getLoginCountry(), from);
    }

    /**
     * Same as sendIm with from fixed to im, including the ImUsed step.
     */
    public static void sendImDefault(CallLog cl) {
        Person p = resolvePerson(cl);
        sendImRecord(typeName(cl.getType()), contactKind(p), p.getLoginCountry(), "im");
        imUsed();
    }

    public static void sendImFailDefault(CallLog cl, String error) {
        String type = typeName(cl.getType());
        Person p = resolvePerson(cl);
        sendImFailRecord(type, contactKind(p), p.getLoginCountry(), "im", error);
        trackSendFailure(error, type, cl.getUid());
    }

    /**
     * error must not be null: the equals checks tolerate null, but the contains checks would
     * throw. An error matching none of the listed strings is not logged at all.
     */
    public static void trackSendFailure(String error, String type, String uid) {
        // Exact invokeFail or failNotification, or any error containing group_id_invalid,
        // not_in_group or request_tackled, goes to the im log; only otherwise is exceed-limit
        // checked. In the format, %1s, %2s and %3s are minimum widths, not positions, so
        // invokeFail, text and u1 print as imSendFail:invokeFail text u1.
        if ("invokeFail".equals(error) ||
                "failNotification".equals(error) ||
                error.contains("group_id_invalid") ||
                error.contains("not_in_group") ||
                error.contains("request_tackled")) {
            // 发送失败统计
            LogUtil.logQuiet(String.format(Locale.US, "imSendFail:%1s %2s %3s", error, type, uid), "im");
        } else if (error.contains("exceed-limit")) {
            LogUtil.logQuiet(String.format(Locale.US, "exceed-limit:imSend %s", error), "limit");
        }
    }

    /**
     * Reason -102 maps to invokeFail, which trackSendFailure then logs, and -110 maps to
     * not_connected; every other reason falls back to the exception message.
     */
    public static String errorCode(ErrorCodeException e) {
        int reason = e.getReason();
        if (reason == -102) {
            return "invokeFail";
        }
        if (reason == -110) {
            return "not_connected";
        }
        return e.getMessage();
    }

    /** The type names, under the names that the chat screen calls. */
    public static String getInfoTypeValue(String type) {
        return typeName(type);
    }

    /**
     * Alias for shareType, which splits plain text into text and text.Emoji.
     */
    public static String getTextInfoTypeValue(String type, String text) {
        return shareType(type, text);
    }

    /**
     * s must not be null, since a switch on a null String throws. Text-like kinds get a text
     * prefix and attachment-like kinds an info prefix, with At, AtAll and AtSelf all becoming
     * text.At; an unlisted value such as Foo is returned unchanged.
     */
    public static String typeName(String s) {
        switch (s) {
            case "Text":
                s = "text";
                break;
            case "At":
            case "AtAll":
            case "AtSelf":
                s = "text.At";
                break;
            case "ConfSchedule":
                s = "text.ConfSchedule";
                break;
            case "Doodle":
                s = "text.Doodle";
                break;
            case "Sticker":
                s = "text.Sticker";
                break;
            case "Gif":
                s = "text.Gif";
                break;
            case "GroupShare":
                s = "text.GroupShare";
                break;

            case "Voice":
                s = "info.Voice";
                break;
            case "Photo":
                s = "info.Photo";
                break;
            case "Movie":
                s = "info.Movie";
                break;
            case "Location":
                s = "info.Location";
                break;
            case "Link":
                s = "info.Link";
                break;
            case "Link.Photo":
                s = "info.Link.Photo";
                break;
            case "ConfInvite":
                s = "info.ConfInvite";
                break;
            case "Recall":
                s = "info.Recall";
                break;
            case "NameCard":
                s = "info.NameCard";
                break;
            case "ParentAccountAdded":
                s = "info.ParentAccountAdded";
                break;
            case "SensitivityControl":
                s = "info.SensitivityControl";
                break;
            case "FriendRequest":
                s = "info.FriendRequest";
                break;
        }
        return s;
    }

    /**
     * Shares the text mappings of typeName but also checks the content, so a Text whose body
     * EmojiUtils.isEmoji accepts becomes text.Emoji. Attachment types are not mapped here: Photo
     * stays Photo, where typeName would give info.Photo.
     */
    public static String shareType(String type, String text) {
        switch (type) {
            case "Text":
                if (EmojiUtils.isEmoji(text)) {
                    type = "text.Emoji";
                } else {
                    type = "text";
                }
                break;
            case "At":
            case "AtAll":
            case "AtSelf":
                type = "text.At";
                break;
            case "ConfSchedule":
                type = "text.ConfSchedule";
                break;
            case "Doodle":
                type = "text.Doodle";
                break;
            case "Sticker":
                type = "text.Sticker";
                break;
            case "Gif":
                type = "text.Gif";
                break;
            case "GroupShare":
                type = "text.GroupShare";
                break;
        }
        return type;
    }

    /**
     * push true is sent as "0" and false as "1". The sender is classified by relationOf with the
     * given realm, which may be null.
     */
    public static void receivedIm(Realm realm, String type, String uid, boolean push) {
        EventTracker.trackWithPairs("imReceived", "type", typeName(type),
                "from", ImTracker.relationOf(realm, uid), "push", push ? "0" : "1");
    }

    /**
     * Maps the type with shareType rather than typeName, so emoji text is told apart and
     * attachment types go out raw.
     */
    public static void receivedShareIm(Realm realm, String uid, String shareType, String shareContent, boolean push) {
        EventTracker.trackWithPairs("imReceived", "type", shareType(shareType, shareContent),
                "from", ImTracker.relationOf(realm, uid), "push", push ? "0" : "1");
    }

    /**
     * Only Text, Photo, Link and Link.Photo are mapped. Other values are sent raw, an empty string
     * is sent as unknown, and a null type throws at the switch; from is always system.
     */
    public static void receivedSystemIm(String type) {
        switch (type) {
            case "Text":
                type = "text";
                break;
            case "Photo":
                type = "info.Photo";
                break;
            case "Link":
                type = "info.Link";
                break;
            case "Link.Photo":
                type = "info.Link.Photo";
                break;
            default:
                type = TextUtils.isEmpty(type) ? "unknown" : type;
        }

        EventTracker.trackWithPairs("imReceived", "type", type, "from", "system");
    }

    public static void sysmsgLinkClick(String url) {
        EventTracker.trackWithPairs("sysmsgLinkClick", "tag", linkTag(url));
    }

    /**
     * Starts with the store channel and appends a dot and the JSON tag field when it is present,
     * so {"tag":"promo"} on channel c yields c.promo. If url is not a JSON object, the parse
     * throws, the throwable is ignored and only the channel is returned.
     */
    public static String linkTag(String url) {
        StringBuilder result = new StringBuilder();
        result.append(StoreChannel.getChannel());
        try {
            JSONObject jo = new JSONObject(url);
            String tag = jo.optString("tag");
            if (!TextUtils.isEmpty(tag)) {
                result.append(".").append(tag);
            }
        } catch (Throwable ignore) {
        }
        return result.toString();
    }

    /**
     * Uses the same four mappings as receivedSystemIm, but any other type, empty included, is sent
     * unchanged. imForwardSuccess repeats this under the imForward event.
     */
    public static void imShareSuccess(CallLog cl) {
        String type;
        switch (cl.getType()) {
            case "Text":
                type = "text";
                break;
            case "Photo":
                type = "info.Photo";
                break;
            case "Link":
                type = "info.Link";
                break;
            case "Link.Photo":
                type = "info.Link.Photo";
                break;
            default:
                type = cl.getType();
                break;
        }
        EventTracker.trackWithPairs("imShare", "type", type, "from", "system");
    }

    public static void imForwardSuccess(CallLog cl) {
        String type;
        switch (cl.getType()) {
            case "Text":
                type = "text";
                break;
            case "Photo":
                type = "info.Photo";
                break;
            case "Link":
                type = "info.Link";
                break;
            case "Link.Photo":
                type = "info.Link.Photo";
                break;
            default:
                type = cl.getType();
                break;
        }
        EventTracker.trackWithPairs("imForward", "type", type, "from", "system");
    }

    /**
     * The from argument goes out under the error key, and failed goes out under times as a decimal
     * count.
     */
    public static void refreshFailed(String from, int failed) {
        EventTracker.trackWithPairs("imRefreshFail",
                "error", from, "times", String.valueOf(failed));
    }

    /**
     * Order decides the result: a reserved dash id gives group before any other test, and a
     * special system id gives system. Then relation type 13 gives friend and 16 gives blacklist,
     * the contact flag gives contact, and anything else is stranger. For sends, the Person here is
     * the one refreshed from Realm by resolvePerson.
     */
    public static String contactKind(Person p) {
        if (MtcUserUtils.isReservedDashId(p.getUid())) {
            return "group";
        }

        if (MtcUserUtils.isSpecialSystemId(p.getUid())) {
            return "system";
        }

        if (p.getRelationType() == 13) {
            return "friend";
        }

        if (p.getRelationType() == 16) {
            return "blacklist";
        }

        if (p.isContact()) {
            return "contact";
        }

        return "stranger";
    }

    /**
     * Differs from contactKind in several ways. An empty uid and a special system id both give
     * stranger, and the system check runs before the group check. There is no blacklist outcome,
     * and friend or contact comes from the stored ServerFriend rather than a Person.
     */
    public static String relationOf(Realm realm, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "stranger";
        }

        if (MtcUserUtils.isSpecialSystemId(uid)) {
            return "stranger";
        }

        if (MtcUserUtils.isReservedDashId(uid)) {
            return "group";
        }

        // The caller's realm is used only when it is non-null and open. If the isClosed check
        // throws IllegalStateException, that realm is treated as unusable and a new one is opened
        // below.
        boolean local = false;
        try {
            if (realm != null && !realm.isClosed()) {
                local = true;
            }
        } catch (IllegalStateException ignore) {
        }
        // A realm opened here is closed again before returning
        Realm loc = null;
        if (!local) {
            loc = RealmHelper.getRealm();
            realm = loc;
        }
        try {
            // No matching record gives stranger, and a friend flag wins over a contact flag. A
            // record with neither flag falls through to the final stranger.
            ServerFriend sf = FriendOps.findOrUpdateFriend(realm, Person.create(null, uid, null), false);
            if (sf == null) {
                return "stranger";
            }
            if (sf.isFriend()) {
                return "friend";
            }
            if (sf.hasContact()) {
                return "contact";
            }
        } finally {
            // Only a realm opened by this method is closed; the caller's realm stays open for the
            // caller to manage.
            if (loc != null) {
                loc.close();
            }
        }

        return "stranger";
    }

    /**
     * Returns the call log's person as is for empty, special system or reserved dash uids, so
     * those never touch Realm. For other uids it opens a Realm that try-with-resources closes.
     * When a ServerFriend is found, the person is rebuilt from it, so login country and relation
     * come from the stored record.
     */
    public static Person resolvePerson(CallLog cl) {
        Person p = Person.fromCallLog(cl);
        if (TextUtils.isEmpty(cl.getUid())) {
            return p;
        }

        if (MtcUserUtils.isSpecialSystemId(cl.getUid())) {
            return p;
        }

        if (MtcUserUtils.isReservedDashId(cl.getUid())) {
            return p;
        }

        try (Realm r = RealmHelper.getRealm()) {
            ServerFriend f = FriendOps.findOrUpdateFriend(r, p, false);
            if (f != null) {
                p = Person.fromServerFriend(f);
            }
        }

        return p;
    }


    /** contactKind under the name that the wallpaper screen uses. */
    public static String person2value(Person p) {
        return contactKind(p);
    }
}
