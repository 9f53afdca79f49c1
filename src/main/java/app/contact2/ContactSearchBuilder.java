/*
 * Turns live Realm search results into unmanaged copies, sorted into conversations, friends,
 * groups and members, and removes overlaps between the sections. Friends whose uid is already a
 * conversation are dropped. Groups already shown as a conversation or through a member are dropped
 * too. Members and groups are gathered only when AppPlatformKt.isAlwaysEnabled() is true. The
 * lists are final but mutable and are read by ContactSearchResult.
 */
package app.contact2;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import app.calllog2.Conversation;

import app.group2.ServerGroupUtilsKt;

import app.util2.AppPlatformKt;
import app.util2.MtcUserUtils;

/**
 * 联系人搜索建造者
 */
public class ContactSearchBuilder {

    /**
     * Starts empty so that empty() yields an empty query with no matches.
     */
    public String query = "";
    public final List<Conversation> persons = new ArrayList<>();
    public final List<ServerFriend> friends = new ArrayList<>();
    public final List<ServerGroup> groups = new ArrayList<>();
    public final List<ServerMember> members = new ArrayList<>();

    public static ContactSearchBuilder create() {
        return new ContactSearchBuilder();
    }

    /** A builder with an empty query and no matches, for a blank keyword. */
    public static ContactSearchBuilder empty() {
        return create();
    }

    public static ContactSearchBuilder search(Realm realm,
                                              String query,
                                              RealmResults<Conversation> conversations,
                                              RealmResults<ServerFriend> friends,
                                              RealmResults<ServerGroup> groups,
                                              RealmResults<ServerMember> members) {
        ContactSearchBuilder builder = ContactSearchBuilder.create();
        List<String> personIds = new ArrayList<>();
        List<String> memberIds = new ArrayList<>();
        builder.query = query;
        // This one flag both lets reserved dash ids through and turns on the member and group
        // sections.
        boolean debug = AppPlatformKt.isAlwaysEnabled();
        for (Conversation invite : conversations) {
            if (!debug && MtcUserUtils.isReservedDashId(invite.getUid())) {
                continue;
            }
            Conversation conversation = realm.copyFromRealm(invite);
            ServerGroup group = invite.getGroup();
            // For a group conversation, the first owner entry whose name contains the query,
            // ignoring case whatever Case the search used, is stored as the copy's extra. The copy
            // also gets the member list.
            if (group != null && group.getOwner() != null) {
                ServerMember m = group.getOwner()
                        .where().contains("name", query, Case.INSENSITIVE)
                        .findFirst();
                if (m != null) {
                    conversation.setExtra(m.getName());
                }
                conversation.getGroup().withMembers(ServerGroupUtilsKt.toMemberList(group));
            }
            builder.persons.add(conversation);
            // The uid comes from the managed row and is used below to exclude friends and groups
            // that are already shown.
            personIds.add(invite.getUid());
        }
        // For example, a conversation and a friend that share uid "a" produce only the
        // conversation row.
        for (ServerFriend friend : friends.where()
                .not().in("uid", personIds.toArray(new String[0]))
                .findAll()) {
            ServerFriend copy = realm.copyFromRealm(friend);
            builder.friends.add(copy);
        }
        if (debug) {
            for (ServerMember member : members) {
                // A member is skipped if its id prefix is a conversation uid or was already added,
                // so each prefix yields at most one member row.
                if (personIds.contains(member.getIdPrefix())) {
                    continue;
                }
                if (memberIds.contains(member.getIdPrefix())) {
                    continue;
                }
                ServerGroup group = member.getGroupFromProxy();
                ServerMember m = realm.copyFromRealm(member);
                // The group is copied separately from the managed member's group and attached,
                // because the member copy is filled in on its own.
                m.setGroup(realm.copyFromRealm(group));
                m.getGroup().withMembers(ServerGroupUtilsKt.toMemberList(group));
                memberIds.add(m.getIdPrefix());
                builder.members.add(m);
            }
            // Groups whose id equals a conversation uid or an added member's id prefix are left
            // out.
            for (ServerGroup group : groups.where()
                    .not().in("id", personIds.toArray(new String[0]))
                    .and()
                    .not().in("id", memberIds.toArray(new String[0]))
                    .findAll()) {
                ServerGroup copy = realm.copyFromRealm(group);
                copy.withMembers(ServerGroupUtilsKt.toMemberList(group));
                builder.groups.add(copy);
            }
        }
        return builder;
    }

    public List<Conversation> getPersons() {
        return persons;
    }

    public String getQuery() {
        return query;
    }

    public List<ServerFriend> getFriends() {
        return friends;
    }

    public List<ServerGroup> getGroups() {
        return groups;
    }

    public List<ServerMember> getMembers() {
        return members;
    }
}
