package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the communications SDK's buddy calls: the signed-in account's relation list
 * ({Rid, RelationType, DisplayName, Tag, Cfgs}), friend applications between accounts, and status,
 * answered by the in-process cloud ({@link MtcCloud}) to the cookie of each call.
 */
public final class MtcBuddy {
    private static final Map<Long, long[]> APPLIES = new HashMap<>();
    private static final Map<Long, String[]> APPLY_USERS = new HashMap<>();

    private MtcBuddy() {
    }

    static void clear() {
        synchronized (APPLIES) {
            APPLIES.clear();
            APPLY_USERS.clear();
        }
    }

    private static MtcCloud cloud() {
        return MtcCloud.get();
    }

    private static MtcCloud.Account me() {
        return MtcCloud.local().account;
    }

    private static int fail(long cookie, String name, int reason, String detail) {
        cloud().result(MtcCloud.local(), cookie, name, MtcCloud.json("MtcBuddyReasonKey", reason, "ReasonDetail", detail));
        return MtcConstants.ZOK;
    }

    private static int ok(long cookie, String name, Object info) {
        cloud().post(MtcCloud.local(), name, cookie, info);
        return MtcConstants.ZOK;
    }

    /** Tells the account's clients that its relations changed. */
    private static void changed(MtcCloud.Account account, long since) {
        cloud().deliver(account, "MtcBuddyChangedNotification", cloud().relationsSince(account, since), false);
    }

    public static int Mtc_BuddyAddRelation(long cookie, int type, String rid, String name, String tag, String cfgs) {
        MtcCloud.Account me = me();
        if (me == null) {
            return fail(cookie, "MtcBuddyAddRelationDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN, "not-logged-in");
        }
        long since = me.relationsTime;
        JSONObject relation = cloud().setRelation(me, type, rid, name, tag, cfgs);
        changed(me, since);
        return ok(cookie, "MtcBuddyAddRelationOkNotification", relation);
    }

    public static int Mtc_BuddyUpdateRelation(long cookie, int type, String rid, String name, String tag, String cfgs) {
        MtcCloud.Account me = me();
        if (me == null) {
            return fail(cookie, "MtcBuddyUpdateRelationDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN, "not-logged-in");
        }
        long since = me.relationsTime;
        JSONObject relation = cloud().setRelation(me, type, rid, name, tag, cfgs);
        changed(me, since);
        return ok(cookie, "MtcBuddyUpdateRelationOkNotification", relation);
    }

    /** Sets many relations at once: a JSON array of relations, or an object with "RelationList". */
    public static int Mtc_BuddySetRelations(long cookie, String relations) {
        MtcCloud.Account me = me();
        if (me == null) {
            return fail(cookie, "MtcBuddySetRelationsDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN, "not-logged-in");
        }
        JSONArray list = relations != null && relations.trim().startsWith("[")
                ? MtcCloud.parseArray(relations) : MtcCloud.parse(relations).optJSONArray("RelationList");
        long since = me.relationsTime;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                cloud().setRelation(me, item.optInt("RelationType"), item.optString("Rid"), item.optString("DisplayName"),
                        item.optString("Tag"), String.valueOf(item.opt("Cfgs")));
            }
        }
        changed(me, since);
        return ok(cookie, "MtcBuddySetRelationsOkNotification", MtcCloud.json("UpdateTime", me.relationsTime));
    }

    /** The relations changed since the given time; 0 gives the full list. */
    public static int Mtc_BuddyRefresh(long cookie, long since) {
        MtcCloud.Account me = me();
        if (me == null) {
            return fail(cookie, "MtcBuddyRefreshDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN, "not-logged-in");
        }
        return ok(cookie, "MtcBuddyRefreshOkNotification", cloud().relationsSince(me, since));
    }

    /** How the other account relates to the signed-in one; reason 2004 when it keeps no relation. */
    public static int Mtc_BuddyCheckRelation(long cookie, String chatId) {
        MtcCloud.Account me = me();
        MtcCloud.Account other = cloud().resolve(chatId);
        if (me == null || other == null) {
            return fail(cookie, "MtcBuddyCheckRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND,
                    me == null ? "not-logged-in" : "permission-denied:account-deleted-error");
        }
        JSONObject relation = other.relations.get(me.uid);
        if (relation == null) {
            return fail(cookie, "MtcBuddyCheckRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND, "relation-not-found");
        }
        return ok(cookie, "MtcBuddyCheckRelationOkNotification", MtcCloud.json("RelationType", relation.optInt("RelationType")));
    }

    /**
     * The uid of the account that holds an id ("phone:123", a user name or a uid). For a JSON array
     * of ids the answer is an array of [id, uid] pairs, with "" for an id that no account holds.
     */
    public static int Mtc_BuddyQueryUserId(long cookie, String id) {
        if (id != null && id.trim().startsWith("[")) {
            JSONArray ids = MtcCloud.parseArray(id);
            JSONArray pairs = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                MtcCloud.Account account = cloud().resolve(ids.optString(i));
                pairs.put(new JSONArray().put(ids.optString(i)).put(account == null ? "" : account.uid));
            }
            return ok(cookie, "MtcBuddyQueryUserIdOkNotification", pairs);
        }
        MtcCloud.Account other = cloud().resolve(id);
        if (other == null) {
            other = cloud().find("phone", id);
        }
        if (other == null) {
            return fail(cookie, "MtcBuddyQueryUserIdDidFailNotification", MtcCloud.CODE_NOT_FOUND, "user-not-found");
        }
        return ok(cookie, "MtcBuddyQueryUserIdOkNotification", MtcCloud.json("Rid", other.uid, "UserUri", other.uri()));
    }

    /**
     * Named properties (a JSON array of names) of another account, under "MtcBuddyPropertyKey",
     * with its Rid and UserUri.
     */
    public static int Mtc_BuddyQueryProperty(long cookie, String chatId, String names) {
        MtcCloud.Account other = cloud().resolve(chatId);
        if (other == null) {
            return fail(cookie, "MtcBuddyQueryPropertyDidFailNotification", MtcCloud.CODE_NOT_FOUND, "user-not-found");
        }
        JSONObject props = new JSONObject();
        JSONArray list = MtcCloud.parseArray(names);
        for (int i = 0; i < list.length(); i++) {
            String name = list.optString(i);
            if (other.props.containsKey(name)) {
                MtcCloud.put(props, name, other.props.get(name));
            }
        }
        return ok(cookie, "MtcBuddyQueryPropertyOkNotification",
                MtcCloud.json("Rid", other.uid, "UserUri", other.uri(), "MtcBuddyPropertyKey", props));
    }

    /** Asks another account for a relation; it is told at once or when it next logs in. */
    public static int Mtc_BuddyApplyRelation(long cookie, String chatId, int relationType, String label, String spec,
                                             String application) {
        MtcCloud.Account me = me();
        MtcCloud.Account other = cloud().resolve(chatId);
        if (me == null || other == null) {
            return fail(cookie, "MtcBuddyApplyRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND, "user-not-found");
        }
        long applyId = cloud().ids.incrementAndGet();
        synchronized (APPLIES) {
            APPLIES.put(applyId, new long[]{relationType});
            APPLY_USERS.put(applyId, new String[]{me.uid, other.uid});
        }
        cloud().deliver(other, "MtcBuddyApplyReceivedNotification", MtcCloud.json("ApplyId", applyId,
                "Uid", me.uid, "UserUri", me.uri(), "DisplayName", me.displayName(), "RelationType", relationType,
                "Label", label, "Spec", spec, "Application", application, "Time", System.currentTimeMillis()), true);
        return ok(cookie, "MtcBuddyApplyRelationOkNotification", MtcCloud.json("ApplyId", applyId));
    }

    /** Accepts an application: each side gets the other as a relation of the applied type. */
    public static int Mtc_BuddyAcceptRelation(long cookie, long applyId, String chatId, String info) {
        MtcCloud.Account me = me();
        long[] apply;
        String[] users;
        synchronized (APPLIES) {
            apply = APPLIES.remove(applyId);
            users = APPLY_USERS.remove(applyId);
        }
        MtcCloud.Account applicant = users == null ? null : cloud().accounts.get(users[0]);
        if (me == null || applicant == null || !me.uid.equals(users[1])) {
            return fail(cookie, "MtcBuddyAcceptRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND, "apply-not-found");
        }
        int type = (int) apply[0];
        long mySince = me.relationsTime;
        long theirSince = applicant.relationsTime;
        JSONObject mine = cloud().setRelation(me, type, applicant.uid, applicant.displayName(), "", info);
        cloud().setRelation(applicant, type, me.uid, me.displayName(), "", "{}");
        changed(me, mySince);
        changed(applicant, theirSince);
        cloud().deliver(applicant, "MtcBuddyApplyCompletedNotification", MtcCloud.json("ApplyId", applyId,
                "Uid", me.uid, "UserUri", me.uri(), "DisplayName", me.displayName(), "RelationType", type,
                "Accepted", true), true);
        return ok(cookie, "MtcBuddyAcceptRelationOkNotification", mine);
    }

    /** Sets the signed-in account's status; accounts that keep it as a relation are told. */
    public static int Mtc_BuddySetTransientStatus(long cookie, String chatId, String status, String description) {
        MtcCloud.Account me = me();
        if (me == null) {
            return fail(cookie, "MtcBuddySetMyStatusDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN, "not-logged-in");
        }
        me.status = status;
        MtcCloud.Account other = cloud().resolve(chatId);
        if (other != null) {
            cloud().deliver(other, "MtcBuddyStatusChangedNotification", MtcCloud.json("Uid", me.uid,
                    "UserUri", me.uri(), "Status", status, "StatusDesc", description), false);
        }
        return ok(cookie, "MtcBuddySetMyStatusOkNotification", new JSONObject());
    }
}
