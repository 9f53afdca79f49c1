/*
 * Builds the Realm queries behind contact search. Each query matches the like text as a substring
 * with the given Case and returns live results.
 */
package app.contact2;

import app.friend2.FriendOps;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import app.calllog2.Conversation;

import app.group2.GroupSync;

/**
 * 联系人相关的查询
 */
public abstract class ContactQueries {

    public static RealmResults<Conversation> queryRecentChats(Realm realm, String like, Case sensitive) {
        // Keeps conversations whose type is not "None" or whose sticky is 1. It then requires one
        // of two inner groups. The first tests the uid pattern 9999-* with a name or group sortKey
        // match. The second requires friend relationType 13 and a match on name, nickname or
        // sortKey. Rows sort by sticky and then timestamp, both descending, so sticky rows come
        // first and the newest come first within each.
        return realm.where(Conversation.class)
                .beginGroup()
                .notEqualTo("type", "None")
                .or()
                .equalTo("sticky", 1)
                .endGroup()
                .beginGroup()
                .beginGroup()
                .like("uid", "9999-*")
                .contains("name", like, sensitive)
                .or()
                .contains("serverGroup.sortKey", like, sensitive)
                .endGroup()
                .or()
                .beginGroup()
                .equalTo("serverFriend.relationType", 13)
                .beginGroup()
                .contains("name", like, sensitive)
                .or()
                .contains("serverFriend.nickName", like, sensitive)
                .or()
                .contains("serverFriend.sortKey", like, sensitive)
                .endGroup()
                .endGroup()
                .endGroup()
                .sort(new String[]{"sticky", "timestamp"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING})
                .findAll();
    }

    /**
     * The like text and case setting apply to name, nickName, cyvabexId and sortKey alike.
     */
    public static RealmResults<ServerFriend> queryFriends(Realm realm, String like, Case sensitive) {
        // Narrows FriendOps' base friend results; a match on any one field is enough.
        return FriendOps.queryFriends(realm)
                .where()
                .contains("name", like, sensitive)
                .or()
                .contains("nickName", like, sensitive)
                .or()
                .contains("cyvabexId", like, sensitive)
                .or()
                .contains("sortKey", like, sensitive)
                .findAll();
    }

    public static RealmResults<ServerGroup> queryGroups(Realm realm, String like, Case sensitive) {
        // Starts from GroupSync's group results and keeps groups whose name or sortKey contains
        // the text.
        return GroupSync.findAllGroups(realm, false)
                .where()
                .contains("name", like, sensitive)
                .or()
                .contains("sortKey", like, sensitive)
                .findAll();
    }

    public static RealmResults<ServerMember> queryGroupMembers(Realm realm, String like, Case sensitive) {
        // Starts from all members GroupSync returns and matches name or sortKey the same way.
        return GroupSync.findAllMembers(realm)
                .where()
                .contains("name", like, sensitive)
                .or()
                .contains("sortKey", like, sensitive)
                .findAll();
    }
}
