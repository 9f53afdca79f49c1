/*
 * Stores server groups and their members in Realm and exposes the stores as RxJava streams. The
 * query helpers return live Realm results sorted by sortKey, or by relationType for one group's
 * members. The helpers that take a Realm argument expect the caller to hold a write transaction.
 * The other mutators open their own Realm, check that the group exists, and wrap their writes in
 * one transaction that is cancelled on any throwable. refreshGroup runs a fixed order of steps:
 * delete removed relations, build unmanaged members, merge them (and prune stale ones on a full
 * refresh), then write the group time.
 */
package app.group2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.GroupRefreshInfo;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.NetworkTransformers;
import account.TripleHolder;

import app.calllog2.CallLogManager;
import app.calllog2.Conversation;
import app.calllog2.ConversationManager;
import app.errors.ErrorCodeException;
import app.friend2.FriendOps;
import app.message.RealmHelper;
import app.profile.ProfileHelper;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.StringUtil;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * Server-group persistence helpers: queries, mutations and observable wrappers.
 */
public abstract class GroupSync {

    /** The user's groups, fetched since the stored group update time and stored (see GroupTasks.refreshGroupVip). */
    public static Observable<Boolean> sync() {
        return app.group.GroupTasks.refreshGroupVip(JTProfileManager.getInstance().getServerGroupUpdateTime());
    }

    // ===== Queries =====

    public static RealmResults<ServerGroup> findFamilyGroups(Realm realm) {
        // Runs the shared family query synchronously, so the live results are ready on return and
        // are tied to the thread that owns this Realm.
        return familyGroupQuery(realm).findAll();
    }

    /** The first family group, or null when there is none. */
    public static ServerGroup findFamilyGroup(Realm realm) {
        return findFamilyGroups(realm).first(null);
    }

    public static RealmResults<ServerGroup> findFamilyGroupsSorted(Realm realm) {
        // Uses the same sorted query as findFamilyGroups but loads it in the background, so the
        // returned results are empty until Realm finishes loading them.
        return familyGroupQuery(realm).findAllAsync();
    }

    public static RealmQuery<ServerGroup> familyGroupQuery(Realm realm) {
        // Returned unexecuted so that callers can add more conditions or pick sync or async
        // loading; both family lookups share this ordering by ascending sortKey.
        return realm.where(ServerGroup.class)
                .equalTo("category", "family")
                .sort("sortKey", Sort.ASCENDING);
    }

    public static RealmResults<ServerGroup> findAllGroups(Realm realm, boolean async) {
        // Covers every stored group regardless of category; async selects findAllAsync, whose
        // results start empty and fill in later.
        RealmQuery<ServerGroup> query = realm.where(ServerGroup.class)
                .sort("sortKey", Sort.ASCENDING);
        return async ? query.findAllAsync() : query.findAll();
    }

    public static RealmResults<ServerMember> findAllMembers(Realm realm) {
        // Returns members of every group together, not just one group, ordered by sortKey.
        return realm.where(ServerMember.class)
                .sort("sortKey", Sort.ASCENDING)
                .findAll();
    }

    public static RealmResults<ServerMember> queryGroupMembers(Realm realm, String rid, boolean async) {
        // The like pattern keeps members whose id starts with rid followed by a dot, for example
        // rid "g1" matches "g1.abc" but not "g10.abc". Results are ordered by relationType rather
        // than by name.
        RealmQuery<ServerMember> query = realm.where(ServerMember.class)
                .like("id", rid + ".*")
                .sort("relationType", Sort.ASCENDING);
        return async ? query.findAllAsync() : query.findAll();
    }

    public static ServerGroup findSelfGroup(Realm realm) {
        // Walks the family groups in sortKey order and returns the first one whose admin is the
        // signed-in user; groups without an admin are skipped, and null means no family group
        // matched.
        RealmResults<ServerGroup> groups = findFamilyGroups(realm);
        String selfUid = JTProfileManager.getInstance().getUserId();
        for (ServerGroup serverGroup : groups) {
            ServerMember admin = ServerGroupUtilsKt.findAdmin(serverGroup);
            if (admin != null && admin.getUid().equals(selfUid)) {
                return serverGroup;
            }
        }
        return null;
    }

    // ===== Mutations =====

    public static ServerGroup insertGroup(Realm realm, ServerGroup serverGroupIn) {
        // Must run inside the caller's write transaction. The group is copied first, then each
        // incoming member is copied on its own, linked to a found-or-created friend, and appended
        // to the managed group's owner list, so the stored group holds managed members only.
        ServerGroup serverGroup = realm.copyToRealm(serverGroupIn);
        LogUtil.debug("JTServerGroup", "Add serverGroup:" + serverGroupIn.getGroupId());

        JTProfileManager profileManager = JTProfileManager.getInstance();
        boolean meMember = false;

        if (serverGroupIn.getMembers() != null) {
            for (ServerMember serverMemberIn : (List<ServerMember>) serverGroupIn.getMembers()) {
                ServerMember serverMember = realm.copyToRealm(serverMemberIn);
                serverMember.setServerFriend(FriendOps.findOrCreateFriend(realm, Person.fromServerMember(serverMemberIn)));
                serverGroup.getOwner().add(serverMember);
                // Once the user is seen, meMember stays true and the comparison is skipped for the
                // remaining members.
                if (!meMember && TextUtils.equals(serverMemberIn.getUid(), profileManager.getUserId())) {
                    meMember = true;
                }
            }
        }

        // Make sure the current user is always part of the group.
        if (!meMember) {
            ServerMember serverMember = new ServerMember();
            // The added member gets a key built the same way as the other members, from the group
            // id and the signed-in user's id, and its sort key comes from the nickname.
            serverMember.setMemberId(ServerMember.joinKey(serverGroupIn.getGroupId(), profileManager.getUserId()));
            serverMember.setUid(profileManager.getUserId());
            serverMember.setName(profileManager.getNickName());
            serverMember.setSortKey(StringUtil.toPinyinNoTone(profileManager.getNickName()));
            serverMember.setRelationType(0x100 | 0x003);
            serverMember = realm.copyToRealm(serverMember);
            serverGroup.getOwner().add(serverMember);
        }

        // If a conversation with this group id already exists, it is pointed at the newly stored
        // group so the two stay linked.
        Conversation conversation = ConversationManager.INSTANCE.getConversation(realm, serverGroupIn.getGroupId());
        if (conversation != null) {
            conversation.setGroup(serverGroup);
        }
        return serverGroup;
    }

    public static void mergeMembers(Realm realm, ServerGroup serverGroup, List<ServerMember> members) {
        // A null list counts as empty. Each incoming member is matched by its member id anywhere
        // in Realm, not only inside this group. Must run inside the caller's transaction.
        int size = members == null ? 0 : members.size();
        for (int index = 0; index < size; ++index) {
            final ServerMember inMember = members.get(index);

            ServerMember teamMember = realm.where(ServerMember.class).equalTo("id", inMember.getMemberId()).findFirst();
            // A new member gets a sort key computed from its name, while an existing member below
            // takes the incoming sortKey as is; buildMembers computes that value from the name
            // too.
            if (teamMember == null) {
                teamMember = new ServerMember();
                teamMember.setMemberId(inMember.getMemberId());
                teamMember.setUid(inMember.getUid());
                teamMember.setName(inMember.getName());
                teamMember.setSortKey(StringUtil.toPinyinNoTone(inMember.getName()));
                teamMember.setRelationType(inMember.getRelationType());
                teamMember.setServerFriend(FriendOps.findOrCreateFriend(realm, Person.fromServerMember(inMember)));
                teamMember = realm.copyToRealmOrUpdate(teamMember);
            } else {
                // Each field is written only when it differs, which avoids Realm change
                // notifications for values that did not change.
                if (!TextUtils.equals(teamMember.getName(), inMember.getName())) {
                    teamMember.setName(inMember.getName());
                }

                if (!TextUtils.equals(teamMember.getSortKey(), inMember.getSortKey())) {
                    teamMember.setSortKey(inMember.getSortKey());
                }

                if (teamMember.getRelationType() != inMember.getRelationType()) {
                    teamMember.setRelationType(inMember.getRelationType());
                }
            }

            // insert to group if not found
            if (!serverGroup.getOwner().contains(teamMember)) {
                serverGroup.getOwner().add(teamMember);
            }

            // Call logs are refreshed for every merged member, new or changed, so shown names
            // follow the merged data.
            CallLogManager.updateCallLogs(realm, teamMember);
        }
    }

    public static void saveGroup(ServerGroup serverGroupIn) {
        try (Realm realm = RealmHelper.getRealm()) {
            // An existing group with the same id makes the call a no-op: its stored fields and
            // members are not updated here.
            ServerGroup serverGroup = realm.where(ServerGroup.class)
                    .equalTo("id", serverGroupIn.getGroupId())
                    .findFirst();
            if (serverGroup != null) {
                return;
            }

            realm.beginTransaction();
            try {
                ServerGroup item = insertGroup(realm, serverGroupIn);
                // A conversation is created or updated only for disabled or family groups; the
                // name update on the next step runs for every group.
                if (ServerGroupUtilsKt.isDisabled(serverGroupIn) || ServerGroupUtilsKt.isFamily(serverGroupIn)) {
                    ConversationManager.INSTANCE.upsertConversation(realm, serverGroupIn.getGroupId(), serverGroupIn.getName(), serverGroupIn.getRole());
                }
                ConversationManager.INSTANCE.updateGroupName(realm, serverGroupIn);
                CallLogManager.updateCallLogs(realm, item);
                realm.commitTransaction();
            } catch (Throwable e) {
                // The check avoids cancelling when the failure happened after commit or when no
                // transaction is open; on a rollback the insert and all conversation and call-log
                // changes are dropped together.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Deletes from Realm every member of this group whose member id is absent from the list, for
     * example stored g1.a, g1.b and g1.c with a list of g1.a and g1.b removes g1.c. The objects
     * are removed entirely, not just unlinked, so a write transaction must already be open.
     */
    public static void removeStaleMembers(ServerGroup serverGroup, List<ServerMember> members) {
        List<String> ids = new ArrayList<>();
        for (ServerMember member : members) {
            ids.add(member.getMemberId());
        }

        RealmResults<ServerMember> staleMembers = serverGroup.getOwner().where().not().in("id", ids.toArray(new String[0])).findAll();
        for (ServerMember member : staleMembers) {
            LogUtil.debug("JTServerGroup", "ServerGroup(" + serverGroup.getGroupId() + ") delete serverMember(" + member.getUid() + ")");
        }
        staleMembers.deleteAllFromRealm();
    }

    /**
     * Must run inside the caller's transaction; an unknown aid leaves everything unchanged. The
     * alias is the pinyin form of the new name, and call logs are refreshed to show it.
     */
    public static void renameGroup(String aid, String newGroupName, Realm realm) {
        ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(realm, aid);
        if (serverGroup != null) {
            serverGroup.setName(newGroupName);
            serverGroup.setAlias(StringUtil.toPinyinNoTone(newGroupName));
            CallLogManager.updateCallLogs(realm, serverGroup);
        }
    }

    public static void updateGroupNameAsync(final String aid, final String newGroupName) {
        try (Realm realm = RealmHelper.getRealm()) {
            // executeTransaction runs on the calling thread, commits when the lambda returns and
            // cancels if it throws.
            realm.executeTransaction(realm1 -> renameGroup(aid, newGroupName, realm1));
        }
    }

    /**
     * The holder carries the group id first and a list of unmanaged ServerMember second. The group
     * id is returned whether or not the group exists or the write succeeds.
     */
    public static String addMembersToGroup(TripleHolder tripleIn) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup serverGroup = realm.where(ServerGroup.class)
                    .equalTo("id", (String) tripleIn.getFirst())
                    .findFirst();
            if (serverGroup == null) {
                return (String) tripleIn.getFirst();
            }

            realm.beginTransaction();
            try {
                for (Object obj : (List) tripleIn.getSecond()) {
                    ServerMember serverMember = (ServerMember) obj;
                    // The incoming objects are changed in place: the sort key comes from the name,
                    // and the key uses the uid without its phone prefix, matching how buildMembers
                    // builds keys.
                    serverMember.setSortKey(StringUtil.toPinyinNoTone(serverMember.getName()));
                    serverMember.setMemberId(ServerMember.joinKey((String) tripleIn.getFirst(), MtcUserUtils.stripPhonePrefix(serverMember.getUid())));
                    Person person = Person.fromServerMember(serverMember);
                    ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, person);
                    if (serverFriend != null) {
                        serverMember.setServerFriend(serverFriend);
                    }
                    // copyToRealmOrUpdate replaces a stored member that has the same key instead
                    // of failing on it.
                    serverMember = realm.copyToRealmOrUpdate(serverMember);
                    serverGroup.getOwner().add(serverMember);
                }
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }

            return (String) tripleIn.getFirst();
        }
    }

    /**
     * The holder carries the group id and a list of uids; the uids are matched as given, without
     * removing a phone prefix, and only members of this group are deleted.
     */
    public static void removeMembersFromGroup(TripleHolder tripleIn) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup serverGroup = realm.where(ServerGroup.class)
                    .equalTo("id", (String) tripleIn.getFirst())
                    .findFirst();
            if (serverGroup == null) {
                return;
            }

            RealmResults<ServerMember> membersToRemove = serverGroup.getOwner().where()
                    .in("uid", (String[]) ((List) tripleIn.getSecond()).toArray(new String[0])).findAll();
            // An empty match returns before any transaction is opened.
            if (membersToRemove.isEmpty()) {
                return;
            }

            for (ServerMember member : membersToRemove) {
                LogUtil.debug("JTServerGroup", "ServerGroup(" + serverGroup.getGroupId() + ") delete serverMember(" + member.getUid() + ")");
            }

            realm.beginTransaction();
            try {
                membersToRemove.deleteAllFromRealm();
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * The holder carries group id, member uid and new name in that order. The method returns false
     * when the group or the member is not found, and true once the write has been attempted.
     */
    public static Boolean updateMemberName(TripleHolder tripleIn) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup serverGroup = realm.where(ServerGroup.class).equalTo("id", (String) tripleIn.getFirst()).findFirst();
            if (serverGroup == null) {
                return false;
            }

            ServerMember serverMember = serverGroup.getOwner().where().equalTo("uid", (String) tripleIn.getSecond()).findFirst();
            if (serverMember == null) {
                return false;
            }

            realm.beginTransaction();
            try {
                serverMember.setName((String) tripleIn.getThird());
                // Call logs are refreshed inside the same transaction so they show the new name.
                CallLogManager.updateCallLogs(realm, serverMember);
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
            return true;
        }
    }

    public static ServerGroup copyGroupById(String groupId) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(realm, groupId);
            if (serverGroup == null) {
                // Exceptions.propagate wraps the checked error in an unchecked one, so it can
                // leave the map lambda in loadGroupAsync and reach subscribers through onError.
                throw Exceptions.propagate(new ErrorCodeException(-109));
            }

            // copyFromRealm detaches the group, so the result stays usable after the try block
            // closes the Realm; the member list is attached separately through withMembers.
            ServerGroup copied = realm.copyFromRealm(serverGroup);
            return copied.withMembers(ServerGroupUtilsKt.toMemberList(serverGroup));
        }
    }

    // ===== Observable wrappers =====

    public static Observable loadGroupAsync(final String groupId) {
        // Emits one detached group, or an error when the id is unknown; the transformer sets where
        // the read runs and where the result is delivered.
        return Observable.just(groupId)
                .map(GroupSync::copyGroupById)
                .compose(NetworkTransformers.ioToMainTransformer());
    }

    public static Observable saveGroupAsync(final ServerGroup serverGroup) {
        // Stores the group as a side effect and then maps it to isGroupSaved; because the map
        // comes after compose, it runs where the results are delivered.
        return Observable.just(serverGroup)
                .doOnNext(GroupSync::saveGroup)
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .map(group -> isGroupSaved(group));
    }

    public static Boolean isGroupSaved(ServerGroup serverGroup) {
        return true;
    }

    public static Observable updateMemberNameAsync(String groupId, String uid, String name) {
        // Emits the Boolean from updateMemberName: false when the group or member is missing.
        return Observable.just(new TripleHolder(groupId, uid, name))
                .map(GroupSync::updateMemberName)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    public static Observable addMembersAsync(String groupId, List<ServerMember> members) {
        // Emits the group id returned by addMembersToGroup.
        return Observable.just(new TripleHolder(groupId, members))
                .map(GroupSync::addMembersToGroup)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    public static Observable removeMembersAsync(String groupId, List<String> uids) {
        // doOnNext performs the deletion, and the stream then emits the group id from the holder.
        return Observable.just(new TripleHolder(groupId, uids))
                .doOnNext(GroupSync::removeMembersFromGroup)
                .map(TripleHolder::getFirst)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    public static Observable refreshGroup(final GroupRefreshInfo groupRefreshInfo) {
        // Each Observable.just emits once, so each zipWith pairs that single item with the same
        // refresh info. Here the holder carries members first and info second, which is the order
        // saveMembersAsync and saveMembers read. The Boolean from saving is dropped by
        // passRefreshInfo, so the info is what reaches refreshUpdateTime.
        return Observable.just(groupRefreshInfo)
                .doOnNext(GroupSync::removeRelations)
                .map(GroupSync::buildMembers)
                .zipWith(Observable.just(groupRefreshInfo), (members, info) -> new TripleHolder(members, info))
                .flatMap(holder -> saveMembersAsync(holder))
                .zipWith(Observable.just(groupRefreshInfo), (saved, info) -> passRefreshInfo((Boolean) saved, (GroupRefreshInfo) info))
                .flatMap(info -> refreshUpdateTime((GroupRefreshInfo) info))
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    public static ObservableSource refreshUpdateTime(final GroupRefreshInfo groupRefreshInfo) {
        // Writes the group time as a side effect and then emits the result of isRefreshAllowed,
        // which is true.
        return Observable.just(groupRefreshInfo)
                .doOnNext(GroupSync::updateGroupTime)
                .map(GroupSync::isRefreshAllowed);
    }

    public static void updateGroupTime(final GroupRefreshInfo groupRefreshInfo) {
        try (Realm realm = RealmHelper.getRealm()) {
            // The lessThan filter touches a group only when its stored updateTime is older than
            // the refresh time; an equal or newer time, or an unknown rid, returns without
            // writing.
            ServerGroup serverGroup = realm.where(ServerGroup.class)
                    .equalTo("id", groupRefreshInfo.getRid())
                    .lessThan("updateTime", groupRefreshInfo.getUpdateTime())
                    .findFirst();
            if (serverGroup == null) {
                return;
            }

            realm.beginTransaction();
            try {
                serverGroup.setCreateTime(groupRefreshInfo.getUpdateTime());
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Always returns true, so the refresh stream ends with true.
     */
    public static Boolean isRefreshAllowed(final GroupRefreshInfo groupRefreshInfo) {
        return true;
    }

    public static void removeRelations(final GroupRefreshInfo groupRefreshInfo) {
        // Only a partial update with at least one removed uid deletes anything; a full refresh
        // prunes members later in saveMembers instead.
        if (!groupRefreshInfo.isIsPartialUpdate()
                || groupRefreshInfo.getRemovedRelationList() == null
                || groupRefreshInfo.getRemovedRelationList().size() <= 0) {
            return;
        }

        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup serverGroup = realm.where(ServerGroup.class).equalTo("id", groupRefreshInfo.getRid()).findFirst();
            if (serverGroup == null) {
                return;
            }

            List<String> removedRelations = new ArrayList<>();
            for (String uid : groupRefreshInfo.getRemovedRelationList()) {
                // The phone prefix is removed so that the uids match the stripped uids stored by
                // buildMembers and addMembersToGroup.
                removedRelations.add(MtcUserUtils.stripPhonePrefix(uid));
            }

            RealmResults<ServerMember> members = serverGroup.getOwner().where().in("uid", removedRelations.toArray(new String[0])).findAll();
            if (members.isEmpty()) {
                return;
            }

            for (ServerMember member : members) {
                LogUtil.debug("JTServerGroup", "ServerGroup(" + serverGroup.getGroupId() + ") delete serverMember(" + member.getUid() + ")");
            }

            realm.beginTransaction();
            try {
                members.deleteAllFromRealm();
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Turns relation beans into unmanaged members keyed by joinKey(rid, stripped uid), with the
     * sort key taken from the display name. A partial update uses the added list followed by the
     * updated list, and a full update uses relationList; null lists add nothing.
     */
    public static List buildMembers(final GroupRefreshInfo groupRefreshInfo) {
        List<ServerMember> serverMembers = new ArrayList<>();
        if (groupRefreshInfo.isIsPartialUpdate()) {
            List<GroupRefreshInfo.RelationListBean> addedRelationList = groupRefreshInfo.getAddedRelationList();
            List<GroupRefreshInfo.RelationListBean> updatedRelationList = groupRefreshInfo.getUpdatedRelationList();
            int addSize = addedRelationList != null ? addedRelationList.size() : 0;
            int updateSize = updatedRelationList != null ? updatedRelationList.size() : 0;
            for (int index = 0; index < addSize; ++index) {
                ServerMember readableMember = new ServerMember();
                readableMember.setUid(MtcUserUtils.stripPhonePrefix(addedRelationList.get(index).getRid()));
                readableMember.setMemberId(ServerMember.joinKey(groupRefreshInfo.getRid(), readableMember.getUid()));
                readableMember.setName(addedRelationList.get(index).getDisplayName());
                readableMember.setSortKey(StringUtil.toPinyinNoTone(addedRelationList.get(index).getDisplayName()));
                readableMember.setRelationType(addedRelationList.get(index).getRelationType());
                serverMembers.add(readableMember);
            }

            for (int index = 0; index < updateSize; ++index) {
                ServerMember readableMember = new ServerMember();
                readableMember.setUid(MtcUserUtils.stripPhonePrefix(updatedRelationList.get(index).getRid()));
                readableMember.setMemberId(ServerMember.joinKey(groupRefreshInfo.getRid(), readableMember.getUid()));
                readableMember.setName(updatedRelationList.get(index).getDisplayName());
                readableMember.setSortKey(StringUtil.toPinyinNoTone(updatedRelationList.get(index).getDisplayName()));
                readableMember.setRelationType(updatedRelationList.get(index).getRelationType());
                serverMembers.add(readableMember);
            }
        } else {
            List<GroupRefreshInfo.RelationListBean> relationList = groupRefreshInfo.getRelationList();
            int size = relationList != null ? relationList.size() : 0;
            for (int index = 0; index < size; ++index) {
                ServerMember readableMember = new ServerMember();
                readableMember.setUid(MtcUserUtils.stripPhonePrefix(relationList.get(index).getRid()));
                readableMember.setMemberId(ServerMember.joinKey(groupRefreshInfo.getRid(), readableMember.getUid()));
                readableMember.setName(relationList.get(index).getDisplayName());
                readableMember.setSortKey(StringUtil.toPinyinNoTone(relationList.get(index).getDisplayName()));
                readableMember.setRelationType(relationList.get(index).getRelationType());
                serverMembers.add(readableMember);
            }
        }
        return serverMembers;
    }

    public static ObservableSource saveMembersAsync(final TripleHolder tripleHolder) {
        // A partial update with no members has nothing to merge, so it emits true without opening
        // Realm. A full refresh still goes on with an empty list, because saveMembers also prunes
        // every member that the list does not name.
        if (((GroupRefreshInfo) tripleHolder.getSecond()).isIsPartialUpdate() && ((List) tripleHolder.getFirst()).size() == 0) {
            return Observable.just(Boolean.TRUE);
        }

        return Observable.just(tripleHolder).doOnNext(GroupSync::saveMembers).map(GroupSync::isMembersSaved);
    }

    /**
     * Always returns true; the stream does not report whether the transaction in saveMembers
     * committed.
     */
    public static Boolean isMembersSaved(TripleHolder tripleHolder) {
        return true;
    }

    public static void saveMembers(final TripleHolder tripleHolder) {
        try (Realm realm = RealmHelper.getRealm()) {
            // A group that is not stored returns silently, so a refresh for an unknown rid leaves
            // Realm unchanged.
            ServerGroup serverGroup = realm.where(ServerGroup.class).equalTo("id", ((GroupRefreshInfo) tripleHolder.getSecond()).getRid()).findFirst();
            if (serverGroup == null) {
                return;
            }

            List<ServerMember> members = (List<ServerMember>) tripleHolder.getFirst();
            realm.beginTransaction();
            try {
                // Merging, pruning and any trial extension share one transaction, so a failure
                // rolls back all of them together.
                mergeMembers(realm, serverGroup, members);
                if (!((GroupRefreshInfo) tripleHolder.getSecond()).isIsPartialUpdate()) {
                    removeStaleMembers(serverGroup, members);
                    // The free trial is extended only on a full refresh of a family group that has
                    // a message time above zero and an admin other than the signed-in user.
                    if (ServerGroupUtilsKt.isFamily(serverGroup) && serverGroup.getLastMessageTime() > 0) {
                        ServerMember others = ServerGroupUtilsKt.findAdmin(serverGroup);
                        if (others != null && !TextUtils.equals(others.getUid(), JTProfileManager.getInstance().getUserId())) {
                            ProfileHelper.INSTANCE.extendFreeTrial(serverGroup.getLastMessageTime());
                        }
                    }
                }
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Ignores the save result and passes the refresh info on, so the next step gets the original
     * request.
     */
    public static GroupRefreshInfo passRefreshInfo(final Boolean aBoolean, final GroupRefreshInfo groupRefreshInfo) {
        return groupRefreshInfo;
    }
}
