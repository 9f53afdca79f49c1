/*
 * Turns Realm result sets into the flat item list the picker adapter shows, copying each row out
 * of Realm into a detached object. Item codes mark the kind of row: 1 is a section title taken
 * from a string resource, 2 a conversation, 3 a friend, 4 a member and 5 the all-members group
 * entry.
 */
package app.group3;

import android.content.Context;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import app.calllog2.Conversation;

import app.group2.ServerGroupUtilsKt;

import app.res.StringIds;

public class PickUserItems {
    public final List items = new ArrayList<PickUserItem>();
    /**
     * Recent conversations come first and contacts second, and an empty set adds nothing, not even
     * its section title.
     */
    public PickUserItems(RealmResults shareResults, RealmResults friendResults) {
        if (!shareResults.isEmpty()) {
            items.add(new PickUserItem(1, StringIds.recent_chat));
            Realm realm = shareResults.getRealm();
            for (Conversation c : (Iterable<Conversation>) shareResults) {
                Conversation copy = realm.copyFromRealm(c);
                // When a conversation's group has an owner, its detached copy gets a member list
                // built from the stored group.
                if (c.getGroup() != null && c.getGroup().getOwner() != null) {
                    copy.getGroup().withMembers(ServerGroupUtilsKt.toMemberList(c.getGroup()));
                }
                items.add(new PickUserItem(2, copy));
            }
        }

        if (!friendResults.isEmpty()) {
            items.add(new PickUserItem(1, StringIds.myContactList));
            Realm realm = friendResults.getRealm();
            for (ServerFriend f : (Iterable<ServerFriend>) friendResults) {
                f = realm.copyFromRealm(f);
                items.add(new PickUserItem(3, f));
            }
        }
    }

    /**
     * Any all-members entry comes first and is renamed to the localized label on a detached copy,
     * so the stored group's name is not changed.
     */
    public PickUserItems(Context context, ServerGroup group, RealmResults memberResults) {

        if (group != null) {
            group = group.getRealm().copyFromRealm(group).withMembers(ServerGroupUtilsKt.toMemberList(group));
            group.setName(context.getString(StringIds.all_group_members));
            items.add(new PickUserItem(5, group));
        }

        if (!memberResults.isEmpty()) {
            Realm realm = memberResults.getRealm();
            for (ServerMember m : (Iterable<ServerMember>) memberResults) {
                m = realm.copyFromRealm(m);
                items.add(new PickUserItem(4, m));
            }
        }
    }

    /**
     * Returns the same mutable list built in the constructor, not a copy.
     */
    public List getItems() {
        return items;
    }
}
