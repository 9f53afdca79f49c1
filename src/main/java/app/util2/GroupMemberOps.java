package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.model.Person;

import java.util.ArrayList;
import java.util.List;

import account.GroupRequests;
import account.TripleHolder;
import app.group.GroupTasks;
import app.group2.ServerGroupQueries;
import app.message.RealmHelper;
import io.reactivex.rxjava3.core.Observable;
import io.realm.Realm;

/**
 * Creating a group of people, and adding or inviting members into one. A request that the server
 * refuses for some of the people goes through AddMembersErrorHandler, which shows why and repeats
 * it with the people who may be added.
 */
public final class GroupMemberOps {

    private GroupMemberOps() {
    }

    /**
     * A plain group with the given people and the current user; an empty name names it after its
     * members. checkAll makes the error handler retry even when every person was refused.
     */
    public static Observable<ServerGroup> createGroup(Context context, String name, List<Person> members, boolean checkAll) {
        return createGroupOfType(context, name, null, members, checkAll);
    }

    /** The group that a call with these people moves into. */
    public static Observable<ServerGroup> createGroupCall(Context context, String name, List<Person> members, boolean checkAll) {
        return createGroup(context, name, members, checkAll);
    }

    /** The current user's family group, or the one that already exists. */
    public static Observable<ServerGroup> createFamilyGroup(Context context) {
        return createGroupOfType(context, "", "family", new ArrayList<>(), false);
    }

    /**
     * Adds the people to the group, or invites them when inviteOnly is set, and emits the stored
     * group. Without a group id a group of the given type is created with them instead. This is
     * the step that AddMembersErrorHandler retries with the people who may be added.
     */
    public static Observable<ServerGroup> addGroupMembers(Context context, String groupId, String type, List<Person> members, boolean inviteOnly) {
        if (TextUtils.isEmpty(groupId)) {
            return GroupTasks.createGroupByType(context, "", type, members);
        }
        List<ServerMember> serverMembers = new ArrayList<>();
        for (Person person : members) {
            ServerMember member = new ServerMember();
            member.setUid(person.getUid());
            member.setName(person.getDisplayName());
            member.setRelationType(259);
            serverMembers.add(member);
        }
        Observable<?> request = inviteOnly ? inviteGroupMembers(context, groupId, serverMembers)
                : GroupTasks.addMembersToGroup(context, groupId, serverMembers);
        return request.map(result -> findGroup(groupId));
    }

    /** Invites members (ServerMember) into a group; each invitee is told and may accept. */
    public static Observable<Boolean> inviteGroupMembers(Context context, String groupId, List members) {
        String groupName = "";
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(realm, groupId);
            if (group != null && group.getName() != null) {
                groupName = group.getName();
            }
        }
        return GroupRequests.inviteRelation(groupId, GroupTasks.buildMembersJson(members).toString(), members.size(), groupName);
    }

    /** The creation's refusals go to AddMembersErrorHandler, whose retry creates the group anew. */
    private static Observable<ServerGroup> createGroupOfType(Context context, String name, String type, List<Person> members, boolean checkAll) {
        return GroupTasks.createGroupByType(context, name, type, members)
                .onErrorResumeNext(new AddMembersErrorHandler(new TripleHolder(context, null, members), type, checkAll, false));
    }

    /** Adds the people to the group; refusals go to AddMembersErrorHandler. */
    public static Observable<ServerGroup> addMembers(Context context, ServerGroup group, List<Person> members) {
        return addGroupMembers(context, group.getGroupId(), group.getRemark(), members, false)
                .onErrorResumeNext(new AddMembersErrorHandler(new TripleHolder(context, group.getGroupId(), members), group.getRemark(), false, false));
    }

    private static ServerGroup findGroup(String groupId) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(realm, groupId);
            return group == null ? null : realm.copyFromRealm(group);
        }
    }
}
