/*
 * Builds CallLog entries that record group events (a new group, members added, removed or invited,
 * accepted invitations, approval and ownership changes, join applications), the JSON payloads
 * behind them, and the request body for a group-join QR code. Most log builders first serialise
 * their data with one of the JSON helpers here. They pass that string to a SystemMessageSpans
 * builder for the display text and store the same string as the log's user data, so the text and
 * the stored payload come from one source. Group-scoped logs take their Person from the
 * ServerGroup, while user-scoped ones build a Person from a user id and name. The JSON helpers
 * swallow JSONException and return whatever was put before the failure.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.GroupMemberInfo;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.http.model.GetQRCodeBody;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.group2.MemberExtensionsKt;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import app.calllog2.SystemMessageSpans;

import app.message.RealmHelper;

import app.group.GroupTasks;

public abstract class GroupCallLogFactory {

    /**
     * The log for a newly created group lists every member except the signed-in user, compared by
     * uid, so the creator is not named among the people added. The group's remark goes into the
     * JSON as its category.
     */
    public static CallLog groupNewLog(Context context, ServerGroup group) {
        List<ServerMember> mems = new ArrayList<>();
        List<ServerMember> members = group.getMembers();
        for (ServerMember member : members) {
            if (!TextUtils.equals(JTProfileManager.getInstance().getUserId(), member.getUid())) {
                mems.add(member);
            }
        }
        String json = buildMemberRelationJson(mems, group.getRemark());
        // The text is built from the same JSON that is stored as user data, with the signed-in
        // user as the actor; toString drops any spans, so only plain text is kept in the log.
        return CallLog.createFromPerson(Person.fromServerGroup(group), "GroupNew", SystemMessageSpans.buildGroupNewText(context, JTProfileManager.getInstance().getUserId(), JTProfileManager.getInstance().getNickName(), json, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * Unlike groupNewLog, the given members are used as they are, with no filtering of the
     * signed-in user.
     */
    public static CallLog groupAddMembersLog(Context context, ServerGroup group, List<ServerMember> members) {
        String json = buildMemberRelationJson(members, group.getRemark());
        return CallLog.createFromPerson(Person.fromServerGroup(group), "GroupAdd", SystemMessageSpans.buildGroupAddText(context, JTProfileManager.getInstance().getUserId(), JTProfileManager.getInstance().getNickName(), json, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * Same shape as groupAddMembersLog, with type GroupRemove and the removed-members text; the
     * signed-in user is the actor.
     */
    public static CallLog groupRemoveLog(Context context, ServerGroup group, List<ServerMember> members) {
        String json = buildMemberRelationJson(members, group.getRemark());
        return CallLog.createFromPerson(Person.fromServerGroup(group), "GroupRemove", SystemMessageSpans.buildGroupMemberRemovedText(context, JTProfileManager.getInstance().getUserId(), JTProfileManager.getInstance().getNickName(), json, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * Builds a removal log from passed-in values rather than from a stored group: the sender is
     * the actor and creationTime is used as given. The category is wrapped in GroupMemberInfo JSON
     * only when non-empty; otherwise null goes both to the text builder and into the log as user
     * data. A fresh random UUID string is passed on each call, so two calls with identical input
     * still differ in that argument.
     */
    public static CallLog createKickedLog(Context context, String remoteId, String remark, String category, String senderId, String senderName, long creationTime) {
        String userData = null;
        if (!TextUtils.isEmpty(category)) {
            GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
            groupMemberInfo.setCategory(category);
            userData = JsonParser.toJson(groupMemberInfo);

        }
        return CallLog.create(null, -1, remoteId, null, remark, "GroupRemove", SystemMessageSpans.buildGroupMemberRemovedText(context, senderId, senderName, userData, null).toString(), userData, creationTime, senderId, senderName, UUID.randomUUID().toString(), false).setReadState(2);
    }

    /**
     * Same construction as createKickedLog, with type GroupDismiss and text from
     * buildUserInvitedText, which receives no user data.
     */
    public static CallLog createLeftLog(Context context, String remoteId, String remark, String category, String senderId, String senderName, long creationTime) {
        String userData = null;
        if (!TextUtils.isEmpty(category)) {
            GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
            groupMemberInfo.setCategory(category);
            userData = JsonParser.toJson(groupMemberInfo);

        }
        return CallLog.create(null, -1, remoteId, null, remark, "GroupDismiss", SystemMessageSpans.buildUserInvitedText(context, senderId, senderName, null).toString(), userData, creationTime, senderId, senderName, UUID.randomUUID().toString(), false).setReadState(2);
    }

    /**
     * The sent-invitation text takes only the members' JSON, with no actor.
     */
    public static CallLog groupInvitationSentLog(Context context, ServerGroup group, List<ServerMember> members) {
        String json = buildMemberRelationJson(members, group.getRemark());
        return CallLog.createFromPerson(Person.fromServerGroup(group), "GroupInvitationSent", SystemMessageSpans.buildGroupInvitationSentText(context, json, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * A user-scoped log: the Person is built from userId and displayName, while the remote user's
     * uri, name and category go into the JSON. With a null category that key is absent, since
     * org.json's put removes a mapping when given null.
     */
    public static CallLog groupInvitationAcceptLog(Context context, String userId, String displayName, String category, String remoteUri, String remoteDisplayName) {
        String json = buildUserInfoJson(remoteUri, remoteDisplayName, category);
        return CallLog.createFromPerson(Person.create(null, userId, displayName), "GroupInvitationAccept", SystemMessageSpans.buildInvitationText(context, JTProfileManager.getInstance().getUserId(), JTProfileManager.getInstance().getNickName(), json, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * The log that a group shows once this user has joined it through an invitation from the
     * sender: the accepted invitation, with the sender as the remote user.
     */
    public static CallLog groupJoinedLog(Context context, String groupId, String groupName, String senderUid, String senderDisplayName) {
        // The group id and name become the log's Person, and the sender uid passes through
        // MtcUserUtils.toPhoneIdIfMatched to become UserUri. The category is null, so the JSON
        // holds only UserUri and DisplayName.
        return groupInvitationAcceptLog(context, groupId, groupName, null, MtcUserUtils.toPhoneIdIfMatched(senderUid), senderDisplayName);
    }

    /**
     * The caller's type is used both as the log type and to pick the text in
     * buildGroupMembersText, so the two stay in step.
     */
    public static CallLog groupActionLog(Context context, ServerGroup group, List<ServerMember> members, String type) {
        String json = buildMemberRelationJson(members, group.getRemark());
        return CallLog.createFromPerson(Person.fromServerGroup(group), type, SystemMessageSpans.buildGroupMembersText(context, json, type, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * Differs from groupActionLog in its Person, built from userId and displayName, and in its
     * JSON. The members go through GroupTasks.buildPersonListJson rather than
     * buildMemberJsonArray, and the category is the argument rather than a group remark.
     */
    public static CallLog groupMembersLog(Context context, String userId, String displayName, String category, List<ServerMember> members, String type) {
        String json = buildRelationJson(members, category);
        return CallLog.createFromPerson(Person.create(null, userId, displayName), type, SystemMessageSpans.buildGroupMembersText(context, json, type, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * The approval state is reduced to a boolean before storage, so the log keeps only whether it
     * was 0.
     */
    public static CallLog groupInvitationApprovalLog(Context context, ServerGroup group, int invitationApprovalState) {
        String json = invitationApprovalJson(invitationApprovalState);
        return CallLog.createFromPerson(Person.fromServerGroup(group), "GroupInvitationApproval", SystemMessageSpans.getInvitationApprovalText(context, json))
                .setUserData(json)
                .setState(104);
    }

    /**
     * The new owner's name is stored twice in the JSON, as newGroupOwnerName and as DisplayName,
     * next to UserUri.
     */
    public static CallLog groupTransferOwnershipLog(Context context, ServerGroup group, String userUri, String newOwner) {
        String json = groupOwnerJson(userUri, newOwner);
        return CallLog.createFromPerson(Person.fromServerGroup(group), "GroupTransferOwnership", SystemMessageSpans.buildUserJoinedText(context, json, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * The applicant's uri and nickname go into the JSON without a category; the Person is the
     * sender, and the signed-in user is passed to the text builder as the actor.
     */
    public static CallLog groupApplyLog(Context context, String senderId, String displayName, String userUri, String nickName) {
        String json = buildUserInfoJson(userUri, nickName, null);
        return CallLog.createFromPerson(Person.create(null, senderId, displayName), "GroupApply", SystemMessageSpans.buildInviterText(context, JTProfileManager.getInstance().getUserId(), JTProfileManager.getInstance().getNickName(), json, null).toString())
                .setUserData(json)
                .setState(104);
    }

    /**
     * 群分享的信息
     */
    public static String toGroupShareJson(ServerGroupInviteInfo info) {
        // The info is serialised, parsed back, and the original string is added as
        // infoGroupShareUserData. The result therefore holds the fields both at the top level and
        // as one escaped string: for example {"a":1} becomes an object with a,
        // infoGroupShareUserData and infoType set to GroupShare.
        try {
            String ugroupJson = JsonParser.toJson(info);
            JSONObject json = new JSONObject(ugroupJson);
            json.put("infoGroupShareUserData", ugroupJson);
            json.put("infoType", "GroupShare");
            return json.toString();
        } catch (Throwable t) {
            // Any failure, including a checked JSONException, leaves unchanged and unchecked
            // through rethrow. The throw keyword only satisfies the compiler, since rethrow never
            // returns.
            throw rethrow(t);
        }
    }

    /**
     * Null arguments leave their keys out of the object, since org.json's put removes a mapping
     * for a null value.
     */
    public static String buildUserInfoJson(String remoteUri, String displayName, String category) {
        JSONObject json = new JSONObject();
        try {
            json.put("UserUri", remoteUri);
            json.put("DisplayName", displayName);
            json.put("category", category);
        } catch (JSONException e) {
            // Ignore
        }
        return json.toString();
    }

    public static String buildRelationJson(List<ServerMember> members, String category) {
        JSONObject json = new JSONObject();
        try {
            json.put("RelationList", GroupTasks.buildPersonListJson(members));
            json.put("category", category);
        } catch (JSONException e) {
            // Ignore
        }
        return json.toString();
    }

    public static String invitationApprovalJson(int invitationApprovalState) {
        JSONObject json = new JSONObject();
        try {
            boolean invitationApprovalEnable;
            // Only state 0 maps to true; any other value, such as 1 or -1, stores false.
            invitationApprovalEnable = invitationApprovalState == 0 ? true : false;
            json.put("invitationApprovalEnable", invitationApprovalEnable);
        } catch (JSONException e) {
            // Ignore
        }
        return json.toString();
    }

    public static String groupOwnerJson(String userUri, String newOwner) {
        JSONObject json = new JSONObject();
        try {
            json.put("newGroupOwnerName", newOwner);
            json.put("UserUri", userUri);
            json.put("DisplayName", newOwner);
        } catch (JSONException e) {
            // Ignore
        }
        return json.toString();
    }

    /**
     * Stores the members under RelationList and the passed string under category; the group log
     * builders above pass the group's remark here.
     */
    public static String buildMemberRelationJson(List<ServerMember> members, String category) {
        JSONObject json = new JSONObject();
        try {
            json.put("RelationList", GroupTasks.buildMemberJsonArray(members));
            json.put("category", category);
        } catch (JSONException e) {
            // Ignore
        }
        return json.toString();
    }

    /**
     * The group must be stored locally and the signed-in user must be among its members; if either
     * is missing, requireNonNull throws NullPointerException.
     */
    public static GetQRCodeBody getGroupQrCodeBody(String groupId) {
        String qrCodeContent;
        String senderName;
        // The Realm closes at the end of this block, so everything needed afterwards is turned
        // into plain strings inside it.
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup group = ServerGroupQueries.instance.findServerGroup(realm, groupId);
            Objects.requireNonNull(group);
            // Members are set on the group before ServerGroupInviteInfo is built from it, so the
            // serialised invite info is taken from the group as it stands after this call.
            group.withMembers(ServerGroupUtilsKt.toMemberList(group));

            ServerGroupInviteInfo inviteInfo = new ServerGroupInviteInfo(group);
            qrCodeContent = JsonParser.toJson(inviteInfo);

            ServerMember member = ServerGroupUtilsKt.findMemberByUid(group, JTProfileManager.getInstance().getUserId());
            Objects.requireNonNull(member);
            senderName = MemberExtensionsKt.getMemberDisplayName(member);
        }
        Map<String, String> data = new HashMap<>();
        data.put("groupInfo", qrCodeContent);
        data.put("senderName", senderName);
        // Expires after seven days (in seconds)
        return new GetQRCodeBody(StoreChannel.isCustomChannel() ? 0 : 1, "joinGroup", data, 604800);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it checks nothing and the original throwable is
        // thrown as is. Callers infer T as an unchecked type, which lets checked exceptions pass
        // without a throws clause.
        throw (T) thrown;
    }
}
