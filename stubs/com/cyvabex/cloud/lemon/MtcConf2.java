package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the communications SDK's conference calls. The in-process cloud ({@link MtcCloud})
 * keeps conferences by number with their members' clients, and tells members of joins, leaves,
 * texts and data; a group's meeting (its confMoreInfo) lists its start notice's candidates as members
 * not joined yet, and sends its start and end notices to the group as info messages; reservations (scheduled meetings) are kept by number with their uuid, settings,
 * creator and members, and are found by either id. Results are MtcConf2* notifications whose
 * cookie is the request's sequence number. No media flows: media switches only answer ZOK.
 */
public final class MtcConf2 {
    private static final Map<String, JSONObject> RESERVED = new LinkedHashMap<>();

    private MtcConf2() {
    }

    static void clear() {
        synchronized (RESERVED) {
            RESERVED.clear();
        }
    }

    private static MtcCloud cloud() {
        return MtcCloud.get();
    }

    private static MtcCloud.Client c() {
        return MtcCloud.local();
    }

    private static MtcCloud.Conf conf(long confId) {
        return cloud().confOf(c(), confId);
    }

    private static int report(long seq, String name, boolean ok, JSONObject info) {
        if (!ok) {
            MtcCloud.put(info, "MtcConfReasonKey", MtcCloud.CODE_NOT_FOUND);
        }
        cloud().post(c(), name + (ok ? "OkNotification" : "DidFailNotification"), seq, info);
        return MtcConstants.ZOK;
    }

    private static int report(long seq, String name, long confId) {
        MtcCloud.Conf conf = conf(confId);
        return report(seq, name, conf != null, MtcCloud.json("MtcConfIdKey", confId,
                "MtcConfNumberKey", conf == null ? -1 : MtcCloud.toLong(conf.number)));
    }

    /** Starts a conference (a new number when none is given); the conference id, or ZMAXUINT. */
    public static int Mtc_Conf2Start(String number, String displayName, int cookie, String password, boolean video,
                                     String info) {
        if (c().account == null) {
            return MtcConstants.ZMAXUINT;
        }
        return cloud().joinConf(c(), number, cookie, true, info);
    }

    public static int Mtc_Conf2Join(String number, String displayName, int cookie, String password, boolean video,
                                    String info) {
        if (c().account == null) {
            return MtcConstants.ZMAXUINT;
        }
        return cloud().joinConf(c(), number, cookie, false, info);
    }

    public static int Mtc_Conf2Leave(int confId) {
        MtcCloud.Conf conf = conf(confId);
        if (conf == null) {
            return MtcConstants.ZFAILED;
        }
        cloud().leaveConf(c(), conf);
        return MtcConstants.ZOK;
    }

    public static int Mtc_Conf2Leave2(int confId) {
        return Mtc_Conf2Leave(confId);
    }

    public static int Mtc_Conf2Terminate(int confId, String reason) {
        MtcCloud.Conf conf = conf(confId);
        if (conf == null) {
            return MtcConstants.ZFAILED;
        }
        cloud().terminateConf(conf);
        cloud().post(c(), "MtcConf2TerminateOkNotification", 0, MtcCloud.json("MtcConfIdKey", confId));
        return MtcConstants.ZOK;
    }

    /** Ends the conference of a number. */
    public static int Mtc_Conf2Term(int seq, String number) {
        MtcCloud.Conf conf = cloud().conf(number);
        if (conf != null) {
            cloud().terminateConf(conf);
        }
        cloud().post(c(), conf != null ? "MtcConf2TermOkNotification" : "MtcConf2TermFailNotification", seq,
                MtcCloud.json("MtcConfNumberKey", MtcCloud.toLong(number)));
        return MtcConstants.ZOK;
    }

    public static int Mtc_Conf2Invite(int seq, int confId, String users) {
        MtcCloud.Conf conf = conf(confId);
        if (conf != null) {
            cloud().inviteConf(c(), conf, users);
        }
        return report(seq, "MtcConf2Invite", confId);
    }

    public static int Mtc_Conf2InviteX(int seq, int confId, String users) {
        return Mtc_Conf2Invite(seq, confId, users);
    }

    public static int Mtc_ConfDeclineInviteX(int seq, String number) {
        return report(seq, "MtcConf2DeclineInvite", cloud().conf(number) != null,
                MtcCloud.json("MtcConfNumberKey", MtcCloud.toLong(number)));
    }

    public static int Mtc_Conf2Delay(int seq, int confId, int minutes) {
        return report(seq, "MtcConf2Delay", confId);
    }

    public static int Mtc_Conf2ChangeChairman(int seq, int confId, String uri) {
        MtcCloud.Conf conf = conf(confId);
        MtcCloud.Account chairman = cloud().resolve(uri);
        if (conf != null && chairman != null) {
            conf.chairman = chairman.uid;
        }
        return report(seq, "MtcConf2ChangeChairman", conf != null && chairman != null, MtcCloud.json("MtcConfIdKey", confId));
    }

    public static int Mtc_Conf2ChangeDisplayName(int seq, int confId, String displayName, String nick) {
        return report(seq, "MtcConf2ChangeDisplayName", confId);
    }

    public static int Mtc_Conf2Lock(int seq, int confId, boolean lock) {
        MtcCloud.Conf conf = conf(confId);
        if (conf != null) {
            conf.locked = lock;
        }
        return report(seq, lock ? "MtcConf2Lock" : "MtcConf2Unlock", confId);
    }

    public static int Mtc_Conf2MuteUsers(int seq, int confId, boolean mute, String users) {
        return report(seq, mute ? "MtcConf2MuteUser" : "MtcConf2UnmuteUser", confId);
    }

    public static int Mtc_Conf2CtrlVideo(int seq, int confId, boolean on, String users) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    /** Removes members (a JSON array of uris or uids) from the conference. */
    public static int Mtc_Conf2KickUsers(int confId, String users) {
        MtcCloud.Conf conf = conf(confId);
        if (conf == null) {
            return MtcConstants.ZFAILED;
        }
        JSONArray list = MtcCloud.parseArray(users);
        for (int i = 0; i < list.length(); i++) {
            MtcCloud.Account account = cloud().resolve(list.optString(i));
            MtcCloud.Client member = account == null ? null : conf.members.get(account.uid);
            if (member != null) {
                cloud().leaveConf(member, conf);
            }
        }
        return MtcConstants.ZOK;
    }

    public static int Mtc_Conf2Command(int confId, String command, String parameters) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    /** Sends a text to one member (by uri) or, with none given, to all the others. */
    public static int Mtc_Conf2SendText(int confId, String toUri, String text) {
        return send(confId, toUri, "MtcConf2TextReceivedNotification", "MtcConfTextKey", text, null);
    }

    public static int Mtc_Conf2SendData(int confId, String toUri, String type, String content) {
        return send(confId, toUri, "MtcConf2DataReceivedNotification", "MtcConfDataContentKey", content, type);
    }

    public static int Mtc_Conf2SendBypassData(int confId, String type, String content) {
        return send(confId, null, "MtcConfBypassDataReceivedNotification", "MtcConfDataContentKey", content, type);
    }

    private static int send(int confId, String toUri, String name, String key, String value, String type) {
        MtcCloud.Conf conf = conf(confId);
        if (conf == null) {
            return MtcConstants.ZFAILED;
        }
        MtcCloud.Account to = toUri == null || toUri.isEmpty() ? null : cloud().resolve(toUri);
        for (MtcCloud.Client member : conf.members.values()) {
            if (member != c() && (to == null || member.account == to)) {
                JSONObject info = MtcCloud.json("MtcConfIdKey", conf.confId, "MtcConfUserUriKey", c().account.uri(), key, value);
                if (type != null) {
                    MtcCloud.put(info, "MtcConfDataTypeKey", type);
                }
                cloud().post(member, name, 0, info);
            }
        }
        return MtcConstants.ZOK;
    }

    public static int Mtc_Conf2SetRoleX(int confId, String uri, int type, int mode) {
        return report(0, "MtcConf2ChangeRole", confId);
    }

    public static int Mtc_Conf2SetScreenUser(int confId, String uri, String renderId) {
        MtcCloud.Conf conf = conf(confId);
        if (conf == null) {
            return MtcConstants.ZFAILED;
        }
        conf.screenUser = uri == null ? "" : uri;
        for (MtcCloud.Client member : conf.members.values()) {
            cloud().post(member, "MtcConf2PropertyChangedNotfication", 0, MtcCloud.json("MtcConfIdKey", conf.confId,
                    "MtcConfNumberKey", MtcCloud.toLong(conf.number), "MtcConfTitleKey", conf.title,
                    "MtcConfScreenUserKey", conf.screenUser, "MtcConfDataKey", conf.data));
        }
        return MtcConstants.ZOK;
    }

    public static int Mtc_Conf2SetScreenCapture(int confId, String captureId) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_Conf2SetVideoCapture(int confId, String captureId) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_Conf2SetSpkMute(int confId, boolean mute) {
        return MtcConstants.ZOK;
    }

    public static int Mtc_Conf2DspSetRxAnr(int confId, boolean enable, short level) {
        return MtcConstants.ZOK;
    }

    public static int Mtc_Conf2SubscribeUserAudio(int confId, String uri, boolean subscribe) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_Conf2StartSend(int confId, long media) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_Conf2StopSend(int confId, long media) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_Conf2StartCdn(int confId) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_Conf2StopCdn(int confId) {
        return conf(confId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    /** Statistics of a kind ("MtcConfStsConfig", "MtcConfStsNetwork", ...) as JSON. */
    public static String Mtc_Conf2GetStatistics(int confId, String kind, String parameters) {
        MtcCloud.Conf conf = conf(confId);
        return conf == null ? "" : MtcCloud.json("MtcConfIdKey", conf.confId, "MtcConfCountKey", conf.members.size()).toString();
    }

    public static int Mtc_Conf2Ack(long cookie, String result) {
        return MtcConstants.ZOK;
    }

    /** Conferences going on whose members include the signed-in account. */
    public static int Mtc_Conf2QueryGoing(int seq, String parameters) {
        JSONArray list = new JSONArray();
        synchronized (cloud()) {
            for (MtcCloud.Conf conf : cloud().confs.values()) {
                list.put(MtcCloud.json("MtcConfNumberKey", MtcCloud.toLong(conf.number), "MtcConfTitleKey", conf.title,
                        "MtcConfCountKey", conf.members.size()));
            }
        }
        return report(seq, "MtcConf2QueryGoing", true, MtcCloud.json("MtcZalvoVoKey", list.toString()));
    }

    public static int Mtc_ConfQueryById(int seq, int type, String number) {
        MtcCloud.Conf conf = cloud().conf(number);
        JSONObject info = conf == null ? new JSONObject() : MtcCloud.json("MtcZalvoVoKey", MtcCloud.json(
                "MtcConfNumberKey", MtcCloud.toLong(conf.number), "MtcConfTitleKey", conf.title,
                "MtcConfCountKey", conf.members.size()).toString());
        return report(seq, "MtcConf2QueryById", conf != null, info);
    }

    /**
     * Reserves a conference for later: the reservation gets a number (its confId) and a uuid, its
     * creator becomes its chairman member, and both ids are reported as the reserve result.
     */
    public static int Mtc_Conf2Reserve(int seq, String info) {
        String number = String.valueOf(cloud().ids.incrementAndGet() + 2000000000L);
        String uuid = java.util.UUID.randomUUID().toString();
        JSONObject reserve = MtcCloud.parse(info);
        MtcCloud.put(reserve, "MtcConfNumberKey", MtcCloud.toLong(number));
        MtcCloud.put(reserve, "confId", number);
        MtcCloud.put(reserve, "confUuid", uuid);
        MtcCloud.put(reserve, "confStatus", 0);
        MtcCloud.Account creator = c().account;
        if (creator != null) {
            MtcCloud.put(reserve, "creator", creator.uid);
            if (reserve.optString("createUserIdentity").isEmpty()) {
                MtcCloud.put(reserve, "createUserIdentity", creator.uid);
            }
            JSONArray members = reserve.optJSONArray("memberList");
            if (members == null) {
                members = new JSONArray();
                members.put(MtcCloud.json("userIdentity", reserve.optString("createUserIdentity"),
                        "memberName", creator.displayName(), "memberExpand", "", "isChairman", 1));
                MtcCloud.put(reserve, "memberList", members);
            }
        }
        synchronized (RESERVED) {
            RESERVED.put(number, reserve);
        }
        return report(seq, "MtcConf2Reserve", true, MtcCloud.json("MtcConfNumberKey", MtcCloud.toLong(number),
                "confId", number, "confUuid", uuid, "MtcZalvoVoKey", reserve.toString()));
    }

    /** The reservation with this number or uuid, or null. Call with RESERVED held. */
    private static JSONObject find(String key) {
        JSONObject reserve = RESERVED.get(key);
        if (reserve == null) {
            for (JSONObject each : RESERVED.values()) {
                if (each.optString("confUuid").equals(key)) {
                    return each;
                }
            }
        }
        return reserve;
    }

    private static int reserved(int seq, String name, String failName, String key, Change change) {
        JSONObject reserve;
        synchronized (RESERVED) {
            reserve = key == null ? null : find(key);
            if (reserve != null && change != null) {
                change.apply(reserve);
            }
        }
        long number = reserve == null ? -1 : reserve.optLong("MtcConfNumberKey", -1);
        JSONObject info = MtcCloud.json("MtcConfNumberKey", number,
                "confUuid", reserve == null ? "" : reserve.optString("confUuid"));
        if (reserve == null) {
            MtcCloud.put(info, "MtcConfReasonKey", MtcCloud.CODE_NOT_FOUND);
        }
        cloud().post(c(), reserve != null ? name + "OkNotification" : failName, seq, info);
        return MtcConstants.ZOK;
    }

    private interface Change {
        void apply(JSONObject reserve);
    }

    /** The chairman's new settings replace the old ones; the ids, creator and members stay. */
    public static int Mtc_Conf2EditReserve(int seq, String number, String info) {
        return reserved(seq, "MtcConf2EditReserve", "MtcConf2EditReserveDidFailNotification", number, reserve -> {
            JSONObject changes = MtcCloud.parse(info);
            for (String kept : new String[]{"MtcConfNumberKey", "confId", "confUuid", "confStatus", "creator", "memberList"}) {
                if (!changes.has(kept) && reserve.has(kept)) {
                    MtcCloud.put(changes, kept, reserve.opt(kept));
                }
            }
            for (java.util.Iterator<String> it = changes.keys(); it.hasNext(); ) {
                String field = it.next();
                MtcCloud.put(reserve, field, changes.opt(field));
            }
            reserve.remove("password");
            if (changes.has("password")) {
                MtcCloud.put(reserve, "password", changes.opt("password"));
            }
        });
    }

    public static int Mtc_Conf2CancelReserve(int seq, String number) {
        return reserved(seq, "MtcConf2CancelReservation", "MtcConf2CancelReservationDidFailNotification", number,
                reserve -> remove(reserve));
    }

    /** Deletes the reservations named in a JSON array of numbers or uuids. */
    public static int Mtc_Conf2DeleteReserve(int seq, String numbers) {
        JSONArray keys = MtcCloud.parseArray(numbers);
        boolean found = false;
        synchronized (RESERVED) {
            for (int i = 0; i < keys.length(); i++) {
                JSONObject reserve = find(keys.optString(i));
                if (reserve != null) {
                    remove(reserve);
                    found = true;
                }
            }
        }
        cloud().post(c(), found ? "MtcConf2DeleteReserveOkNotification" : "MtcConf2DeleteReserveFailNotification", seq,
                new JSONObject());
        return MtcConstants.ZOK;
    }

    private static void remove(JSONObject reserve) {
        RESERVED.values().remove(reserve);
    }

    /** Adds a member ({userIdentity, memberName, memberExpand}) to the reservation. */
    public static int Mtc_Conf2ReserveAddMember(int seq, String number, String member) {
        return reserved(seq, "MtcConf2ReserveAddMember", "MtcConf2ReserveAddMemberFailNotification", number, reserve -> {
            JSONObject entry = MtcCloud.parse(member);
            JSONArray members = reserve.optJSONArray("memberList");
            if (members == null) {
                members = new JSONArray();
                MtcCloud.put(reserve, "memberList", members);
            }
            if (indexOf(members, entry.optString("userIdentity")) < 0) {
                MtcCloud.put(entry, "isChairman", 0);
                members.put(entry);
            }
        });
    }

    /** The signed-in account leaves the reservation's members. */
    public static int Mtc_Conf2ReserveRemoveSelf(int seq, String number) {
        MtcCloud.Account self = c().account;
        return reserved(seq, "MtcConf2ReserveRemoveSelf", "MtcConf2ReserveRemoveSelfFailNotification", number, reserve -> {
            JSONArray members = reserve.optJSONArray("memberList");
            int index = members == null || self == null ? -1 : Math.max(indexOf(members, self.uid), indexOf(members, self.uri()));
            if (index >= 0) {
                members.remove(index);
            }
        });
    }

    private static int indexOf(JSONArray members, String identity) {
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (member != null && member.optString("userIdentity").equals(identity)) {
                return i;
            }
        }
        return -1;
    }

    /** One reservation by its number or uuid (the query's parameter), as its JSON. */
    public static int Mtc_Conf2QueryReserve(int seq, String key) {
        JSONObject reserve;
        synchronized (RESERVED) {
            reserve = key == null ? null : find(key);
        }
        return report(seq, "MtcConf2QueryReserved", reserve != null,
                reserve == null ? new JSONObject() : MtcCloud.json("MtcZalvoVoKey", reserve.toString()));
    }
}
