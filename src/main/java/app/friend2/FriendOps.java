/*
 * Converts between server relation JSON and ServerFriend Realm rows, and runs the two-way friend
 * sync. syncFriendsSince pulls changes with BuddyRelationRx.refreshBuddy and retries from time 0
 * on error reason 2003. It applies the payload through applyRelationJson, then buildSyncChain
 * pushes locally pending rows with setBuddyRelations, saves them and hands the response to
 * ServerFriend.handleRelationOk. A GroupTriple carries that push: first the request JSON, second
 * the detached pending friends, third the server response. block, addAsContact and removeRelation
 * must run on the main thread and edit a detached copy of the row found or created by
 * findOrUpdateFriend, while onRelationTypeChanged and updateStrangerLogs clean up requests,
 * conversations and call logs after a type change.
 */
package app.friend2;

import app.errors.ErrorCodeException;

import android.text.TextUtils;
import android.util.Patterns;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ROFriendRequestInfo;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.message.MainRealmHolder;
import app.message.RealmHelper;

import app.group.MessageSender;

import account.BuddyRelationRx;
import account.EventBus;
import account.GroupTriple;
import account.NetworkTransformers;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.RealmObject;

import app.calllog2.CallConversationDao;
import app.calllog2.ConversationManager;

import app.calllog.CallLogInitializer;

import app.group2.FriendRequestManager;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import notification.NotificationHelper3;

import io.reactivex.rxjava3.exceptions.Exceptions;

import app.event.PlaceholderEvent;

import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.StoreChannel;
import app.util2.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that turn server relation JSON into ServerFriend rows and back, and that drive
 * the friend sync chains. Relation type 13 is the value addAsContact writes, 15 the one
 * removeRelation writes and 16 the one block writes.
 */
public abstract class FriendOps {

    /**
     * Parses a single server relation JSON object into a ServerFriend model.
     */
    public static ServerFriend fromJson(JSONObject json) {
        // optInt gives 0 when RelationType is missing, so such a relation gets type 0 and sort
        // weight 0.
        int relationType = json.optInt("RelationType");
        ServerFriend friend = new ServerFriend();
        // buildSyncPayload writes uids back out through toPhoneIdIfMatched, and incoming Rids pass
        // through stripPhonePrefix here.
        String rid = MtcUserUtils.stripPhonePrefix(json.optString("Rid"));
        String displayName = json.optString("DisplayName");
        String tagString = json.optString("Tag");
        String pushInfo = null;
        String relationship = null;
        // Cfgs is optional; without it pushInfo and relationship stay null.
        JSONObject cfgs = json.optJSONObject("Cfgs");
        if (cfgs != null) {
            pushInfo = cfgs.optString("ImPush");
            relationship = cfgs.optString("Relationship");
            // The capitalized key wins; the lowercase "relationship" key is read only when the
            // first is empty or absent.
            if (TextUtils.isEmpty(relationship)) {
                relationship = cfgs.optString("relationship");
            }
        }

        friend.withUid(rid);
        friend.withName(displayName);
        friend.withRelationType(relationType);
        friend.setSortWeight(relationType);
        friend.setRemark(tagString);
        // Status is 1 only when ImPush is "0" or "F"; a null, empty or any other value gives 0.
        // buildImPushJson writes "0" for a starred friend, so starred friends read back with
        // status 1.
        friend.withStatus((!"0".equals(pushInfo) && !"F".equals(pushInfo)) ? 0 : 1);
        friend.setRelationship(relationship);

        // Tag holds a JSON string like the one buildExtraJson writes; any parse error is
        // swallowed, leaving phone, visibility, last seen time and rating unset and skipping the
        // SortKey step.
        if (!TextUtils.isEmpty(tagString)) {
            try {
                JSONObject tagJson = new JSONObject(tagString);
                String phone = tagJson.optString("Phone");
                // Patterns.PHONE must match somewhere in the value, so a letters-only phone is
                // stored as "".
                if (!TextUtils.isEmpty(phone) && !Patterns.PHONE.matcher(phone).find()) {
                    phone = "";
                }
                int sticky = tagJson.optInt("sticky");
                // A missing timestamp defaults to 0 and the same value feeds both last seen time
                // and rating.
                double timestamp = tagJson.optDouble("timestamp", 0);
                friend.withPhone(phone);
                friend.withVisibility(sticky);
                friend.setLastSeenTime(timestamp);
                friend.setRating(timestamp);
                if (!TextUtils.isEmpty(friend.getName())) {
                    // The sort key is read from the outer relation object, and only when Tag
                    // parsed and the friend has a name.
                    String sortKey = json.optString("SortKey");
                    if (!TextUtils.isEmpty(sortKey)) {
                        friend.setDisplayName(sortKey);
                    }
                }
            } catch (Throwable ignore) {
            }
        }
        // Without a sort key the display name falls back to the toneless pinyin of the name; an
        // empty name leaves it empty.
        if (TextUtils.isEmpty(friend.getDisplayName())
            && !TextUtils.isEmpty(friend.getName())) {
            friend.setDisplayName(StringUtil.toPinyinNoTone(friend.getName()));
        }
        return friend;
    }

    /**
     * Saves the server friends held in the triple into Realm, composed with the background-to-main transformer.
     */
    public static ObservableSource<GroupTriple> saveFriendsAsync(GroupTriple triple) {
        // saveFriends runs in doOnNext, so the triple is re-emitted unchanged after the write and
        // before the transformer's scheduling applies downstream.
        return Observable.just(triple)
            .doOnNext(FriendOps::saveFriends)
            .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    /**
     * Persists server friends with relation syncing into Realm.
     */
    public static void saveFriends(GroupTriple triple) {
        // All rows go in one transaction; any failure cancels it so none are stored, and the error
        // is swallowed, so the chain carries on as if the save worked.
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                // The second item must be the list built by buildSyncPayload; a wrong type throws
                // inside the try and cancels the transaction.
                for (ServerFriend friend : (List<ServerFriend>) triple.getSecond()) {
                    // syncFromRelation runs before the copy so the stored row carries the synced
                    // fields; copyToRealmOrUpdate overwrites a row with the same primary key.
                    friend.syncFromRelation();
                    realm.copyToRealmOrUpdate(friend);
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
     * Passes the server response kept as the third item of the triple to ServerFriend.
     */
    public static void removeFriend(GroupTriple triple) {
        // The third item is the response string set by withValue in pushPendingData; anything else
        // fails the cast.
        ServerFriend.handleRelationOk((String) triple.getThird());
    }

    /**
     * Always returns true for signaling successful state handling.
     */
    public static Boolean alwaysTrue(GroupTriple triple) {
        // Ignores the triple so the push chain ends in a plain true.
        return true;
    }

    /**
     * Builds the request payload together with detached copies of the pending server friends.
     */
    public static GroupTriple buildSyncPayload(Boolean shouldRefresh) throws JSONException {
        // The realm closes when this returns, which is why each row is copied out below.
        try (Realm realm = RealmHelper.getRealm()) {
            List<ServerFriend> friends = ServerFriendSync.queryServerFriends(realm);
            // With nothing pending the first item is empty, and checkPendingData turns that into
            // an error so nothing is sent.
            if (friends.isEmpty()) {
                return new GroupTriple("");
            }
            JSONObject json = new JSONObject();
            JSONArray relations = new JSONArray();
            List<ServerFriend> pendingData = new ArrayList<>();
            for (ServerFriend o : friends) {
                // copyFromRealm detaches the row so pendingData stays usable after the realm is
                // closed.
                ServerFriend friend = realm.copyFromRealm(o);
                pendingData.add(friend);
                // Each relation in the form fromJson reads back.
                relations.put(new JSONObject()
                    .put("Rid", MtcUserUtils.toPhoneIdIfMatched(friend.getUid()))
                    .put("RelationType", friend.getRelationType())
                    .put("DisplayName", friend.getName())
                    .put("Tag", buildExtraJson(friend))
                    .put("Cfgs", new JSONObject(buildImPushJson(friend))));
            }
            // Resulting shape: {"RelationList":[{Rid, RelationType, DisplayName, Tag, Cfgs},
            // ...]}, where Tag is a JSON string and Cfgs a nested object parsed back from
            // buildImPushJson.
            json.put("RelationList", relations);
            // The third slot stays empty until withValue stores the server response.
            return new GroupTriple(json.toString(), pendingData);
        }
    }

    /**
     * Validates the existence of local triple pending items. Raises an error if empty.
     */
    public static GroupTriple checkPendingData(GroupTriple pendingData) {
        // The thrown error ends buildSyncChain through its onErrorReturnItem(false).
        if (TextUtils.isEmpty((CharSequence) pendingData.getFirst())) {
            throw Exceptions.propagate(new ErrorCodeException("No pending data"));
        }
        return pendingData;
    }

    /**
     * Stores the server response as the third item in the triple.
     */
    public static GroupTriple withValue(String value, GroupTriple pendingData) {
        // The result of setThird is cast back, so it must hand back a GroupTriple.
        return (GroupTriple) pendingData.setThird(value);
    }

    /**
     * Pushes the pending relations to the server and pairs the response with the triple.
     */
    public static ObservableSource<GroupTriple> pushPendingData(GroupTriple pendingData) {
        // Observable.just emits once, so zipWith produces at most one pair per push.
        return BuddyRelationRx.setBuddyRelations((String) pendingData.getFirst())
            .zipWith(Observable.just(pendingData), FriendOps::withValue);
    }

    /**
     * Falls back to a full refresh for error 2003, otherwise passes the error on.
     */
    public static ObservableSource<String> handleError(Throwable t) {
        // t is cast to ErrorCodeException; any other throwable makes this function fail, and that
        // failure still reaches onErrorReturnItem(false) in syncFriendsSince.
        int reason = ((ErrorCodeException) t).getReason();
        if (reason == 2003) {
            // Reason 2003 asks refreshBuddy again from time 0 instead of the saved refresh time.
            return BuddyRelationRx.refreshBuddy(0L);
        }
        return Observable.error(t);
    }

    /**
     * Applies the server relation payload to the local Realm, ignoring any failure.
     */
    public static void applyRelationUpdate(String payloadJson) {
        // Opens and closes its own realm; JSON or write failures are swallowed, so the chain still
        // goes on to startSync.
        try (Realm realm = RealmHelper.getRealm()) {
            applyRelationJson(realm, payloadJson);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Applies the server relation payload, composed with the background-to-main transformer.
     */
    public static ObservableSource<String> applySyncAsync(String payload) {
        // The payload passes through unchanged after it has been applied.
        return Observable.just(payload)
            .doOnNext(FriendOps::applyRelationUpdate)
            .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    /**
     * Pushes local pending relations after the server data has been applied.
     */
    public static ObservableSource<Boolean> startSync(String payloadResult) {
        // Runs the push only once the server payload has been applied, so local pending rows are
        // sent after server changes land.
        return buildSyncChain();
    }

    /**
     * Emits a sync complete event on the global event bus.
     */
    public static void postSyncEvent(Boolean allSent) {
        // Posts whether or not allSent is true, including when buildSyncChain emitted false.
        EventBus.INSTANCE.post(new PlaceholderEvent());
    }

    /**
     * Maps any result to true.
     */
    public static Boolean alwaysTrueFlag(Boolean allSent) {
        // buildSyncChain never errors, so a failed push still becomes true here; syncFriendsSince
        // emits false only when refreshBuddy fails with a reason other than 2003.
        return true;
    }

    /**
     * Updates the user's stranger call logs and, when needed, removes friend requests,
     * conversations, call logs and notices of the user after the relation type changed.
     */
    public static void onRelationTypeChanged(Realm realm, String uid,
                                             int relationType, int previousRelationType) {
        // The caller must hold a write transaction on realm, since the deletes here and the
        // setters in updateStrangerLogs need one.
        if (previousRelationType == relationType) {
            return;
        }
        // move call logs out of or back into the stranger list
        if (relationType == 13) {
            updateStrangerLogs(realm, uid, true);
        } else if (previousRelationType == 13) {
            updateStrangerLogs(realm, uid, false);
        }
        // remove notifications and threads
        if (previousRelationType == 13 ||
            relationType == 16 ||
            relationType == -1) {
            RealmObject friendRequest = FriendRequestManager.findFriendRequest(realm, uid);
            RealmResults<ROFriendRequestInfo> friendRequestInfoList =
                realm.where(ROFriendRequestInfo.class).equalTo("uid", uid).findAll();
            RealmObject callConversation = CallConversationDao.findByUid(realm, uid);
            RealmObject conversation = ConversationManager.INSTANCE.getConversation(realm, uid);
            // The call logs here are matched on uid, while updateStrangerLogs matches them on
            // senderUid.
            RealmResults<CallLog> callLogs = realm.where(CallLog.class).equalTo("uid", uid).findAll();
            // When nothing is found it returns early and also skips cancelNotice.
            if (friendRequest == null && friendRequestInfoList.isEmpty()
                && callConversation == null && conversation == null && callLogs.isEmpty()) {
                return;
            }
            if (friendRequest != null) {
                friendRequest.deleteFromRealm();
            }
            if (!friendRequestInfoList.isEmpty()) {
                friendRequestInfoList.deleteAllFromRealm();
            }
            if (callConversation != null) {
                callConversation.deleteFromRealm();
            }
            if (conversation != null) {
                conversation.deleteFromRealm();
            }
            if (!callLogs.isEmpty()) {
                callLogs.deleteAllFromRealm();
            }
            // The user's notices are cancelled once, after all deletes.
            NotificationHelper3.INSTANCE.cancelNotice(uid);
        }
    }

    /**
     * Begins sync process from the last local saved server refresh time in profile preferences.
     */
    public static Observable syncFriends() {
        // The same chain as syncFriendsSince, starting from the refresh time stored in the
        // profile.
        return syncFriendsSince(JTProfileManager.getInstance().getServerFriendRefreshTime());
    }

    /**
     * Fetches server updates since the given timestamp, applies them, then pushes local
     * pending relations; emits false on failure.
     */
    public static Observable syncFriendsSince(long lastUpdateTime) {
        // Observable.just emits once, so each subscription runs one refresh, apply and push round
        // and ends with a single Boolean.
        return Observable.just(lastUpdateTime)
            .flatMap(BuddyRelationRx::refreshBuddy)
            .onErrorResumeNext(FriendOps::handleError)
            .flatMap(FriendOps::applySyncAsync)
            .flatMap(FriendOps::startSync)
            .doOnNext(FriendOps::postSyncEvent)
            .map(FriendOps::alwaysTrueFlag)
            .onErrorReturnItem(false);
    }

    /**
     * Parses JSON payload containing synced relation states into the local Realm.
     */
    public static void applyRelationJson(Realm realm, String payloadJson) throws JSONException {
        // Invalid JSON throws here, before the try, so the name sync in finally does not run.
        JSONObject jsonObject = new JSONObject(payloadJson);
        // A missing UpdateTime reads as 0.
        long updateTime = jsonObject.optLong("UpdateTime");
        // The stored time is read before syncing so the finally block compares against the value
        // from before this payload.
        long serverFriendRefreshTimeOld = JTProfileManager.getInstance().getServerFriendRefreshTime();
        try {
            List<ServerFriend> serverFriends = new ArrayList<>();
            JSONArray relationListArray = jsonObject.optJSONArray("RelationList");
            // The null check sits in the loop condition, so a missing array simply skips the loop.
            for (int i = 0; relationListArray != null && i < relationListArray.length(); i++) {
                ServerFriend friend = fromJson(relationListArray.getJSONObject(i));
                // Only uids accepted by isReservedUnderscoreId are kept; other entries are dropped
                // without notice.
                if (MtcUserUtils.isReservedUnderscoreId(friend.getUid())) {
                    serverFriends.add(friend);
                }
            }
            // A RelationList, even an empty one, is treated as the full list: syncFriends gets it,
            // the Added, Updated and Removed lists are ignored, and finally still runs.
            if (relationListArray != null) {
                ServerFriendSync.syncFriends(realm, updateTime, serverFriends);
                return;
            }

            // Added entries go into the same serverFriends list, which is still empty at this
            // point.
            JSONArray addedRelationListArray = jsonObject.optJSONArray("AddedRelationList");
            for (int i = 0; addedRelationListArray != null && i < addedRelationListArray.length(); i++) {
                ServerFriend friend = fromJson(addedRelationListArray.getJSONObject(i));
                if (MtcUserUtils.isReservedUnderscoreId(friend.getUid())) {
                    serverFriends.add(friend);
                }
            }

            JSONArray updatedRelationListArray = jsonObject.optJSONArray("UpdatedRelationList");
            List<ServerFriend> updatedServerFriends = new ArrayList<>();
            for (int i = 0; updatedRelationListArray != null && i < updatedRelationListArray.length(); i++) {
                ServerFriend friend = fromJson(updatedRelationListArray.getJSONObject(i));
                if (MtcUserUtils.isReservedUnderscoreId(friend.getUid())) {
                    updatedServerFriends.add(friend);
                }
            }

            JSONArray removedRelationListArray = jsonObject.optJSONArray("RemovedRelationList");
            List<String> removedServerFriendIds = new ArrayList<>();
            for (int i = 0; removedRelationListArray != null && i < removedRelationListArray.length(); i++) {
                // Removed entries are plain uid strings, stripped like Rid in fromJson but not
                // filtered.
                String uid = MtcUserUtils.stripPhonePrefix(removedRelationListArray.getString(i));
                removedServerFriendIds.add(uid);
            }

            // With none of the four arrays present, syncFriendsBatch still runs with three empty
            // lists.
            ServerFriendSync.syncFriendsBatch(realm, updateTime,
                serverFriends,
                updatedServerFriends,
                removedServerFriendIds);
        } finally {
            // Runs even when the sync above threw, whenever the payload's UpdateTime differs from
            // the stored one.
            if (updateTime != serverFriendRefreshTimeOld) {
                ConversationManager.INSTANCE.syncFriendNames(realm);
            }
        }
    }

    /**
     * Promotes or reverts stranger logs in Realm if in "Kids" app modes.
     */
    public static void updateStrangerLogs(Realm realm, String uid, boolean stranger) {
        // When StoreChannel.isKidsMode() is false no log changes and no notice is posted.
        if (!StoreChannel.isKidsMode()) {
            return;
        }
        CallLog last = null;
        if (stranger) {
            // Logs from this sender typed "Stranger", sorted by uid then newest first, so the
            // first row of each uid run is its newest log.
            RealmResults<CallLog> realmResults = realm.where(CallLog.class)
                .equalTo("senderUid", uid)
                .equalTo("type", "Stranger")
                .sort(new String[]{"uid", "timestamp"},
                    new Sort[]{Sort.DESCENDING, Sort.DESCENDING})
                .findAll();
            for (CallLog callLog : realmResults) {
                // Restores the type kept in sourceType by the other branch.
                callLog.setType(callLog.getSourceType());
                // Only the newest log of each uid run is a notice candidate, and only if unread.
                // For logs A@5, A@3 and B@4, only A@5 and B@4 can notify.
                if (last == null || !TextUtils.equals(last.getUid(), callLog.getUid())) {
                    last = callLog;
                    if (!callLog.isReadConfirmed()) {
                        // The notifier gets a detached copy, not the managed row.
                        NotificationHelper3.INSTANCE.postCallLogNotice(realm.copyFromRealm(callLog), true);
                    }
                }
            }
        } else {
            // Logs from this sender in conversations whose uid matches the "9999-*" pattern and
            // that are not already typed "Stranger", in the same order as above.
            RealmResults<CallLog> realmResults = realm.where(CallLog.class)
                .equalTo("senderUid", uid)
                .like("uid", "9999-*")
                .notEqualTo("type", "Stranger")
                .sort(new String[]{"uid", "timestamp"},
                    new Sort[]{Sort.DESCENDING, Sort.DESCENDING})
                .findAll();
            boolean isUpdateGroup = false;
            for (CallLog callLog : realmResults) {
                // Hidden-type logs are skipped entirely and do not start a new uid run, because
                // last is not updated.
                if (callLog.isHiddenType()) {
                    continue;
                }
                boolean shouldNotify;
                if (last == null || !TextUtils.equals(last.getUid(), callLog.getUid())) {
                    last = callLog;
                    shouldNotify = true;
                    // The group is looked up once per uid run, and isUpdateGroup carries over to
                    // that uid's later logs.
                    ServerGroup serverGroup = ServerGroupQueries.INSTANCE
                        .findServerGroup(realm, callLog.getUid());
                    isUpdateGroup = serverGroup != null && ServerGroupUtilsKt.isFamily(serverGroup);
                } else {
                    shouldNotify = false;
                }
                // Logs in a family server group keep their type and post no notice.
                if (isUpdateGroup) {
                    continue;
                }
                // "React" logs keep their type but can still post a notice below.
                if (!"React".equals(callLog.getType())) {
                    // The old type is saved in sourceType before the overwrite so the stranger
                    // branch can restore it.
                    callLog.setSourceType(callLog.getType());
                    callLog.setType("Stranger");
                }
                if (shouldNotify && !callLog.isReadConfirmed()) {
                    NotificationHelper3.INSTANCE.postCallLogNotice(realm.copyFromRealm(callLog), true);
                }
            }
        }
    }

    /**
     * Marks the person as blocked and syncs the relation with the server.
     */
    public static Observable<Boolean> block(Person person) {
        // The check throws on the caller's thread instead of emitting an error, since the main
        // realm below is only used from the main thread.
        if (!CallLogInitializer.INSTANCE.isMainThread()) {
            throw new RuntimeException("block must be called in main thread");
        }
        ServerFriend sf = findOrCreateFriend(MainRealmHolder.obtainMainRealm(), person);
        // The previous type is read from the managed row before copying and handed to AddBlockTask
        // together with the edited copy.
        int previousRelationType = sf.getRelationType();
        // The stored row is not changed here; the setters below act on the detached copy and need
        // no transaction.
        sf = MainRealmHolder.obtainMainRealm().copyFromRealm(sf);
        sf.withRelationType(16);
        sf.setRelationship(person.getAlias());
        // Visibility 0 goes out as "sticky" in the Tag built by buildExtraJson, and
        // refreshLastSeen feeds its "timestamp".
        sf.withVisibility(0);
        sf.refreshLastSeen();
        // Observable.create defers the task, so nothing runs until the returned observable is
        // subscribed.
        return Observable.create(new AddBlockTask(sf, previousRelationType));
    }

    /**
     * Registers the relation type as CONTACT and syncs with server.
     */
    public static Observable<Boolean> addAsContact(Person person, boolean follow, String greeting) {
        if (!CallLogInitializer.INSTANCE.isMainThread()) {
            throw new RuntimeException("addAsContact must be called in main thread");
        }
        ServerFriend sf = findOrCreateFriend(MainRealmHolder.obtainMainRealm(), person);
        int previousRelationType = sf.getRelationType();
        sf = MainRealmHolder.obtainMainRealm().copyFromRealm(sf);
        // Unlike block and removeRelation, this renames the row from the person and recomputes its
        // pinyin display name, and it leaves visibility as it was.
        sf.withName(person.getDisplayName());
        sf.setDisplayName(StringUtil.toPinyinNoTone(person.getDisplayName()));
        sf.withRelationType(13);
        sf.setRelationship(person.getAlias());
        sf.refreshLastSeen();
        // follow and greeting travel to the task packed in a GroupTriple.
        return Observable.create(new AddContactTask(
            sf, new GroupTriple(follow, greeting), previousRelationType));
    }

    /**
     * Registers the relation type as STRANGER and syncs with server.
     */
    public static Observable<Boolean> removeRelation(Person person) {
        if (!CallLogInitializer.INSTANCE.isMainThread()) {
            throw new RuntimeException("removeRelation must be called in main thread");
        }
        ServerFriend sf = findOrCreateFriend(MainRealmHolder.obtainMainRealm(), person);
        int previousRelationType = sf.getRelationType();
        sf = MainRealmHolder.obtainMainRealm().copyFromRealm(sf);
        // Same steps as block, but with type 15.
        sf.withRelationType(15);
        sf.setRelationship(person.getAlias());
        sf.withVisibility(0);
        sf.refreshLastSeen();
        return Observable.create(new AddStrangerTask(sf, previousRelationType));
    }

    /**
     * Builds JSON containing configs for server sync parameters.
     */
    public static String buildImPushJson(ServerFriend friend) {
        // Errors from put are swallowed; a null relationship makes org.json drop the
        // "Relationship" key instead of writing null.
        JSONObject cfgs = new JSONObject();
        try {
            // Starred gives "0", which fromJson reads back as status 1.
            cfgs.put("ImPush", FriendNames.isStarred(friend) ? "0" : "1");
            cfgs.put("Relationship", friend.getRelationship());
        } catch (Throwable ignore) {
        }
        return cfgs.toString();
    }

    /**
     * Builds the tag JSON with phone, sort key, sticky flag and timestamp.
     */
    public static String buildExtraJson(ServerFriend friend) {
        JSONObject extra;
        try {
            // The stored pinyinIndex JSON is the base; null or invalid JSON starts from an empty
            // object. findOrUpdateFriend stores person.getRemark() in this field.
            extra = new JSONObject(friend.getPinyinIndex());
        } catch (Throwable t) {
            extra = new JSONObject();
        }
        // Only "Accounts" and "mute" are stripped; any other stored keys are sent on to the
        // server.
        extra.remove("Accounts");
        extra.remove("mute");
        try {
            if (!TextUtils.isEmpty(friend.getPhone())) {
                extra.put("Phone", friend.getPhone());
            }
            // Without a display name the SortKey is computed from the name, so the key is always
            // written unless a put fails.
            if (TextUtils.isEmpty(friend.getDisplayName())) {
                extra.put("SortKey", StringUtil.toPinyinNoTone(friend.getName()));
            } else {
                extra.put("SortKey", friend.getDisplayName());
            }
            extra.put("sticky", friend.getVisibility());
            // timestamp is written only when positive; fromJson's default of 0 covers the missing
            // key.
            if (friend.getLastSeenTime() > 0) {
                extra.put("timestamp", friend.getLastSeenTime());
            }
        } catch (Throwable ignore) {
        }
        return extra.toString();
    }

    /**
     * Delegates to findOrCreateFriend, with the same null and transaction behaviour.
     */
    public static ServerFriend findOrCreate(Realm realm, Person person) {
        return findOrCreateFriend(realm, person);
    }

    /**
     * Retrieves an existing ServerFriend or creates a new one with base info.
     */
    public static ServerFriend findOrCreateFriend(Realm realm, Person person) {
        return findOrUpdateFriend(realm, person, true);
    }

    /**
     * Fetches a ServerFriend from Realm based on person info.
     * If not found, creates it when asked to. Otherwise, fills in missing or changed fields.
     */
    public static ServerFriend findOrUpdateFriend(Realm realm, Person person, boolean create) {
        // Reserved dash ids and special system ids never get a row, and null is returned before
        // any query.
        if (MtcUserUtils.isReservedDashId(person.getUid())
            || MtcUserUtils.isSpecialSystemId(person.getUid())) {
            return null;
        }

        String uid = person.getUid();
        String phone = person.getPhone();
        String jtId = person.getCyvaBexId();
        // the uri may carry the phone number or the username
        String uri = person.getUri();
        if (MtcUserUtils.isValidUserUri(uri)) {
            String userIdType = MtcUserUtils.getUserIdType(uri);
            String userId = MtcUserUtils.getUserId(uri);
            // Other id types leave the phone and id taken from the person.
            if ("phone".equals(userIdType)) {
                phone = userId;
            } else if ("username".equals(userIdType)) {
                jtId = userId;
            }
        }

        ServerFriend serverFriend = null;
        // The uid lookup comes first; an empty uid skips it.
        if (!TextUtils.isEmpty(uid)) {
            serverFriend = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
        }
        // The fallback lookup needs a missing row, a uid not accepted by isReservedUnderscoreId,
        // and a phone or id. With an empty phone only the id can match, since the phone groups
        // require non-empty values.
        if (serverFriend == null &&
            !MtcUserUtils.isReservedUnderscoreId(uid) &&
            (!TextUtils.isEmpty(jtId) || !TextUtils.isEmpty(phone))) {
            // 根据手机号码
            RealmQuery<ServerFriend> query = realm.where(ServerFriend.class).beginGroup()
                .isNotNull("phone")
                .isNotEmpty("phone")
                .equalTo("phone", phone)
                .endGroup()
                .or()
                .beginGroup()
                .isNotNull("outPhone")
                .isNotEmpty("outPhone")
                .equalTo("outPhone", phone)
                .endGroup();
            // The id match is case-insensitive and OR'd with the phone groups.
            if (!TextUtils.isEmpty(jtId)) {
                query = query.or()
                    .equalTo("cyvabexId", jtId, Case.INSENSITIVE);
            }
            serverFriend = query.findFirst();
        }

        // A row found by phone or id is reused, never duplicated; creation also needs create=true
        // and a non-empty uid.
        if (serverFriend == null && create
            && !TextUtils.isEmpty(uid)) {
            // create relation
            if (realm.isInTransaction()) {
                // When realm.isInTransaction() holds, the write joins the caller's state and does not call
                // beginTransaction itself.
                try {
                    // Errors are only logged, so serverFriend stays null and is returned as null.
                    serverFriend = ServerFriend.linkRelations(realm, person.toServerFriend());
                } catch (Throwable error) {
                    LogUtil.errorWithThrowable("ServerFriendManager", "ServerFriend create fail", error);
                }
            } else {
                try {
                    realm.beginTransaction();
                    serverFriend = ServerFriend.linkRelations(realm, person.toServerFriend());
                    realm.commitTransaction();
                } catch (Throwable error) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    LogUtil.errorWithThrowable("ServerFriendManager", "ServerFriend create fail", error);
                }
            }
            // The fetch runs even when creation failed; errors become an empty stream and its
            // result is not used here.
            MessageSender.getFriendAsync(uid)
                .onErrorResumeWith(Observable.empty())
                .subscribe();
            // A new row returns here, skipping the fill-in step below.
            return serverFriend;
        }

        if (serverFriend != null) {
            // fill in or refresh fields taken from the person
            boolean updateDisplayName = TextUtils.isEmpty(serverFriend.getNickNameValue())
                && !TextUtils.isEmpty(person.getDisplayName())
                && TextUtils.isEmpty(serverFriend.getName());
            // Phone and id are overwritten whenever they differ, while avatar, bonus time and
            // remark only fill empty fields.
            boolean updatePhone = !TextUtils.isEmpty(person.getPhone())
                && !person.getPhone().equals(serverFriend.getPhone());
            boolean updateJtId = !TextUtils.isEmpty(person.getCyvaBexId())
                && !person.getCyvaBexId().equalsIgnoreCase(serverFriend.getCyvabexId());
            boolean updateAvatar = !TextUtils.isEmpty(person.getAvatarUrl())
                && TextUtils.isEmpty(serverFriend.getAvatarUrl());
            boolean updateBonusTime = person.getTimestamp() > 0
                && serverFriend.getBonusTime() == 0;
            // The remark is checked against sortKey but stored into pinyinIndex.
            boolean updateRemark = !TextUtils.isEmpty(person.getRemark())
                && TextUtils.isEmpty(serverFriend.getSortKey());
            if (updateDisplayName || updatePhone || updateJtId
                || updateAvatar || updateBonusTime || updateRemark) {
                // Inside the caller's transaction, errors are swallowed without cancelling, so
                // setters that already ran stay in that transaction.
                if (realm.isInTransaction()) {
                    try {
                        if (updateDisplayName) {
                            serverFriend.withNickName(person.getDisplayName());
                        }
                        if (updatePhone) {
                            serverFriend.withPhone(person.getPhone());
                        }
                        if (updateJtId) {
                            serverFriend.withCyvabexId(person.getCyvaBexId());
                        }
                        if (updateAvatar) {
                            serverFriend.withAvatarUrl(person.getAvatarUrl());
                        }
                        if (updateBonusTime) {
                            serverFriend.setBonusTime(person.getTimestamp());
                        }
                        if (updateRemark) {
                            serverFriend.setPinyinIndex(person.getRemark());
                        }
                    } catch (Throwable ignore) {
                    }
                } else {
                    // In its own transaction, any failure cancels all of these updates together.
                    try {
                        realm.beginTransaction();
                        if (updateDisplayName) {
                            serverFriend.withNickName(person.getDisplayName());
                        }
                        if (updatePhone) {
                            serverFriend.withPhone(person.getPhone());
                        }
                        if (updateJtId) {
                            serverFriend.withCyvabexId(person.getCyvaBexId());
                        }
                        if (updateAvatar) {
                            serverFriend.withAvatarUrl(person.getAvatarUrl());
                        }
                        if (updateBonusTime) {
                            serverFriend.setBonusTime(person.getTimestamp());
                        }
                        if (updateRemark) {
                            serverFriend.setPinyinIndex(person.getRemark());
                        }
                        realm.commitTransaction();
                    } catch (Throwable ignore) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            }
        }
        // Can be null, for example when create is false and neither uid nor phone nor id matched.
        return serverFriend;
    }

    public static RealmResults<ServerFriend> queryFriends(Realm realm) {
        // Synchronous results of buildFriendQuery.
        return buildFriendQuery(realm).findAll();
    }

    public static RealmResults<ServerFriend> queryFriendsAsync(Realm realm) {
        // findAllAsync returns results that fill in later on the realm's thread.
        return buildFriendQuery(realm).findAllAsync();
    }

    /**
     * Contacts other than the current user, sorted by sort key.
     */
    public static RealmQuery<ServerFriend> buildFriendQuery(Realm realm) {
        // Only type 13 rows count, minus the signed-in user's own row, in ascending sortKey order.
        return realm.where(ServerFriend.class)
            .equalTo("relationType", 13)
            .notEqualTo("uid",
                JTProfileManager.getInstance().getUserId())
            .sort("sortKey", Sort.ASCENDING);
    }

    public static RealmResults<ServerFriend> getParent(Realm realm, boolean async) {
        // Delegates to queryParentFriends.
        return queryParentFriends(realm, async);
    }

    public static RealmResults<ServerFriend> queryParentFriends(Realm realm, boolean async) {
        // Type 13 rows whose relationship is exactly "parent", unsorted.
        RealmQuery<ServerFriend> query = realm.where(ServerFriend.class)
            .equalTo("relationType", 13)
            .equalTo("relationship", "parent");
        if (async) {
            return query.findAllAsync();
        }
        return query.findAll();
    }

    /**
     * Pushes pending local relations to the server and stores the result; emits false on failure.
     */
    public static Observable buildSyncChain() {
        // The false only starts the chain. Any error, such as no pending data or a failed push,
        // ends in false, while saveFriends swallows its own write errors.
        return Observable.just(false)
            .map(FriendOps::buildSyncPayload)
            .compose(NetworkTransformers.backgroundToMainTransformer())
            .map(FriendOps::checkPendingData)
            .compose(NetworkTransformers.defaultTimeoutTransformer())
            .flatMap(FriendOps::pushPendingData)
            .flatMap(FriendOps::saveFriendsAsync)
            .doOnNext(FriendOps::removeFriend)
            .map(FriendOps::alwaysTrue)
            .onErrorReturnItem(false);
    }


    /**
     * Syncs the friends when the server's relation time moved on from the given one.
     */
    public static Observable syncByTime(Long lastUpdateTime) {
        // Delegates to syncFriendsSince; a null Long fails when unboxed.
        return syncFriendsSince(lastUpdateTime);
    }

    public static Observable refreshFriends(Long lastUpdateTime) {
        // Delegates to syncFriendsSince.
        return syncFriendsSince(lastUpdateTime);
    }

    public static Observable syncBuddyRelation(long lastUpdateTime) {
        // Delegates to syncFriendsSince.
        return syncFriendsSince(lastUpdateTime);
    }

    /**
     * Applies a relation payload that the server pushed, as a sync would.
     */
    public static void applyBuddyRelation(Realm realm, String payloadJson) throws JSONException {
        // Same as applyRelationJson; a JSONException reaches the caller.
        applyRelationJson(realm, payloadJson);
    }

    public static ServerFriend obtainFriend(Realm realm, Person person) {
        // Delegates to findOrCreateFriend.
        return findOrCreateFriend(realm, person);
    }

    public static ServerFriend queryFriend(Realm realm, Person person, boolean create) {
        // Delegates to findOrUpdateFriend.
        return findOrUpdateFriend(realm, person, create);
    }

    /**
     * Adds the person as a contact (see addAsContact): the notice of the given type goes into the
     * chat, and with follow a friend request is sent too. Emits whether the add went through.
     */
    public static Observable<Boolean> requestAddFriend(Person person, boolean follow, String notice) {
        // Returns addAsContact's observable as is, so the main-thread rule and deferred start
        // apply here too.
        Observable added = addAsContact(person, follow, notice);
        return added;
    }

    public static int getRelationType(ServerFriend friend) {
        // Reads the type straight from the given row.
        return friend.getRelationType();
    }

}
