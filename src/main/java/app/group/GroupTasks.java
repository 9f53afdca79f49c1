/*
 * Builds RxJava chains that change groups on the server and mirror the result in the local Realm
 * store and in the chat log. Most chains start from Observable.just, pass
 * NetworkTransformers.ensureNetwork, call a GroupRequests endpoint, then use zipWith against a
 * one-item Observable to swap the server result for a value captured earlier, such as a group id
 * or a TripleHolder of context and data. Helper methods build the JSON bodies: member arrays of
 * UserUri, RelationType and DisplayName inside objects keyed ListToAdd, ListToRemove and
 * ListToUpdate. wrapGroupRequest runs a local follow-up on each server result and republishes that
 * result as a group-changed event. Many chains end in onErrorReturnItem(FALSE), so their callers
 * get false instead of an error.
 */
package app.group;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.GroupRefreshInfo;
import com.zenrimex.cyvabex.bean.JTServerGroupProperties;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.AccountLoginFlows;
import account.KeyValuePair;
import account.FunctionArgTransformer;
import account.GroupRequests;
import account.NetworkTransformers;
import account.Pair;
import account.Schedulers;
import account.TripleHolder;
import account.ValuePair;

import app.calllog2.CallLogManager;
import app.calllog2.ConversationManager;
import app.errors.ErrorCodeException;
import app.group2.GroupSync;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupSyncManager;
import app.group2.ServerGroupUtilsKt;
import app.message.MainRealmHolder;
import app.message.RealmHelper;
import app.profile.ProfileHelper;
import app.util2.GroupCallLogFactory;
import app.util2.ListUtils;
import app.util2.MtcUserUtils;
import app.util2.StoreChannel;
import app.util2.StringUtil;

import kotlin.collections.CollectionsKt;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

import io.reactivex.rxjava3.exceptions.Exceptions;

import io.reactivex.rxjava3.functions.Function;

/**
 * Has only static methods and no fields, so every chain carries its data between steps in
 * TripleHolder, Pair and zipWith rather than in shared state.
 */
public abstract class GroupTasks {

    /**
     * Accepts the invite stored as JSON in the log content: sends acceptRelation, builds a
     * ServerGroup from the invite, saves it, waits one second, then on the main thread marks the
     * log accepted and sends an acceptance log. The chain emits the invite itself.
     */
    public static Observable acceptGroupInvite(Context context, CallLog log) {
        ServerGroupInviteInfo invite = JsonParser.fromJson(log.getContent(), ServerGroupInviteInfo.class);
        // A content that parses to null throws here, when the method is called, before any
        // Observable exists, so the caller sees a NullPointerException rather than an onError.
        Objects.requireNonNull(invite);
        return Observable
                .just(invite)
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(info -> buildInviteCategoryRequest(info))
                .zipWith(Observable.just(invite), (ok, info) -> newGroupFromInvite((Boolean) ok, (ServerGroupInviteInfo) info))
                .flatMap(group -> GroupSync.saveGroupAsync((ServerGroup) group))
                .zipWith(Observable.just(new TripleHolder(context, log, invite)), (ok, tuple) -> tuple)
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(Schedulers.Companion.mainThread())
                .doOnNext(tuple -> showGroupCreated((TripleHolder) tuple))
                .map(tuple -> ((TripleHolder) tuple).getThird());
    }

    public static void saveGroupPending(String groupId, Realm realm) {
        // Hands the id to ServerGroupSyncManager.deleteGroups with the flag true, the same call
        // refreshGroupInfo makes; refreshGroupName's error path uses false. The realm comes from
        // the async transaction opened by refreshGroupAsync.
        ServerGroupSyncManager.INSTANCE.deleteGroups(realm, true, groupId);
    }

    /**
     * Joins the current user to a group. Unlike acceptGroupInvite, the invite is read from
     * the log's user data rather than its content.
     */
    public static Observable manualCreateGroup(Context context, CallLog log) {
        ServerMember member = new ServerMember();
        member.setUid(JTProfileManager.getInstance().getUserId());
        member.setName(JTProfileManager.getInstance().getNickName());
        // 257: administrator, 259: member
        member.setRelationType(259);
        // The list holds only the current user, so the ListToAdd body built from it adds just that
        // one member with relation type 259.
        List members = new ArrayList<>();
        members.add(member);
        ServerGroupInviteInfo invite = JsonParser.fromJson(log.getUserData(), ServerGroupInviteInfo.class);
        Objects.requireNonNull(invite);
        // The body is zipped with the group id into TripleHolder(groupId, json), the order
        // requestSetRelations reads; after the request the TripleHolder(context, invite) takes its
        // place for showGroupJoined, and the last zip emits the invite.
        return Observable
                .just(members)
                .map(value -> buildAddMembersJson(value))
                .zipWith(Observable.just(invite.getGroupId()), (json, groupId) -> new TripleHolder(groupId, json))
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> requestSetRelations(value))
                .zipWith(Observable.just(new TripleHolder(context, invite)), (result, tuple) -> tuple)
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(Schedulers.Companion.mainThread())
                .doOnNext(tuple -> showGroupJoined((TripleHolder) tuple))
                .zipWith(Observable.just(invite), (tuple, info) -> info);
    }

    public static void refreshGroupAsync(String groupId) {
        // The transaction runs asynchronously, so this returns before the local delete has
        // happened; dismissGroup calls it after the server delete has succeeded.
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(realm -> saveGroupPending(groupId, realm));
    }

    /**
     * Sends the members as ListToAdd, then wrapGroupRequest stores them locally through
     * syncAddedMembers, sends the add-members log and publishes the server result as a group
     * event; the chain emits the group id.
     */
    public static Observable addMembersToGroup(Context context, String groupId, List members) {
        return Observable
                .just(members)
                .map(value -> buildAddMembersPayload(value))
                .zipWith(Observable.just(groupId), (json, id) -> new TripleHolder(id, json))
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> requestAddRelations(value))
                .compose(wrapGroupRequest(groupId, result -> syncAddedMembers(context, groupId, members, result)))
                .zipWith(Observable.just(groupId), (result, id) -> id);
    }

    public static ObservableSource requestQuitGroup(ServerGroup group) throws JSONException {
        // With one member or none left, leaving means deleting the whole group on the server
        // instead of changing relations.
        if (group.getMembers().size() <= 1) {
            return GroupRequests.deleteGroup(group.getGroupId());
        }
        ServerMember admin = ServerGroupUtilsKt.findAdmin(group);
        JSONArray removeList = buildUserUris(JTProfileManager.getInstance().getUserId());
        JSONArray updateList;
        // Only when the current user is the group's admin is a hand-over needed: the member from
        // findNextAdmin is sent in ListToUpdate with relation 257, the administrator type.
        if (admin != null && TextUtils.equals(admin.getUid(), JTProfileManager.getInstance().getUserId())) {
            // the leaving administrator hands the group over to another member
            ServerMember next = ServerGroupUtilsKt.findNextAdmin(group);
            // A fresh ServerMember copies only uid and name, so the relation 257 goes into the
            // request body without changing the member object held by the group.
            ServerMember newAdmin = new ServerMember();
            newAdmin.setUid(next.getUid());
            newAdmin.setName(next.getName());
            newAdmin.setRelationType(257);
            updateList = buildMembersJson(CollectionsKt.mutableListOf(new ServerMember[]{newAdmin}));
        } else {
            updateList = null;
        }
        JSONObject object = new JSONObject();
        // ListToUpdate is added only for a hand-over; a non-admin leaving a three-member group
        // sends just {"ListToRemove":[own user uri]} to setRelations.
        if (updateList != null) {
            object.put("ListToUpdate", updateList);
        }
        object.put("ListToRemove", removeList);
        return GroupRequests.setRelations(group.getGroupId(), object.toString());
    }

    public static String buildImPushJson(ServerGroup group) {
        JSONObject info = new JSONObject();
        try {
            // ImPush is "0" for a muted group and "1" otherwise; the checked JSONException is
            // swallowed so callers need no try block.
            info.put("ImPush", ServerGroupUtilsKt.isMuted(group) ? "0" : "1");
        } catch (JSONException ignored) {
            //ignored
        }
        return info.toString();
    }

    public static String buildGroupJson(ServerGroup group) {
        JSONObject tag;
        try {
            // A null or malformed stored tag falls back to an empty object; catching Exception
            // also covers the NullPointerException of a null tag.
            tag = new JSONObject(group.getTag());
        } catch (Exception e) {
            tag = new JSONObject();
        }
        try {
            // These four keys overwrite the old ones and any other keys of the stored tag are
            // kept; for example tag {"a":1}, remark "family" and time 5 give
            // {"a":1,"mute":…,"sticky":…,"category":"family","vipDue":"5"}.
            tag.put("mute", group.getMute());
            tag.put("sticky", group.getSticky());
            tag.put("category", group.getRemark());
            // vipDue is written as a string; updateGroupFromProperties and parseGroupProperties
            // read it back with optLong, which on Android also parses numeric strings.
            tag.put("vipDue", String.valueOf(group.getLastMessageTime()));
        } catch (JSONException ignored) {
        }
        return tag.toString();
    }

    public static Observable createGroupByType(Context context,
                                               String name,
                                               String type,
                                               List contacts) {
        // Any type other than "family" goes straight to createGroupRequest. For family, the user's
        // family id is ensured, the group list is refreshed, and requireCreateSuccess turns a
        // FALSE refresh into an error that ends the chain.
        if ("family".equals(type)) {
            // The starting FALSE only seeds the chain; checkFamilyPrerequisites ignores it.
            Observable observable = Observable.just(Boolean.FALSE)
                    .flatMap(value -> checkFamilyPrerequisites(value))
                    .flatMap(value -> fetchFamilyProfile((Boolean) value))
                    .doOnNext(value -> requireCreateSuccess((Boolean) value));
            Schedulers.Companion schedulers = Schedulers.Companion;
            // After the refresh, the family groups are read back and each is refreshed. If
            // the user already has a self group it is returned, otherwise a new group is created.
            return observable
                    .observeOn(schedulers.backgroundThread())
                    .map(value -> collectGroups((Boolean) value))
                    .observeOn(schedulers.mainThread())
                    .flatMap(value -> refreshFirstGroup((List) value))
                    .observeOn(schedulers.backgroundThread())
                    .map(value -> loadFamilyGroupInfo((Boolean) value))
                    .observeOn(schedulers.mainThread())
                    .flatMap(value -> createOrInvite(context, name, type, contacts, (TripleHolder) value));
        }
        return createGroupRequest(context, name, type, contacts);
    }

    /** createGroupByType under the name that the purchase screen calls. */
    @SuppressWarnings("unchecked")
    public static Observable<Object> createGroup(Context context, String name, String type, List contacts) {
        // The cast only widens the generic type; the Observable returned is the one
        // createGroupByType built.
        return (Observable<Object>) createGroupByType(context, name, type, contacts);
    }

    public static void refreshGroupInfo(final String groupId) {
        // Same deleteGroups call with flag true as saveGroupPending, in an async main-Realm
        // transaction; quitGroup runs it once the server request has succeeded.
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(realm -> ServerGroupSyncManager.INSTANCE.deleteGroups(realm, true, groupId));
    }

    public static Observable createGroupRequest(Context context, String name, String type, List contacts) {
        // buildGroupMembersPayload sends the create request and emits TripleHolder(server result,
        // members); zipping with the context nests that as TripleHolder(tuple, context), the shape
        // parseGroupProperties and updateGroupAndNotify read.
        return Observable
                .just(new TripleHolder(name, type, contacts))
                .flatMap(value -> buildGroupMembersPayload(value))
                .zipWith(Observable.just(context), (first, second) -> new TripleHolder(first, second))
                .flatMap(value -> updateGroupAndNotify((TripleHolder) value));
    }

    public static Observable removeMembersFromGroup(Context context, ServerGroup group, List uids) {
        // The payload step reads the group's Realm synchronously at subscription, so this must be
        // subscribed on the thread that owns the group object; it copies the removed members out
        // so the remove log can still name them after the local removal.
        return Observable
                .just(new TripleHolder(group, uids))
                .map(value -> buildRemoveMembersPayload(value))
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> requestRemoveMembers(group, uids, context, value))
                .zipWith(Observable.just(group.getGroupId()), (result, groupId) -> groupId);
    }

    public static String handleQuitResult(TripleHolder tuple) {
        // Second is the isFamily flag captured by quitGroup; for a family group the free trial is
        // cleared using the group's last message time, held in third. The group id is returned in
        // every case.
        if ((Boolean) tuple.getSecond()) {
            ProfileHelper.INSTANCE.clearFreeTrial((Long) tuple.getThird());
        }
        return (String) tuple.getFirst();
    }

    public static Observable dismissGroup(ServerGroup group) {
        // Deletes the group on the server and then drops the local copy asynchronously through
        // refreshGroupAsync; the chain emits the group id.
        return Observable
                .just(group.getGroupId())
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(groupId -> GroupRequests.deleteGroup(groupId))
                .zipWith(Observable.just(group.getGroupId()), (result, groupId) -> groupId)
                .doOnNext(groupId -> refreshGroupAsync(groupId));
    }

    public static void fetchGroupsNeedingRefresh(ObservableEmitter emitter) {
        // Only id strings are emitted, because the realm and its managed groups are closed when
        // the try block ends.
        try (Realm realm = RealmHelper.getRealm()) {
            List groups = GroupSync.findFamilyGroups(realm);
            // With family groups present, each id is emitted and the emitter completes; with none,
            // an ErrorCodeException is signalled, which refreshAllFamilyGroups turns into FALSE.
            if (!groups.isEmpty()) {
                for (ServerGroup group : (Iterable<ServerGroup>) groups) {
                    emitter.onNext(group.getGroupId());
                }
                emitter.onComplete();
                return;
            }
            if (!emitter.isDisposed()) {
                emitter.onError(new ErrorCodeException("no family group need refresh properties"));
            }
        }
    }

    public static ObservableSource buildInviteCategoryRequest(ServerGroupInviteInfo inviteInfo) throws JSONException {
        // With a category the tag is {"category":"…"}; without one the tag and the two other
        // trailing arguments of acceptRelation are passed as empty strings.
        String tag = "";
        if (!TextUtils.isEmpty(inviteInfo.getCategory())) {
            JSONObject tagJson = new JSONObject();
            tagJson.put("category", inviteInfo.getCategory());
            tag = tagJson.toString();
        }
        return GroupRequests.acceptRelation(inviteInfo.getApplyId(), "", tag, "");
    }

    public static ServerGroup newGroupFromInvite(Boolean ok, ServerGroupInviteInfo info) {
        // The group gets id, name, the pinyin alias of the name and the invite category as remark,
        // with no members; ok is not read.
        ServerGroup serverGroup = new ServerGroup();
        serverGroup.setGroupId(info.getGroupId());
        serverGroup.setName(info.getGroupName());
        serverGroup.setAlias(StringUtil.toPinyinNoTone(info.getGroupName()));
        serverGroup.setRemark(info.getCategory());
        return serverGroup;
    }

    public static ObservableSource fetchGroupByVip(Long oldVip) {
        // Passes a null group id with the given time to refreshGroup; refreshGroupVip feeds the
        // resulting JSON to refreshGroupWithName.
        return GroupRequests.refreshGroup(null, oldVip);
    }

    public static ObservableSource refreshGroupWithName(String json) {
        // Observable.create runs the GroupRefreshTask for this JSON on each subscription.
        return Observable.create(new GroupRefreshTask(json));
    }

    public static void showGroupCreated(TripleHolder tuple) {
        // The tuple order is (context, log, invite) as built in acceptGroupInvite; the acceptance
        // log carries the invite's group id, name and category and is addressed with the original
        // log's sender uid and name.
        CallLogManager.acceptGroupInvite(((CallLog) tuple.getSecond()).getLogId());
        MessageSender.resendLog(GroupCallLogFactory.groupInvitationAcceptLog(
                (Context) tuple.getFirst(),
                ((ServerGroupInviteInfo) tuple.getThird()).getGroupId(),
                ((ServerGroupInviteInfo) tuple.getThird()).getGroupName(),
                ((ServerGroupInviteInfo) tuple.getThird()).getCategory(),
                ((CallLog) tuple.getSecond()).getSenderUid(),
                ((CallLog) tuple.getSecond()).getSenderName()
        ));
    }

    public static String buildAddMembersJson(List members) throws JSONException {
        // Builds the same body as buildAddMembersPayload; manualCreateGroup sends it through
        // setRelations.
        JSONObject object = new JSONObject();
        object.put("ListToAdd", buildMembersJson(members));
        return object.toString();
    }

    public static TripleHolder updateGroupFromProperties(TripleHolder idProperties) {
        // Takes TripleHolder(groupId, properties JSON) from pairNameId and writes the server's
        // name, category, permission and vipDue into the local group. It returns
        // TripleHolder(FALSE) when a family group is missing locally or nothing differs, otherwise
        // TripleHolder(modified flag, detached copy or null).
        JTServerGroupProperties properties = JsonParser.fromJson((String) idProperties.getSecond(),
                JTServerGroupProperties.class);
        Objects.requireNonNull(properties);
        final String name = properties.getProperties().getName();
        String category = null;
        long vipDue = 0L;
        int permission = properties.getProperties().getPermission();
        // Without a tag, category stays null and vipDue 0; a tag that fails to parse resets
        // category to null and leaves vipDue at 0 unless optLong already ran.
        if (!TextUtils.isEmpty(properties.getProperties().getTag())) {
            try {
                JSONObject tagJson = new JSONObject(properties.getProperties().getTag());
                category = tagJson.optString("category");
                vipDue = tagJson.optLong("vipDue");
            } catch (Throwable e) {
                category = null;
            }
        }
        try (Realm r = RealmHelper.getRealm()) {
            // For a family group with a local copy, a user who is not its admin has the free trial
            // extended to vipDue before the comparison below.
            if ("family".equals(category)) {
                final ServerGroup local = ServerGroupQueries.INSTANCE.findServerGroup(r, (String) idProperties.getFirst());
                if (local == null) {
                    return new TripleHolder(Boolean.FALSE);
                }
                ServerMember admin = ServerGroupUtilsKt.findAdmin(local);
                if (admin != null && !admin.getUid().equals(JTProfileManager.getInstance().getUserId())) {
                    ProfileHelper.INSTANCE.extendFreeTrial(vipDue);
                }
            }
            // matches the group only if one of its properties differs from the server's
            ServerGroup realmResults = r.where(ServerGroup.class)
                    .equalTo("id", (String) idProperties.getFirst())
                    .beginGroup()
                    .notEqualTo("name", name)
                    .or()
                    .notEqualTo("category", category)
                    .or()
                    .notEqualTo("permission", permission)
                    .or()
                    .notEqualTo("vipDue", vipDue)
                    .endGroup().findFirst();
            if (realmResults == null) {
                return new TripleHolder(Boolean.FALSE);
            }
            boolean modification = false;
            // All field changes happen in one write transaction on this realm, which closes with
            // the try block after the copy is taken.
            r.beginTransaction();
            try {
                // A new name also refreshes the pinyin alias and renames the group's call logs
                // inside the same transaction.
                if (!TextUtils.equals(realmResults.getName(), name)) {
                    modification = true;
                    realmResults.setName(name);
                    realmResults.setAlias(StringUtil.toPinyinNoTone(name));
                    CallLogManager.renameCallLogs(r, realmResults);
                }
                if (!TextUtils.equals(realmResults.getRemark(), category)) {
                    modification = true;
                    realmResults.setRemark(category);
                }
                // The conversation's group name is updated only when the name or category changed,
                // not for a vipDue or permission change.
                if (modification) {
                    ConversationManager.INSTANCE.updateGroupName(r, realmResults);
                }
                // vipDue goes into the last message time only for a user who is not the admin,
                // matching the trial extension above; a differing permission alone is saved but
                // leaves modification false, so refreshIfExists does not push the group.
                if (realmResults.getLastMessageTime() != vipDue) {
                    ServerMember admin = ServerGroupUtilsKt.findAdmin(realmResults);
                    if (admin != null && !admin.getUid().equals(JTProfileManager.getInstance().getUserId())) {
                        modification = true;
                        realmResults.setLastMessageTime(vipDue);
                    }
                }
                if (realmResults.getStatus() != permission) {
                    realmResults.setStatus(permission);
                }
                r.commitTransaction();
            } catch (Throwable t) {
                // A failure cancels the open transaction and is not rethrown; the flag computed
                // before it is still returned.
                if (r.isInTransaction()) {
                    r.cancelTransaction();
                }
            }
            // copyFromRealm detaches the group so refreshIfExists can read it after this realm is
            // closed.
            return new TripleHolder(Boolean.valueOf(modification), modification ? r.copyFromRealm(realmResults) : null);
        }
    }

    public static ObservableSource refreshIfExists(TripleHolder tuple) {
        // A modified group is pushed back to the server with refreshGroupRecord; an unmodified one
        // emits FALSE without a request.
        if ((Boolean) tuple.getFirst()) {
            return refreshGroupRecord((ServerGroup) tuple.getSecond());
        }
        return Observable.just(Boolean.FALSE);
    }

    public static ObservableSource requestSetRelations(TripleHolder tuple) {
        // The tuple holds (groupId, relations JSON) in that order.
        return GroupRequests.setRelations((String) tuple.getFirst(), (String) tuple.getSecond());
    }

    public static ObservableSource refreshGroupChain(TripleHolder idProperties) {
        // The Realm write of updateGroupFromProperties runs in map, and its TripleHolder decides
        // in refreshIfExists whether a server update follows.
        return Observable
                .just(idProperties)
                .map(value -> updateGroupFromProperties(value))
                .compose(NetworkTransformers.ensureLoggedIn())
                .flatMap(value -> refreshIfExists(value));
    }

    public static ObservableSource fetchGroupProperties(TripleHolder tuple) {
        // The tuple holds (groupId, update time) as built in refreshGroupName.
        return GroupRequests.refreshGroup((String) tuple.getFirst(), (Long) tuple.getSecond());
    }

    public static void showGroupJoined(TripleHolder tuple) {
        // The tuple holds (context, invite) from manualCreateGroup; unlike showGroupCreated the
        // category is null and the sender fields come from the invite, and no log is marked
        // accepted.
        MessageSender.resendLog(GroupCallLogFactory.groupInvitationAcceptLog(
                (Context) tuple.getFirst(),
                ((ServerGroupInviteInfo) tuple.getSecond()).getGroupId(),
                ((ServerGroupInviteInfo) tuple.getSecond()).getGroupName(), null,
                ((ServerGroupInviteInfo) tuple.getSecond()).getSenderUid(),
                ((ServerGroupInviteInfo) tuple.getSecond()).getSenderDisplayName()
        ));
    }

    public static ObservableSource refreshGroupFromJson(final String content) {
        GroupRefreshInfo info = JsonParser.fromJson(content, GroupRefreshInfo.class);
        // Called inside flatMap, so a null parse becomes an onError that the callers'
        // onErrorReturnItem turns into FALSE.
        Objects.requireNonNull(info);
        return GroupSync.refreshGroup(info);
    }

    public static String buildAddMembersPayload(List members) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("ListToAdd", buildMembersJson(members));
        return object.toString();
    }

    public static ObservableSource requestAddRelations(TripleHolder tuple) {
        // Same call as requestSetRelations; addMembersToGroup passes (groupId, ListToAdd JSON).
        return GroupRequests.setRelations((String) tuple.getFirst(), (String) tuple.getSecond());
    }

    public static ObservableSource checkGroupAndRefresh(TripleHolder tuple) {
        // The tuple holds (server result, renamed group); refreshGroupRecord always emits a
        // Boolean instead of an error, so the rename chain goes on even if the metadata push
        // fails.
        return refreshGroupRecord((ServerGroup) tuple.getSecond())
                .zipWith(Observable.just(tuple), (ok, value) -> value);
    }

    public static ObservableSource renameGroup(Pair pairIntent) throws JSONException {
        JSONObject properties = new JSONObject();
        // The name and alias are changed on the group object before the request so that
        // updateGroupMeta, reached through checkGroupAndRefresh, sends the new name; the chain
        // emits the server result.
        properties.put("Name", pairIntent.getSecond());
        ((ServerGroup) pairIntent.getFirst()).setName((String) pairIntent.getSecond());
        ((ServerGroup) pairIntent.getFirst()).setAlias(StringUtil.toPinyinNoTone((String) pairIntent.getSecond()));
        return GroupRequests.setProperties(((ServerGroup) pairIntent.getFirst()).getGroupId(), properties.toString())
                .zipWith(Observable.just((ServerGroup) pairIntent.getFirst()), (first, second) -> new TripleHolder(first, second))
                .flatMap(value -> checkGroupAndRefresh(value))
                .map(value -> ((TripleHolder) value).getFirst());
    }

    public static ObservableSource addMembersLocally(TripleHolder tuple) {
        // The tuple holds (context, groupId, members) from syncAddedMembers and is emitted
        // unchanged after the local add.
        return GroupSync.addMembersAsync((String) tuple.getSecond(), (List) tuple.getThird())
                .zipWith(Observable.just(tuple), (result, value) -> value);
    }

    public static void showMembersAdded(TripleHolder tuple) {
        try (Realm realm = RealmHelper.getRealm()) {
            // The group is looked up again after the local add; when no local group exists no log
            // is sent.
            ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(realm, (String) tuple.getSecond());
            if (group != null) {
                MessageSender.resendLog(GroupCallLogFactory.groupAddMembersLog(
                        (Context) tuple.getFirst(), group, (List) tuple.getThird()));
            }
        }
    }

    public static void sendGroupNameChanged(TripleHolder tuple) throws JSONException {
        // The tuple holds (group, old name, new name) from changeGroupName; the local name update
        // is asynchronous and the custom log is sent to the group with the old and new names and
        // an ignore flag of the string "true".
        GroupSync.updateGroupNameAsync(((ServerGroup) tuple.getFirst()).getGroupId(), (String) tuple.getThird());
        MessageSender.sendAndFinish(CallLog.createCustomLog(
                        Person.fromGroup(null, ((ServerGroup) tuple.getFirst()).getGroupId(), (String) tuple.getThird()),
                        "GroupNameChanged", "")
                .setExtraData(new JSONObject()
                        .put("OldGroupName", tuple.getSecond())
                        .put("GroupName", tuple.getThird())
                        .put("ignore", Boolean.TRUE.toString())
                        .toString()));
    }

    /**
     * The server result is not read; the chain emits TRUE after the local add and the log.
     */
    public static ObservableSource syncAddedMembers(Context context, String groupId, List members, String result) {
        return Observable
                .just(new TripleHolder(context, groupId, members))
                .flatMap(value -> addMembersLocally(value))
                .doOnNext(value -> showMembersAdded((TripleHolder) value))
                .map(value -> Boolean.TRUE);
    }

    public static ObservableSource updateMemberRelation(TripleHolder tuple) {
        return GroupSync.updateMemberNameAsync((String) tuple.getFirst(),
                ((ServerMember) tuple.getSecond()).getUid(), (String) tuple.getThird());
    }

    public static ObservableSource updateMemberNameLocally(TripleHolder tuple, String result) {
        // The server result is not read; the local member name update is the only step.
        return Observable.just(tuple).flatMap(value -> updateMemberRelation(value));
    }

    public static ObservableSource checkFamilyPrerequisites(Boolean ignore) {
        // Emits TRUE outside family mode or when a family id is already stored; otherwise the
        // result of AccountLoginFlows.syncFamilyId is emitted, and the next step ignores that
        // value either way.
        if (!StoreChannel.isFamilyMode()) {
            return Observable.just(Boolean.TRUE);
        }
        if (!TextUtils.isEmpty(JTProfileManager.getInstance().getFamilyId())) {
            return Observable.just(Boolean.TRUE);
        }
        return AccountLoginFlows.syncFamilyId();
    }

    public static ObservableSource fetchFamilyProfile(Boolean ignore) {
        // Refreshes groups changed since the stored server group update time; refreshGroupVip
        // never errors, so a failure reaches requireCreateSuccess as FALSE.
        return refreshGroupVip(JTProfileManager.getInstance().getServerGroupUpdateTime());
    }

    public static ObservableSource updateGroupMember(TripleHolder triples) {
        // A null member fails this flatMap step with the ErrorCodeException, which
        // updateMemberRelationSync turns into FALSE; otherwise the relation type and uid come from
        // the member.
        if (triples.getSecond() == null) {
            throw Exceptions.propagate(new ErrorCodeException(-113));
        }
        return GroupRequests
                .updateRelation(
                        (String) triples.getFirst(),
                        ((ServerMember) triples.getSecond()).getRelationType(),
                        ((ServerMember) triples.getSecond()).getUid(),
                        (String) triples.getThird()
                )
                .compose(wrapGroupRequest((String) triples.getFirst(),
                        result -> updateMemberNameLocally(triples, result)))
                .map(result -> Boolean.TRUE);
    }

    public static void requireCreateSuccess(Boolean created) {
        if (!created) {
            throw Exceptions.propagate(new ErrorCodeException("create family fail by refresh group list fail"));
        }
    }

    public static ObservableSource updateGroupMeta(ServerGroup group) {
        // Sends the group's name, the tag from buildGroupJson and the ImPush JSON from
        // buildImPushJson in one request.
        return GroupRequests.updateIndividualRelation(group.getGroupId(), group.getName(), buildGroupJson(group), buildImPushJson(group));
    }

    public static List collectGroups(Boolean ignore) {
        List retList;
        try (Realm realm = RealmHelper.getRealm()) {
            // Each family group is copied out of the realm so the list stays usable on the main
            // thread after the realm closes.
            retList = CollectionsKt.mutableListOf(new ServerGroup[0]);
            for (ServerGroup group : (Iterable<ServerGroup>) GroupSync.findFamilyGroups(realm)) {
                retList.add(realm.copyFromRealm(group));
            }
        }
        return retList;
    }

    public static ObservableSource refreshGroupSync(ServerGroup group) {
        // Refreshes one group with an update time of -1 through refreshGroupName, which always
        // emits a Boolean.
        return refreshGroupName(group.getGroupId(), -1L);
    }

    public static TripleHolder findSelfGroupWithVip(Long vipDue) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup group = GroupSync.findSelfGroup(realm);
            // Returns (groupId, vipDue) only when a self group exists and its stored time differs;
            // otherwise it throws, which refreshGroupAndSyncVip turns into FALSE, so an unchanged
            // vipDue makes no server call.
            if (group != null && group.getLastMessageTime() != vipDue.longValue()) {
                return new TripleHolder(group.getGroupId(), vipDue);
            }
        }
        throw Exceptions.propagate(new ErrorCodeException());
    }

    public static ObservableSource refreshFirstGroup(List groups) {
        if (groups.isEmpty()) {
            return Observable.just(Boolean.FALSE);
        }
        // Every group is refreshed; takeLast(1) keeps only the last result to be emitted. An empty
        // list emits FALSE, and loadFamilyGroupInfo ignores the value either way.
        return Observable.fromIterable(groups).flatMap(group -> refreshGroupSync((ServerGroup) group)).takeLast(1);
    }

    public static TripleHolder buildVipSyncTag(TripleHolder tuple) throws JSONException {
        // For (g1, 99) this returns (g1,
        // {"Group.Sync.Tag":"{\"category\":\"family\",\"vipDue\":\"99\"}"}): the tag is a JSON
        // string nested inside the outer object.
        JSONObject tag = new JSONObject();
        tag.put("category", "family");
        tag.put("vipDue", String.valueOf(tuple.getSecond()));
        JSONObject sync = new JSONObject();
        sync.put("Group.Sync.Tag", tag.toString());
        return new TripleHolder((String) tuple.getFirst(), sync.toString());
    }

    public static TripleHolder loadFamilyGroupInfo(Boolean ignore) {
        try (Realm realm = RealmHelper.getRealm()) {
            // A self group is returned as a detached copy with TRUE so createOrInvite can emit it
            // on the main thread; without one, (FALSE, null) makes it create a new group.
            ServerGroup serverGroup = GroupSync.findSelfGroup(realm);
            if (serverGroup != null) {
                return new TripleHolder(Boolean.TRUE, realm.copyFromRealm(serverGroup));
            }
        }
        return new TripleHolder(Boolean.FALSE, null);
    }

    public static ObservableSource updateGroupName(TripleHolder tuple) {
        // Sends the second value as the properties body of the group named by the first;
        // refreshGroupAndSyncVip uses it for the sync tag.
        return GroupRequests.setProperties((String) tuple.getFirst(), (String) tuple.getSecond());
    }

    public static ObservableSource createOrInvite(Context context, String name, String type, List contacts, TripleHolder tuple) {
        // An existing self group is emitted as it is and no new group is created.
        if ((Boolean) tuple.getFirst()) {
            return Observable.just((ServerGroup) tuple.getSecond());
        }
        return createGroupRequest(context, name, type, contacts);
    }

    public static void updateVipDue(TripleHolder tuple) {
        // Stores the second value as the last message time of the group found by the first; a
        // missing group is skipped and a failed write cancels the transaction.
        try (Realm r = RealmHelper.getRealm()) {
            ServerGroup original = ServerGroupQueries.INSTANCE.findServerGroup(r, (String) tuple.getFirst());
            if (original == null) {
                return;
            }
            r.beginTransaction();
            try {
                original.setLastMessageTime((Long) tuple.getSecond());
                r.commitTransaction();
            } catch (Throwable t) {
                if (r.isInTransaction()) {
                    r.cancelTransaction();
                }
            }
        }
    }

    public static ServerGroup parseGroupProperties(TripleHolder holder) throws JSONException {
        // The holder is (TripleHolder(server JSON, members), context) from createGroupRequest;
        // unlike updateGroupFromProperties, a malformed tag here throws a JSONException that fails
        // the chain.
        JTServerGroupProperties serverGroupProperties = JsonParser.fromJson(
                (String) ((TripleHolder) holder.getFirst()).getFirst(), JTServerGroupProperties.class);
        Objects.requireNonNull(serverGroupProperties);
        ServerGroup group = new ServerGroup();
        group.setGroupId(serverGroupProperties.getRid());
        group.setName(serverGroupProperties.getProperties().getName());
        group.setAlias(StringUtil.toPinyinNoTone(serverGroupProperties.getProperties().getName()));
        group.setCreateTime(serverGroupProperties.getUpdateTime());
        group.setStatus(serverGroupProperties.getProperties().getPermission());
        if (!TextUtils.isEmpty(serverGroupProperties.getProperties().getTag())) {
            JSONObject tag = new JSONObject(serverGroupProperties.getProperties().getTag());
            group.setRemark(tag.optString("category"));
            group.setLastMessageTime(tag.optLong("vipDue"));
        }
        List members = (List) ((TripleHolder) holder.getFirst()).getSecond();
        for (ServerMember member : (List<ServerMember>) members) {
            // Each member's id joins the group id and its uid through ServerMember.joinKey, so the
            // members belong to the group just parsed.
            member.setMemberId(ServerMember.joinKey(group.getGroupId(), member.getUid()));
        }
        group.withMembers(members);
        return group;
    }

    public static Observable quitGroup(ServerGroup group) {
        // The TripleHolder of id, family flag and last message time is built when quitGroup is
        // called, from the group as it is before the local delete that refreshGroupInfo starts.
        return Observable
                .just(group)
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> requestQuitGroup(value))
                .zipWith(Observable.just(group.getGroupId()), (result, groupId) -> groupId)
                .doOnNext(groupId -> refreshGroupInfo((String) groupId))
                .zipWith(Observable.just(new TripleHolder(group.getGroupId(),
                                Boolean.valueOf(ServerGroupUtilsKt.isFamily(group)),
                                Long.valueOf(group.getLastMessageTime()))),
                        (groupId, tuple) -> tuple)
                .map(tuple -> handleQuitResult((TripleHolder) tuple));
    }

    public static ObservableSource saveGroup(ServerGroup group) {
        // Emits the group itself after the async save, so the next step gets the group rather than
        // the save result.
        return GroupSync.saveGroupAsync(group)
                .zipWith(Observable.just(group), (ok, value) -> value);
    }

    public static JSONArray buildPersonsJson(List persons) {
        // Persons carry UserUri and DisplayName only, with no relation type; an exception ends the
        // loop and keeps the entries added before it.
        JSONArray array = new JSONArray();
        try {
            for (Person person : (List<Person>) persons) {
                JSONObject object = new JSONObject();
                object.put("UserUri", MtcUserUtils.toPhoneIdIfMatched(person.getUid()));
                object.put("DisplayName", person.getDisplayName());
                array.put(object);
            }
        } catch (Exception e) {
        }
        return array;
    }

    public static void notifyGroupSaved(TripleHolder tuple) {
        // The tuple holds (saved group, context); a new-group log for it is sent.
        ServerGroup group = (ServerGroup) tuple.getFirst();
        MessageSender.resendLog(GroupCallLogFactory.groupNewLog((Context) tuple.getSecond(), group));
    }

    public static Observable refreshAllFamilyGroups() {
        // toList waits for every refresh; refreshGroupNameChain turns each failure into FALSE, so
        // the result is TRUE even when all refreshes failed, and FALSE only when no family group
        // exists.
        return Observable.create(GroupTasks::fetchGroupsNeedingRefresh)
                .flatMap(groupId -> refreshGroupNameChain((String) groupId))
                .toList()
                .toObservable()
                .map(list -> Boolean.TRUE)
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static ObservableSource updateGroupAndNotify(TripleHolder tuple) {
        return Observable
                .just(tuple)
                .map(value -> parseGroupProperties(value))
                .flatMap(group -> saveGroup(group))
                .zipWith(Observable.just((Context) tuple.getSecond()), (first, second) -> new TripleHolder(first, second))
                .doOnNext(value -> notifyGroupSaved((TripleHolder) value))
                .map(value -> ((TripleHolder) value).getFirst());
    }

    public static Observable<Boolean> refreshGroupVip(long vip) {
        return Observable
                .just(vip)
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> fetchGroupByVip(value))
                .flatMap(value -> refreshGroupWithName((String) value))
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static ObservableSource requestCreateGroup(TripleHolder tuple) {
        // The tuple holds (name, type, relations JSON) from buildGroupMembersPayload.
        return GroupRequests.createGroup((String) tuple.getFirst(), (String) tuple.getSecond(),
                (String) tuple.getThird());
    }

    public static Observable refreshGroupNameChain(String groupId) {
        return Observable
                .just(groupId)
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> GroupRequests.getProperties(value))
                .zipWith(Observable.just(groupId), (properties, id) -> pairNameId(properties, id))
                .flatMap(tuple -> refreshGroupChain(tuple))
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static TripleHolder pairNameId(String properties, String groupId) {
        // Puts the group id first, the order updateGroupFromProperties reads.
        return new TripleHolder(groupId, properties);
    }

    public static ObservableSource buildGroupMembersPayload(TripleHolder tuple) {
        List persons = new ArrayList<>();
        if (tuple.getThird() != null) {
            persons.addAll((Collection) tuple.getThird());
        }
        Person self = Person.from(JTProfileManager.getInstance().getSelfProfile());
        // The current user is put at the front when Person.equals finds them absent, so a creator
        // without an entry is always included.
        if (!persons.contains(self)) {
            persons.add(0, self);
        }
        List members = new ArrayList<>();
        for (Person person : (List<Person>) persons) {
            ServerMember member = new ServerMember();
            member.setUid(person.getUid());
            // The member name is the person's remark, or the display name when the remark is
            // empty; the sort key is the name's pinyin.
            member.setName(person.getRemark());
            if (TextUtils.isEmpty(member.getName())) {
                member.setName(person.getDisplayName());
            }
            member.setSortKey(StringUtil.toPinyinNoTone(member.getName()));
            // The current user becomes administrator (257); every other person becomes a member
            // (259).
            member.setRelationType(TextUtils.equals(person.getUid(), JTProfileManager.getInstance().getUserId()) ? 257 : 259);
            members.add(member);
        }
        String relations = buildMembersJson(members).toString();
        String name = (String) tuple.getFirst();
        // For example members "Me", "Ann" and "Bo" give "Me,Ann,Bo"; a joined name of 40
        // characters keeps only its first 32.
        if (TextUtils.isEmpty(name)) {
            // without a given name the group is named after its members, at most 32 characters
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < members.size(); i++) {
                builder.append(((ServerMember) members.get(i)).getName());
                if (i < members.size() - 1) {
                    builder.append(",");
                }
            }
            name = builder.toString();
            if (name.length() > 32) {
                name = name.substring(0, 32);
            }
        }
        return Observable
                .just(new TripleHolder(name, (String) tuple.getSecond(), relations))
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> requestCreateGroup(value))
                .zipWith(Observable.just(members), (first, second) -> new TripleHolder(first, second));
    }

    public static Observable refreshGroupName(String groupId, long updateTime) {
        // Fetches and stores one group since the given time; the doOnError handler runs before
        // onErrorReturnItem, so any failure still ends as FALSE.
        return Observable
                .just(new TripleHolder(groupId, Long.valueOf(updateTime)))
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> fetchGroupProperties(value))
                .flatMap(value -> refreshGroupFromJson((String) value))
                .zipWith(Observable.just(groupId), (result, id) -> id)
                .map(id -> Boolean.TRUE)
                .doOnError(new ValuePair(groupId) {
                    // The ValuePair holds the group id as its first value; the delete passes
                    // false, unlike saveGroupPending.
                    private void deleteLocalGroup(Realm realm) {
                        ServerGroupSyncManager.INSTANCE.deleteGroups(realm, false, (String) getFirst());
                    }

                    @Override
                    public void accept(Object t) {
                        handleError((Throwable) t);
                    }

                    public void handleError(Throwable throwable) {
                        if (throwable instanceof ErrorCodeException) {
                            ErrorCodeException error = (ErrorCodeException) throwable;
                            // Only an ErrorCodeException with reason 2004 or a message containing
                            // group_id_deleted or org_id_invalid deletes the local group; other
                            // errors leave it.
                            if (error.getReason() == 2004 ||
                                    ListUtils.containsAny(error.getMessage(), "group_id_deleted", "org_id_invalid")) {
                                MainRealmHolder.obtainMainRealm().executeTransactionAsync(realm -> deleteLocalGroup(realm));
                            }
                        }
                    }
                })
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static TripleHolder buildRemoveMembersPayload(TripleHolder tuple) throws JSONException {
        // The uids become user URIs for ListToRemove, and each removed member is copied out of the
        // group's own realm, so this must run on the thread owning the group.
        JSONArray array = buildUserUris((String[]) ((List) tuple.getSecond()).toArray(new String[0]));
        JSONObject object = new JSONObject();
        object.put("ListToRemove", array);
        List members = new ArrayList<>();
        Realm realm = ((ServerGroup) tuple.getFirst()).getRealm();
        for (String uid : (List<String>) tuple.getSecond()) {
            members.add(realm.copyFromRealm(ServerGroupUtilsKt.findMember((ServerGroup) tuple.getFirst(), uid)));
        }
        // Returns (body JSON, group, member copies), the order requestRemoveMembers and
        // syncRemovedMembers read.
        return new TripleHolder(object.toString(), (ServerGroup) tuple.getFirst(), members);
    }

    public static JSONArray buildUserUris(String... uids) {
        JSONArray array = new JSONArray();
        for (String uid : uids) {
            // Each uid is passed through MtcUserUtils.toPhoneIdIfMatched before going into the
            // array.
            array.put(MtcUserUtils.toPhoneIdIfMatched(uid));
        }
        return array;
    }

    public static Observable changeGroupName(ServerGroup group, String newName) {
        // The old name is read before renameGroup overwrites it on the group object; otherwise
        // OldGroupName in the log would equal the new name.
        String originRename = group.getName();
        return Observable
                .just(new Pair(group, newName))
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> renameGroup(value))
                .zipWith(Observable.just(new TripleHolder(group, originRename, newName)), (result, tuple) -> tuple)
                .doOnNext(tuple -> sendGroupNameChanged((TripleHolder) tuple))
                .map(tuple -> Boolean.TRUE)
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static CallLog createRemoveLog(Context context, ServerGroup group, List members) {
        return GroupCallLogFactory.groupRemoveLog(context, group, members);
    }

    public static Observable updateMemberRelationSync(String groupId, ServerMember member, String name) {
        // Sends the member's relation with the new name and updates it locally; any error,
        // including a null member, becomes FALSE.
        return Observable
                .just(new TripleHolder(groupId, member, name))
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> updateGroupMember(value))
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static JSONArray buildMembersJson(List members) {
        // An exception ends the loop and keeps the members added before it.
        JSONArray array = new JSONArray();
        try {
            for (ServerMember member : (List<ServerMember>) members) {
                JSONObject object = new JSONObject();
                object.put("UserUri", MtcUserUtils.toPhoneIdIfMatched(member.getUid()));
                object.put("RelationType", member.getRelationType());
                object.put("DisplayName", member.getName());
                array.put(object);
            }
        } catch (Exception e) {
        }
        return array;
    }

    public static ObservableSource notifyMembersRemoved(ServerGroup group, List uids, Context context, List members) {
        // Removes the members locally, then builds the remove log from the detached copies and
        // sends it without waiting; the chain emits TRUE.
        return GroupSync.removeMembersAsync(group.getGroupId(), uids)
                .zipWith(Observable.just(members), (result, value) -> value)
                .map(value -> createRemoveLog(context, group, (List) value))
                .doOnNext(log -> MessageSender.sendAndForget((CallLog) log))
                .map(log -> Boolean.TRUE);
    }

    /**
     * Applies the function to each server result, then publishes the result JSON,
     * tagged with the group id, as a group event and passes the original result on.
     */
    public static ObservableTransformer wrapGroupRequest(String groupId, Function<String, ?> function) {
        // The transformer keeps the function as its first value and the group id as its second;
        // KeyValuePair below keeps them the same way for each item.
        return new FunctionArgTransformer(function, groupId) {
            @Override
            public ObservableSource apply(Observable upstream) {
                return upstream.flatMap(new KeyValuePair((Function) getFirst(), (String) getSecond()) {
                    private JSONObject addRidIfMissing(JSONObject object, String rid) throws JSONException {
                        // A Rid already present in the server result is kept; only a missing one
                        // is filled with the group id.
                        if (!object.has("Rid")) {
                            object.put("Rid", rid);
                        }
                        return object;
                    }

                    private void postGroupEvent(JSONObject object) {
                        // The event is subscribed without waiting for it, so the caller's chain
                        // does not depend on its outcome.
                        MessageManager.handleGroupChanged(JTApp.context, object.toString(), true).subscribe();
                    }

                    private ObservableSource notifyGroupEvent(TripleHolder tuple) throws JSONException {
                        String result = (String) tuple.getFirst();
                        String rid = (String) tuple.getSecond();
                        JSONObject object;
                        try {
                            // A result that is not JSON is passed on without a group event.
                            object = new JSONObject(result);
                        } catch (Throwable e) {
                            return Observable.just(result);
                        }
                        // RidType 0 is added to every JSON result before the Rid check and the
                        // event.
                        return Observable.just(object.put("RidType", 0))
                                .zipWith(Observable.just(rid), (json, id) -> addRidIfMissing(json, id))
                                .doOnNext(json -> postGroupEvent(json))
                                .zipWith(Observable.just(result), (json, value) -> value);
                    }

                    @Override
                    public Object apply(Object value) {
                        return mapResult((String) value);
                    }

                    public ObservableSource mapResult(String result) {
                        // The function's output is dropped; zipping with a one-item just keeps one
                        // emission, so the event is posted once per server result, after the local
                        // follow-up has emitted.
                        return Observable.just(result).flatMap((Function) getFirst())
                                .zipWith(Observable.just(new TripleHolder(result, (String) getSecond())),
                                        (mapped, tuple) -> tuple)
                                .flatMap(tuple -> notifyGroupEvent((TripleHolder) tuple));
                    }
                });
            }
        };
    }

    public static ObservableSource syncRemovedMembers(TripleHolder tuple, ServerGroup group, List uids, Context context, String result) {
        // The tuple's third value is the list of member copies from buildRemoveMembersPayload.
        return Observable.just((List) tuple.getThird())
                .flatMap(members -> notifyMembersRemoved(group, uids, context, members));
    }

    public static Observable refreshGroupRecord(ServerGroup group) {
        // Pushes the group's metadata through updateGroupMeta; any failure, including no network,
        // emits FALSE.
        return Observable
                .just(group)
                .compose(NetworkTransformers.ensureNetwork())
                .flatMap(value -> updateGroupMeta(value))
                .map(result -> Boolean.TRUE)
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static ObservableSource requestRemoveMembers(ServerGroup group, List uids, Context context, TripleHolder tuple) {
        // The tuple holds (body JSON, group, member copies); wrapGroupRequest then removes the
        // members locally and sends the remove log.
        return GroupRequests.setRelations(((ServerGroup) tuple.getSecond()).getGroupId(), (String) tuple.getFirst())
                .compose(wrapGroupRequest(((ServerGroup) tuple.getSecond()).getGroupId(),
                        result -> syncRemovedMembers(tuple, group, uids, context, result)));
    }

    public static Observable refreshGroupAndSyncVip(long vip) {
        // Finds the self group whose stored time differs, sends the family sync tag with the new
        // vipDue, then stores the time locally; any failure, including no change, becomes FALSE.
        return Observable
                .just(vip)
                .map(value -> findSelfGroupWithVip(value))
                .map(value -> buildVipSyncTag(value))
                .flatMap(value -> updateGroupName(value))
                .zipWith(Observable.just(vip), (first, second) -> new TripleHolder(first, second))
                .doOnNext(value -> updateVipDue((TripleHolder) value))
                .map(value -> Boolean.TRUE)
                .onErrorReturnItem(Boolean.FALSE);
    }
    /** Refreshes one group from the server after a change to it (see refreshGroupName). */
    public static Observable updateGroupAfterAction(String groupId, long updateTime) {
        return refreshGroupName(groupId, updateTime);
    }

    /** The members of one group since the given time, stored as GroupSync.refreshGroup does. */
    public static Observable syncGroup(String groupId, long since) {
        // Both a failed fetch and a failed parse end as FALSE.
        return GroupRequests.refreshGroup(groupId, since)
                .flatMap(json -> refreshGroupFromJson(json))
                .onErrorReturnItem(Boolean.FALSE);
    }

    /** The list of the user's groups since the given time (see refreshGroupVip). */
    public static Observable syncGroups(long since) {
        return refreshGroupVip(since);
    }

    public static Observable refreshGroupFlow(long since) {
        // Same chain as syncGroups: refreshGroupVip for the given time.
        return refreshGroupVip(since);
    }

    /** The group's properties and name, fetched from the server. */
    public static Observable fetchGroup(String groupId) {
        return refreshGroupNameChain(groupId);
    }

    /** Joins the group of the invite carried in the log (acceptGroupInvite); emits the invite. */
    public static Observable<ServerGroupInviteInfo> createGroupFromInvite(Context context, CallLog log) {
        return acceptGroupInvite(context, log);
    }

    public static Observable fetchGroupRecord(ServerGroup group) {
        // Only the group's id is used; the rest of the object is ignored.
        return fetchGroup(group.getGroupId());
    }

    public static JSONArray buildMemberJsonArray(List members) {
        // Builds the same array as buildMembersJson, with RelationType included.
        return buildMembersJson(members);
    }

    /**
     * Like buildPersonsJson, for members: each member's user URI and name. An exception stops
     * the loop; the members added before it are still returned.
     */
    public static JSONArray buildPersonListJson(List members) {
        JSONArray array = new JSONArray();
        try {
            for (ServerMember member : (List<ServerMember>) members) {
                JSONObject object = new JSONObject();
                object.put("UserUri", MtcUserUtils.toPhoneIdIfMatched(member.getUid()));
                object.put("DisplayName", member.getName());
                array.put(object);
            }
        } catch (Exception e) {
        }
        return array;
    }
}
