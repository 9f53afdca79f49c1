package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the communications SDK's group calls: groups of accounts with properties and
 * member relations ({Rid, RidType, RelationType, DisplayName, Tag}), answered by the in-process
 * cloud ({@link MtcCloud}) to the cookie of each call; members' clients are told of changes.
 */
public final class MtcGroup {
    private MtcGroup() {
    }

    private static MtcCloud cloud() {
        return MtcCloud.get();
    }

    private static int fail(long cookie, String name, int reason, String detail) {
        cloud().result(MtcCloud.local(), cookie, name, MtcCloud.json("ReasonCode", reason, "ReasonDetail", detail));
        return MtcConstants.ZOK;
    }

    private static int ok(long cookie, String name, Object info) {
        cloud().post(MtcCloud.local(), name, cookie, info);
        return MtcConstants.ZOK;
    }

    /** The group when the signed-in account is a member of it, else null. */
    private static MtcCloud.Group member(String gid) {
        MtcCloud.Account me = MtcCloud.local().account;
        MtcCloud.Group group = cloud().groups.get(gid);
        return me == null || group == null || !group.members.containsKey(me.uid) ? null : group;
    }

    public static int Mtc_GroupCreate(long cookie, int type, String name, String properties, String relations) {
        MtcCloud.Account me = MtcCloud.local().account;
        if (me == null) {
            return fail(cookie, "MtcGroupCreateDidFailNotification", MtcCloud.CODE_NOT_LOGGED_IN, "not-logged-in");
        }
        MtcCloud.Group group = cloud().createGroup(me, name, properties, relations);
        for (String uid : group.members.keySet()) {
            MtcCloud.Account member = cloud().accounts.get(uid);
            if (member != null && member != me) {
                JSONObject invite = cloud().groupInfo(group);
                MtcCloud.put(invite, "InvokerUid", me.uid);
                MtcCloud.put(invite, "InvokerName", me.displayName());
                cloud().deliver(member, "MtcGroupInviteReceivedNotification", invite, true);
            }
        }
        return ok(cookie, "MtcGroupCreateOkNotification", cloud().groupInfo(group));
    }

    public static int Mtc_GroupGetProperties(long cookie, String gid) {
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupGetPropertiesDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        JSONObject info = MtcCloud.parse(group.props.toString());
        MtcCloud.put(info, "Rid", group.gid);
        MtcCloud.put(info, "GroupName", group.name);
        MtcCloud.put(info, "Properties", cloud().groupProperties(group));
        return ok(cookie, "MtcGroupGetPropertiesOkNotification", info);
    }

    /** Merges properties (a JSON object) into the group's. */
    public static int Mtc_GroupSetProperties(long cookie, String gid, String properties) {
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupSetPropertiesDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        JSONObject update = MtcCloud.parse(properties);
        for (Iterator<String> it = update.keys(); it.hasNext(); ) {
            String key = it.next();
            MtcCloud.put(group.props, key, update.opt(key));
            if ("GroupName".equals(key) || "Name".equals(key)) {
                group.name = update.optString(key);
            }
        }
        group.updateTime = Math.max(group.updateTime + 1, System.currentTimeMillis());
        cloud().groupChanged(group, MtcCloud.local().account);
        return ok(cookie, "MtcGroupSetPropertiesOkNotification", new JSONObject());
    }

    /**
     * The members (full list) with the group's update time; without a group id, the signed-in
     * account's own list of groups (one relation a group: its id, name, and the account's
     * relation type and tag in it; an empty tag is the group's "Group.Sync.Tag", which syncs to its members).
     */
    public static int Mtc_GroupRefresh(long cookie, String gid, long since) {
        MtcCloud.Account me = MtcCloud.local().account;
        if (gid == null && me != null) {
            org.json.JSONArray list = new org.json.JSONArray();
            long updateTime = 0;
            for (MtcCloud.Group group : cloud().groups.values()) {
                JSONObject mine = group.members.get(me.uid);
                if (mine != null) {
                    list.put(MtcCloud.json("Rid", group.gid, "RidType", 1, "RelationType", mine.optInt("RelationType"),
                            "DisplayName", group.name, "Tag", mine.optString("Tag").isEmpty()
                                    ? group.props.optString("Group.Sync.Tag") : mine.optString("Tag")));
                    updateTime = Math.max(updateTime, group.updateTime);
                }
            }
            return ok(cookie, "MtcGroupRefreshOkNotification", MtcCloud.json("UpdateTime", updateTime, "BaseTime", since,
                    "IsPartialUpdate", false, "RelationList", list));
        }
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupRefreshDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        return ok(cookie, "MtcGroupRefreshOkNotification", cloud().groupInfo(group));
    }

    /** The signed-in account leaves the group; the group goes with its last member. */
    public static int Mtc_GroupRemove(long cookie, String gid) {
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupRemoveDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        MtcCloud.Account me = MtcCloud.local().account;
        group.members.remove(me.uid);
        if (group.members.isEmpty()) {
            cloud().groups.remove(gid);
        } else {
            cloud().groupChanged(group, me);
        }
        return ok(cookie, "MtcGroupRemoveOkNotification", MtcCloud.json("Rid", gid));
    }

    /**
     * Adds members from a JSON array of relations ({Rid or Uid, RelationType, DisplayName, Tag}), or sets them from
     * its lists: "ListToAdd", "ListToUpdate" (new RelationType and DisplayName) and "ListToRemove" (uids or URIs).
     * Removed members are told too; the group goes with its last member.
     */
    public static int Mtc_GroupSetRelations(long cookie, String gid, String relations) {
        MtcCloud.Group group = member(gid);
        JSONObject lists = relations != null && relations.trim().startsWith("{") ? MtcCloud.parse(relations) : null;
        if (group == null && joinsAlone(gid, lists == null ? relations : lists.optString("ListToAdd"))) {
            group = cloud().groups.get(gid);
        }
        if (group == null) {
            return fail(cookie, "MtcGroupSetRelationsDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        cloud().addMembers(group, lists == null ? relations : lists.optString("ListToAdd"));
        List<MtcCloud.Account> removed = lists == null ? Collections.<MtcCloud.Account>emptyList()
                : cloud().updateMembers(group, lists.optString("ListToUpdate"), lists.optString("ListToRemove"));
        if (group.members.isEmpty()) {
            cloud().groups.remove(gid);
        }
        cloud().groupChanged(group, MtcCloud.local().account);
        for (MtcCloud.Account account : removed) {
            cloud().deliver(account, "MtcGroupChangedNotification", cloud().groupInfo(group), false);
        }
        return ok(cookie, "MtcGroupSetRelationsOkNotification", cloud().groupInfo(group));
    }

    /** An account that knows the group's id (its invite link) adds itself alone, as a join. */
    private static boolean joinsAlone(String gid, String added) {
        JSONArray list = MtcCloud.parseArray(added);
        MtcCloud.Account me = MtcCloud.local().account;
        return me != null && cloud().groups.containsKey(gid) && list.length() == 1 && list.optJSONObject(0) != null
                && cloud().resolve(MtcCloud.memberId(list.optJSONObject(0))) == me;
    }

    /** Invites accounts (a JSON array of relations) into the group; each is told. */
    public static int Mtc_GroupInviteRelation(long cookie, String gid, String relations, int size, String groupName) {
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupInviteRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        MtcCloud.Account me = MtcCloud.local().account;
        JSONObject invite = cloud().groupInfo(group);
        MtcCloud.put(invite, "InvokerUid", me.uid);
        MtcCloud.put(invite, "InvokerName", me.displayName());
        org.json.JSONArray list = MtcCloud.parseArray(relations);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            MtcCloud.Account to = cloud().resolve(item == null ? list.optString(i) : item.optString("Rid", item.optString("Uid")));
            if (to != null) {
                cloud().deliver(to, "MtcGroupInviteReceivedNotification", invite, true);
            }
        }
        return ok(cookie, "MtcGroupInviteRelationOkNotification", new JSONObject());
    }

    /** Joins the group that the signed-in account was invited to. */
    public static int Mtc_GroupAcceptRelation(long cookie, long applyId, String gid, String uidFrom, String groupName) {
        MtcCloud.Account me = MtcCloud.local().account;
        MtcCloud.Group group = cloud().groups.get(gid);
        if (me == null || group == null) {
            return fail(cookie, "MtcGroupAcceptRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND, "group-not-found");
        }
        cloud().addMembers(group, "[" + MtcCloud.json("Rid", me.uid) + "]");
        cloud().groupChanged(group, me);
        MtcCloud.Account inviter = cloud().resolve(uidFrom);
        if (inviter != null) {
            cloud().deliver(inviter, "MtcGroupInviteCompletedNotification",
                    MtcCloud.json("Rid", gid, "Uid", me.uid, "Accepted", true), false);
        }
        return ok(cookie, "MtcGroupAcceptRelationOkNotification", new JSONObject());
    }

    /** Sets the signed-in account's own entry for the group: its display name, tag and configs. */
    public static int Mtc_GroupUpdateIndividualRelation(long cookie, String gid, String displayName, String tag, String cfgs) {
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupUpdateIndividualRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        JSONObject relation = group.members.get(MtcCloud.local().account.uid);
        MtcCloud.put(relation, "DisplayName", displayName == null ? "" : displayName);
        MtcCloud.put(relation, "Tag", tag == null ? "" : tag);
        MtcCloud.put(relation, "Cfgs", MtcCloud.parse(cfgs));
        group.updateTime = Math.max(group.updateTime + 1, System.currentTimeMillis());
        cloud().groupChanged(group, MtcCloud.local().account);
        return ok(cookie, "MtcGroupUpdateIndividualRelationOkNotification", relation);
    }

    /** Sets one field of the signed-in account's own membership. */
    public static int Mtc_GroupUpdateRelation(long cookie, String gid, int relationType, String field, String value,
                                              String extraField, String extraValue) {
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupUpdateRelationDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        JSONObject relation = group.members.get(MtcCloud.local().account.uid);
        MtcCloud.put(relation, "RelationType", relationType);
        if (field != null && !field.isEmpty()) {
            MtcCloud.put(relation, field, value);
        }
        group.updateTime = Math.max(group.updateTime + 1, System.currentTimeMillis());
        cloud().groupChanged(group, MtcCloud.local().account);
        return ok(cookie, "MtcGroupUpdateRelationOkNotification", relation);
    }

    /** Turns group message pushes on or off for the signed-in account. */
    public static int Mtc_GroupImPush(long cookie, String gid, boolean open) {
        MtcCloud.Group group = member(gid);
        if (group == null) {
            return fail(cookie, "MtcGroupImPushDidFailNotification", MtcCloud.CODE_NOT_FOUND, "not_in_group");
        }
        group.imPush.put(MtcCloud.local().account.uid, open);
        return ok(cookie, "MtcGroupImPushOkNotification", new JSONObject());
    }
}
