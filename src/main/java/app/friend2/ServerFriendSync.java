/*
 * Reconciles the ServerFriend records stored in Realm with friend lists from the server, and reads
 * back a filtered subset. Each sync runs in one write transaction. Every incoming friend goes
 * through FriendOps.findOrUpdateFriend and is then merged by mergeFriend or linked as new, and
 * FriendOps.onRelationTypeChanged hears of any type change. Friends that drop out get sort weight
 * 15. The refresh time is saved only after a successful commit, and a failure cancels the
 * transaction silently.
 */
package app.friend2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import app.calllog2.CallLogManager;

public abstract class ServerFriendSync {

    /**
     * Keeps uids starting with "9999_" (the Realm like query with the * wildcard), excludes the
     * current user, and requires relationType 13 or 16. It then keeps only the rows whose last
     * seen time differs from their rating and collects them into a new ArrayList.
     */
    public static List<ServerFriend> queryServerFriends(Realm realm) {
        List<ServerFriend> friends = new ArrayList<>();
        Iterable<ServerFriend> queriedFriends = (Iterable<ServerFriend>) realm.where(ServerFriend.class)
                .like("uid", "9999_*")
                .notEqualTo("uid", JTProfileManager.getInstance().getUserId())
                .in("relationType", new Integer[]{13, 16})
                .findAll();
        for (ServerFriend serverFriend : queriedFriends) {
            if (serverFriend.getLastSeenTime() != serverFriend.getRating()) {
                friends.add(serverFriend);
            }
        }
        return friends;
    }

    public static void syncFriends(final Realm realm, final long refreshTime, List<ServerFriend> serverFriends) {
        // A refreshTime of 0 leaves both the database and the stored refresh time untouched.
        if (refreshTime == 0L) {
            return;
        }
        realm.beginTransaction();
        try {
            // This holds every uid in the full list. Each stored friend outside it is expired
            // below, so serverFriends must be the complete set.
            List<String> noExpireUidList = new ArrayList<>();
            for (ServerFriend serverFriend : serverFriends) {
                noExpireUidList.add(serverFriend.getUid());
                // An entry counts as self if it has relation type 15, the current user's uid or
                // the uid "0_1". Self entries are never linked as new, and findOrUpdateFriend gets
                // false for them.
                boolean isSelf = serverFriend.getRelationType() == 15 ||
                        TextUtils.equals(serverFriend.getUid(), JTProfileManager.getInstance().getUserId()) ||
                        "0_1".equals(serverFriend.getUid());

                ServerFriend localFriend = FriendOps.findOrUpdateFriend(realm, Person.fromServerFriend(serverFriend), !(isSelf));
                if (localFriend != null) {
                    // The type is read before merging so that a change made by mergeFriend can be
                    // reported with both its old and new values.
                    int oldType = localFriend.getRelationType();
                    mergeFriend(realm, localFriend, serverFriend);
                    if (localFriend.getRelationType() != oldType) {
                        FriendOps.onRelationTypeChanged(realm, serverFriend.getUid(), localFriend.getRelationType(), oldType);
                    }
                } else if (!isSelf) {
                    // With no local record, a friend is linked in and reported with -1 as the old
                    // type.
                    ServerFriend.linkRelations(realm, serverFriend);
                    FriendOps.onRelationTypeChanged(realm, serverFriend.getUid(), serverFriend.getRelationType(), -1);
                }
            }
            // Every stored friend whose serverRelationType is not 15 and whose uid is missing from
            // this list gets sort weight 15. Self uids were added to the list too, so they are
            // kept.
            Iterable<ServerFriend> expireFriends = (Iterable<ServerFriend>) realm.where(ServerFriend.class)
                    .notEqualTo("serverRelationType", 15)
                    .beginGroup()
                    .not()
                    .in("uid", noExpireUidList.toArray(new String[0]))
                    .endGroup()
                    .findAll();
            for (ServerFriend serverFriend : expireFriends) {
                serverFriend.setSortWeight(15);
            }
            // Storing the time only after the commit means a failed sync leaves the previous
            // refresh time in place.
            realm.commitTransaction();
            JTProfileManager.getInstance().setServerFriendRefreshTime(refreshTime);
        } catch (Throwable e) {
            // Any error, including one from the commit, rolls back the pending writes. The error
            // is not rethrown.
            if (realm.isInTransaction()) realm.cancelTransaction();
        }
    }

    public static void syncFriendsBatch(final Realm realm, final long refreshTime, List<ServerFriend> updated,
                                        List<ServerFriend> changed, List<String> deletedUids) {
        if (refreshTime == 0L) {
            return;
        }
        // Unlike syncFriends, an empty delta opens no transaction and does not advance the refresh
        // time.
        if (updated.isEmpty() && changed.isEmpty() && deletedUids.isEmpty()) {
            return;
        }
        realm.beginTransaction();
        try {
            // Updated entries come before changed ones, so a uid present in both is merged twice,
            // with the changed copy applied last.
            List<ServerFriend> serverFriendList = new ArrayList<>();
            serverFriendList.addAll(updated);
            serverFriendList.addAll(changed);
            for (ServerFriend serverFriend : serverFriendList) {
                boolean isSelf = serverFriend.getRelationType() == 15 ||
                        TextUtils.equals(serverFriend.getUid(), JTProfileManager.getInstance().getUserId()) ||
                        "0_1".equals(serverFriend.getUid());

                ServerFriend localFriend = FriendOps.findOrUpdateFriend(realm, Person.fromServerFriend(serverFriend), !(isSelf));
                if (localFriend != null) {
                    int oldType = localFriend.getRelationType();
                    mergeFriend(realm, localFriend, serverFriend);
                    if (localFriend.getRelationType() != oldType) {
                        FriendOps.onRelationTypeChanged(realm, serverFriend.getUid(), localFriend.getRelationType(), oldType);
                    }
                } else if (!isSelf) {
                    ServerFriend.linkRelations(realm, serverFriend);
                    FriendOps.onRelationTypeChanged(realm, serverFriend.getUid(), serverFriend.getRelationType(), -1);
                }
            }
            // Only uids reported as deleted are expired here. Friends absent from the delta stay
            // as they are.
            if (!deletedUids.isEmpty()) {
                Iterable<ServerFriend> deletedFriends = (Iterable<ServerFriend>) realm.where(ServerFriend.class)
                        .in("uid", deletedUids.toArray(new String[0]))
                        .findAll();
                for (ServerFriend s : deletedFriends) {
                    s.setSortWeight(15);
                }
            }

            realm.commitTransaction();
            JTProfileManager.getInstance().setServerFriendRefreshTime(refreshTime);
        } catch (Throwable e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
        }
    }

    /**
     * Writes server data from toFriend into the local fromFriend in place, then passes fromFriend
     * to CallLogManager. Both sync methods call it inside their open transaction.
     */
    public static void mergeFriend(Realm realm, ServerFriend fromFriend, ServerFriend toFriend) {
        if (!TextUtils.isEmpty(toFriend.getAvatarUrl())) {
            if (!toFriend.getAvatarUrl().equals(fromFriend.getAvatarUrl())) {
                fromFriend.withAvatarUrl(toFriend.getAvatarUrl());
            }
        }

        // The relation type is adopted only while the local type equals its sort weight. For
        // example, local 13/13 against server 16 becomes 16, but a local record with type 13 and
        // sort weight 15 keeps 13.
        if (fromFriend.getRelationType() == fromFriend.getSortWeight() && fromFriend.getRelationType() != toFriend.getRelationType()) {
            fromFriend.withRelationType(toFriend.getRelationType());
            fromFriend.setSortWeight(toFriend.getSortWeight());
        }
        // From here on the sort weight always matches the server's, which also resets a weight of
        // 15 left by an earlier expiry.
        if (fromFriend.getSortWeight() != toFriend.getSortWeight()) {
            fromFriend.setSortWeight(toFriend.getSortWeight());
        }

        // The server copy replaces all these fields when either its last seen time or its rating
        // is higher. For example, local 100/5 against server 90/6 copies everything, so the last
        // seen time moves back to 90.
        if (fromFriend.getLastSeenTime() < toFriend.getLastSeenTime() || fromFriend.getRating() < toFriend.getRating()) {
            fromFriend.withName(toFriend.getName());
            fromFriend.setDisplayName(toFriend.getDisplayName());
            fromFriend.withStatus(toFriend.getStatus());
            fromFriend.setRelationship(toFriend.getRelationship());
            fromFriend.withVisibility(toFriend.getVisibility());
            fromFriend.setRemark(toFriend.getPinyinIndex());
            fromFriend.setLastSeenTime(toFriend.getLastSeenTime());
            fromFriend.setRating(toFriend.getRating());
        } else {
            // Otherwise, only a record never seen (last seen time 0) has its empty name or empty
            // pinyin index filled from the server.
            if (fromFriend.getLastSeenTime() == 0L) {
                if (TextUtils.isEmpty(fromFriend.getName())) {
                    if (!TextUtils.equals(fromFriend.getName(), toFriend.getName())) {
                        fromFriend.withName(toFriend.getName());
                        fromFriend.setDisplayName(toFriend.getDisplayName());
                    }
                }
                if (TextUtils.isEmpty(fromFriend.getPinyinIndex())) {
                    if (!TextUtils.equals(fromFriend.getPinyinIndex(), toFriend.getPinyinIndex())) {
                        fromFriend.setRemark(toFriend.getPinyinIndex());
                    }
                }
            }
        }
        CallLogManager.updateFriend(realm, fromFriend);
    }
}
