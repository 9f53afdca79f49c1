/*
 * Sets up and upgrades the Realm database that stores one signed-in user's messages,
 * conversations, friends, groups, moments and media. getRealmConfig builds one RealmConfiguration
 * per user file name and caches it; getRealm opens an instance from it, and after a permission
 * error it retries once after clearing that file's management folder and note file.
 * Migration.migrate walks each schema version from the file's old version up to the configured
 * one. Each step creates, renames or drops types and fields and rewrites rows through a
 * DynamicRealm. typeLabelFor supplies the string labels that step 122 stores, and
 * refreshLatestCallLog re-points conversations at their newest log after later steps delete logs.
 */
package app.message;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.ServerBuddyInviteInfo;
import com.zenrimex.cyvabex.im.sensitivity.JTIMParentalControlUserDataBean;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.realm.media.MediaFile;

import app.group.CallLogParentalControl;

import app.res.StringIds;
import app.util2.DeviceChecker;
import app.util2.DurationFormatter;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.SdkVersion;
import app.util2.StoreChannel;
import app.util2.StringUtil;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.Sort;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import json.JsonParser;

import parentalcontrol.ParentalControlUserDataKt;

import storage.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and a nested migration class, so it is used as a namespace and never
 * instantiated here.
 */
public abstract class RealmHelper {

    /**
     * Cache of built configurations keyed by "<userId>.realm". getRealmConfig reads it outside the
     * lock and writes it only inside the lock. Entries for other users stay in the map after a
     * user switch.
     */
    public static final HashMap<String, RealmConfiguration> instances = new HashMap<>();

    /**
     * Thin alias for typeLabelFor, which is what migration step 122 calls when it turns numeric
     * message types into strings.
     */
    public static String typeLabel(int type) {
        return typeLabelFor(type);
    }

    /**
     * Alias for refreshLatestCallLog. Migration steps 219, 221 and 222 call it after deleting
     * CallLog rows, because they only hold a DynamicRealm and a deleted row may have been a
     * conversation's linked latest log.
     */
    public static void refreshConversations(DynamicRealm realm, Collection<String> uids) {
        refreshLatestCallLog(realm, uids);
    }

    /**
     * Deletes only the main database file, at the path of the main-thread Realm from
     * MainRealmHolder. The boolean returned by File.delete is discarded, so a failed delete is
     * silent, and sibling files kept beside the database are left in place.
     */
    public static void deleteRealmFile() {
        String path = MainRealmHolder.obtainMainRealm().getPath();
        // A missing or empty path would make new File("") point at nothing useful, so the method
        // stops there.
        if (TextUtils.isEmpty(path)) return;
        new File(path).delete();
    }

    /**
     * Returns the cached configuration for the current user, building it on first use with
     * double-checked locking. For user id "u1" the key and file name are both "u1.realm", so each
     * user gets a separate database file and a separate cache entry.
     */
    public static RealmConfiguration getRealmConfig() {
        // The user id comes from the profile manager at call time, so the same call gives a
        // different file after a user switch.
        String realmFileName = JTProfileManager.getInstance().getUserId() + ".realm";
        RealmConfiguration realmConfiguration = instances.get(realmFileName);
        if (realmConfiguration == null) {
            // The second lookup inside the lock means two threads that both missed the first check
            // still build and store only one configuration for the file.
            synchronized (RealmHelper.class) {
                realmConfiguration = instances.get(realmFileName);
                if (realmConfiguration == null) {
                    // schemaVersion 240 is the upper bound of the migration loop, so a new case in
                    // Migration.migrate runs only if this number is raised to reach it.
                    // initialData runs resetMediaFile only when a new file is created, which gives
                    // fresh databases the same id -1 MediaFile that step 224 adds to upgraded
                    // ones. allowWritesOnUiThread lets the main-thread Realm run write
                    // transactions.
                    realmConfiguration = new RealmConfiguration.Builder()
                            .name(realmFileName)
                            .schemaVersion(240L)
                            .migration(new Migration())
                            .compactOnLaunch()
                            .initialData(RealmHelper::resetMediaFile)
                            .allowWritesOnUiThread(true)
                            .build();
                    // The write happens inside the synchronized block, so readers that pass the
                    // first unlocked check see either no entry or a fully built configuration.
                    instances.put(realmFileName, realmConfiguration);
                }
            }
        }
        return realmConfiguration;
    }

    /** The main thread's shared Realm (MainRealmHolder.obtainMainRealm); callers do not close it. */
    public static Realm getMainRealm() {
        // Uses the same holder from which deleteRealmFile reads the file path, so both work on the
        // main-thread instance.
        return MainRealmHolder.INSTANCE.obtainMainRealm();
    }

    /** A new Realm instance (getRealm), for callers that close it when done. */
    public static Realm openRealm() {
        return getRealm();
    }

    /**
     * Same as openRealm: each call returns a new reference from Realm.getInstance, and the caller
     * must close it.
     */
    public static Realm open() {
        return getRealm();
    }

    /**
     * Opens a Realm for the current user's configuration. Any Throwable is logged first. A
     * RealmFileException of kind PERMISSION_DENIED, or any error whose message contains
     * "Permission denied", leads to deleting each file in "<path>.management" and the
     * "<path>.note" file, followed by one more getInstance call. That retry sits outside the try,
     * so a second failure reaches the caller. Every other error is rethrown unchanged.
     */
    public static Realm getRealm() {
        RealmConfiguration realmConfiguration = getRealmConfig();
        try {
            return Realm.getInstance(realmConfiguration);
        } catch (Throwable t) {
            LogUtil.errorWithThrowable("RealmHelper", "Realm.getInstance fail", t);
            // Typed check first. A RealmFileException of another kind whose message still contains
            // "Permission denied" skips this block and is caught by the text check below.
            if (t instanceof RealmFileException) {
                if (((RealmFileException) t).getKind() == RealmFileException.Kind.PERMISSION_DENIED) {
                    File managementFolder = new File(realmConfiguration.getPath() + ".management");
                    File notes = new File(realmConfiguration.getPath() + ".note");
                    // listFiles returns null when the folder is missing or is not a directory, so
                    // the null check skips the loop. Only direct children are deleted; the folder
                    // stays, and delete results are ignored.
                    File[] managementFiles = managementFolder.listFiles();
                    if (managementFiles != null) {
                        for (File file : managementFiles) {
                            file.delete();
                        }
                    }
                    notes.delete();
                    return Realm.getInstance(realmConfiguration);
                }
            }
            // Text-based fallback for errors that do not carry the PERMISSION_DENIED kind. The
            // isEmpty check keeps contains from being called on a null message.
            if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().contains("Permission denied")) {
                File managementFolder = new File(realmConfiguration.getPath() + ".management");
                File notes = new File(realmConfiguration.getPath() + ".note");
                File[] managementFiles = managementFolder.listFiles();
                if (managementFiles != null) {
                    for (File file : managementFiles) {
                        file.delete();
                    }
                }
                notes.delete();
                return Realm.getInstance(realmConfiguration);
            }
            // Errors with no permission-denied signal are rethrown as they are, after having been
            // logged above.
            throw t;
        }
    }

    /**
     * Maps the integer type codes of older CallLog, Conversation, CallConversation and
     * OutConversation rows to the string labels stored from step 122 on. Any code not listed,
     * including 2 and 3, becomes "Text". For example 6 gives "Photo" and 2 gives "Text". Steps 22,
     * 117, 119 and 120 renumber some rows first, so a former type 3 ends as "Photo" and a type-2
     * row whose userData says Gif ends as "Gif".
     */
    public static String typeLabelFor(int type) {
        String typeLabel;
        switch (type) {
            case 0: typeLabel = "AudioCall"; break;
            case 1: typeLabel = "VideoCall"; break;
            case 22: typeLabel = "Gif"; break;
            case 6: typeLabel = "Photo"; break;
            case 8: typeLabel = "Movie"; break;
            case 31: typeLabel = "Doodle"; break;
            case 32: typeLabel = "Sticker"; break;
            case 18: typeLabel = "Location"; break;
            case 17: typeLabel = "Voice"; break;
            case 5: typeLabel = "NameCard"; break;
            case 100: typeLabel = "MinCall"; break;
            case 12: typeLabel = "Link"; break;
            case 4: typeLabel = "Info"; break;
            case 11: typeLabel = "Registered"; break;
            case 9: typeLabel = "NewGroup"; break;
            case 16: typeLabel = "Recall"; break;
            case 15: typeLabel = "Conf"; break;
            case 19: typeLabel = "AddFriendBlacklist"; break;
            case 20: typeLabel = "RemoveFriendBlacklist"; break;
            case 13: typeLabel = "GuideFixed"; break;
            case 25: typeLabel = "FriendRequestV2"; break;
            case 26: typeLabel = "FriendGreeting"; break;
            case 27: typeLabel = "FriendStartChatting"; break;
            case 28: typeLabel = "FriendRequestAccepted"; break;
            case 30: typeLabel = "RiskWarning"; break;
            case 33: typeLabel = "ImStrangerForbid"; break;
            case 34: typeLabel = "ImBlacklist"; break;
            case 29: typeLabel = "ConfSchedule"; break;
            case 7: typeLabel = "FriendRequest"; break;
            case 10: typeLabel = "InviteFriend"; break;
            case 23: typeLabel = "OrgInvite"; break;
            // The fallback also covers codes that do not appear in this switch at all, so no input
            // leaves the label null.
            default: typeLabel = "Text"; break;
        }
        return typeLabel;
    }

    /**
     * Seeds the placeholder MediaFile with primary key -1, mediaType -1 and dateAdded
     * Long.MAX_VALUE, a date later than any real one. createObject fails if id -1 already exists,
     * which cannot happen here because initialData runs only when the file is created. Migration
     * step 224 writes the same three values into upgraded files.
     */
    public static void resetMediaFile(Realm realm) {
        MediaFile recentMediaFile = realm.createObject(MediaFile.class, -1L);
        recentMediaFile.setMediaType(-1);
        recentMediaFile.setDateAdded(Long.MAX_VALUE);
    }

    /**
     * For each uid, finds its Conversation and re-links it to the newest CallLog that is not in
     * state 113 or 114 and not of type FriendRequestV2, JtSms or React. Ordering is by timestamp
     * and then by logId, both descending, so logs (t=50,id=7), (t=50,id=9) and (t=40,id=12) give
     * id 9. Must run inside a write transaction; the migration supplies one. A repeated uid does
     * no further work on its second pass, because the logId check then matches.
     */
    public static void refreshLatestCallLog(DynamicRealm realm, Collection<String> uids) {
        for (String uid : uids) {
            // Conversation.uid is not a primary key (uri was the key, and step 18 removed it), so
            // findFirst picks the first match if several share a uid.
            DynamicRealmObject conversation = realm.where("Conversation").equalTo("uid", uid).findFirst();
            if (conversation == null) continue;
            DynamicRealmObject latestCallLog = realm.where("CallLog")
                    .equalTo("uid", uid)
                    .not()
                    .in("state", new Integer[] {113, 114})
                    .not()
                    .in("type", new String[] {"FriendRequestV2", "JtSms", "React"})
                    .sort(new String[] {"timestamp", "logId"}, new Sort[] {Sort.DESCENDING, Sort.DESCENDING})
                    .findFirst();
            // With no qualifying log left, the link is cleared and type and content become empty
            // strings. The timestamp is left as it was.
            if (latestCallLog == null) {
                conversation.setObject("callLog", null);
                conversation.setString("type", "");
                conversation.setString("content", "");
                continue;
            }
            DynamicRealmObject conversationCallLog = conversation.getObject("callLog");
            // If the conversation already links the chosen log, nothing is rewritten, which avoids
            // needless writes on repeated calls.
            if (conversationCallLog != null && conversationCallLog.getInt("logId") == latestCallLog.getInt("logId")) {
                continue;
            }
            // Only the link, type and timestamp are copied; the conversation's content field is
            // not updated on this path.
            conversation.setObject("callLog", latestCallLog);
            conversation.setString("type", latestCallLog.getString("type"));
            conversation.setLong("timestamp", latestCallLog.getLong("timestamp"));
        }
    }

    /**
     * Schema upgrade that Realm runs inside a write transaction when a file's stored version is
     * below the configured one. All work goes through DynamicRealm and string class and field
     * names, because the compiled model classes describe only the newest schema.
     */
    public static class Migration implements RealmMigration {

        // Upgrades the schema one version at a time.
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            // DynamicRealm exposes an editable schema
            RealmSchema schema = realm.getSchema();

            // Runs one case per version, from oldVersion+1 through newVersion, in increasing
            // order. A file at 100 opened with version 240 goes through cases 101 to 240. Versions
            // without a case label reach default and change nothing. Later cases rely on the
            // schema earlier ones left behind; for example step 122 expects an int "type" column.
            for (int j = (int) oldVersion + 1; j <= newVersion; j++) {
                switch (j) {
                    case 3:
                        // Version 3 creates the friend table keyed by uid, with a required status
                        // string, plus an info table. Later steps remove status (28) and the info
                        // table (142).
                        schema.create("ServerFriend")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addField("category", String.class)
                                .addField("label", String.class)
                                .addField("favorite", boolean.class)
                                .addField("sortKey", String.class)
                                .addField("status", String.class, FieldAttribute.REQUIRED)
                                .addField("accountType", String.class)
                                .addField("accountId", String.class);

                        schema.create("ServerFriendInfo")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("imported", boolean.class)
                                .addField("updateTime", long.class);
                        break;
                    // Moves each friend's flat accountId and accountType into a new AccountInfo
                    // list. The transform must run before the two fields are removed, because it
                    // reads them. Step 19 later folds this list into a phones string and drops the
                    // AccountInfo class.
                    case 4: {
                        RealmObjectSchema accountInfoSchema = schema.create("AccountInfo")
                                .addField("accountId", String.class)
                                .addField("accountType", String.class);
                        RealmObjectSchema serverFriendSchema = schema.get("ServerFriend");
                        Objects.requireNonNull(serverFriendSchema)
                                .addRealmListField("accountInfos", accountInfoSchema)
                                .transform(obj -> {
                                    // AccountInfo has no primary key, so createObject needs only
                                    // the class name. Each friend gets exactly one entry built
                                    // from its old pair.
                                    DynamicRealmObject accountInfo = realm.createObject("AccountInfo");
                                    accountInfo.setString("accountId", obj.getString("accountId"));
                                    accountInfo.setString("accountType", obj.getString("accountType"));
                                    obj.getList("accountInfos").add(accountInfo);
                                })
                                .removeField("accountId")
                                .removeField("accountType");
                        break;
                    }
                    // First CallLog table, keyed by an int id, with type stored as an int. Step 14
                    // renames id to logId, and step 122 turns type into a string.
                    case 5:
                        schema.create("CallLog")
                                .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                .addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("accountType", String.class)
                                .addField("accountId", String.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("reason", int.class)
                                .addField("name", String.class)
                                .addField("read", boolean.class);
                        break;
                    // The indexed groupId column added here is removed again in step 14.
                    case 6:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("groupId", int.class, FieldAttribute.INDEXED);
                        break;
                    // Recollection items keep a required fileKey, type and uri, and an indexed
                    // Date. Step 126 turns both Date fields into epoch milliseconds.
                    case 12: {
                        RealmObjectSchema recollectionItemSchema = schema.create("RecollectionItem")
                                .addField("date", Date.class, FieldAttribute.INDEXED)
                                .addField("fileKey", String.class, FieldAttribute.REQUIRED)
                                .addField("type", String.class, FieldAttribute.REQUIRED)
                                .addField("uri", String.class, FieldAttribute.REQUIRED);
                        schema.create("RecollectionGroup")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("latestDate", Date.class, FieldAttribute.REQUIRED)
                                .addField("name", String.class)
                                .addRealmListField("items", recollectionItemSchema)
                                .addRealmObjectField("latestItem", recollectionItemSchema);
                        break;
                    }
                    // Creates Conversation keyed by uri, then extends CallLog with peer fields.
                    // The transform computes each log's peerUri from accountType and accountId. It
                    // creates one Conversation per distinct peerUri, seeded from whichever log the
                    // transform visits first, not from the newest one. The account and name fields
                    // are dropped only after the transform has read them.
                    case 13: {
                        RealmObjectSchema conversationSchema = schema.create("Conversation")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("uid", String.class);
                        RealmObjectSchema latestLogSchema = schema.get("CallLog");
                        conversationSchema
                                .addRealmObjectField("latestLog", Objects.requireNonNull(latestLogSchema))
                                .addField("latestTime", long.class)
                                .addField("blocked", boolean.class)
                                .addField("name", String.class);
                        // Declared outside the lambda so it survives across rows. Without it a
                        // second log for the same peer would call createObject with a key that
                        // already exists.
                        Set<String> conversationIds = new HashSet<>();
                        Objects.requireNonNull(schema.get("CallLog"))
                                .renameField("callId", "logId")
                                .addField("peerUri", String.class)
                                .addField("peerUid", String.class)
                                .addField("messageId", String.class)
                                .addField("content", String.class)
                                .transform(callLog -> {
                                    // formatUserUri is fed the two account fields before the same
                                    // chain removes them.
                                    String peerUri = MtcUserUtils.formatUserUri(callLog.getString("accountType"), callLog.getString("accountId"));
                                    callLog.setString("peerUri", peerUri);
                                    if (!conversationIds.contains(peerUri)) {
                                        conversationIds.add(peerUri);
                                        DynamicRealmObject conversation = realm.createObject("Conversation", peerUri);
                                        conversation.setString("name", callLog.getString("name"));
                                        conversation.setObject("latestLog", callLog);
                                        conversation.setLong("latestTime", callLog.getLong("timestamp"));
                                    }
                                })
                                .removeField("accountType")
                                .removeField("accountId")
                                .removeField("name");
                        break;
                    }
                    // Renames in a set order: logId goes back to callId before id becomes logId,
                    // because the name logId must be free for the second rename. peerUri and
                    // peerUid become uri and uid, which later queries such as refreshLatestCallLog
                    // filter on.
                    case 14: {
                        RealmObjectSchema callLogSchema = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema)
                                .renameField("logId", "callId")
                                .renameField("peerUri", "uri")
                                .renameField("peerUid", "uid")
                                .removeField("groupId")
                                .addField("senderUid", String.class)
                                .renameField("id", "logId");
                        RealmObjectSchema conversationSchema = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema)
                                .renameField("latestTime", "lastContactTime")
                                .renameField("latestLog", "lastCallLog");
                        break;
                    }
                    // New unread counters start at 0 for every existing conversation.
                    case 15: {
                        RealmObjectSchema conversationSchema15 = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema15)
                                .addField("unreadCount", int.class);
                        break;
                    }
                    // Removes blocked, brings back CallLog.name (dropped in step 13), and creates
                    // CallConversation keyed by uri, with the same per-call fields that
                    // Conversation gains in step 18.
                    case 16: {
                        RealmObjectSchema conversationSchema16 = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema16)
                                .removeField("blocked");
                        RealmObjectSchema callLogSchema16 = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema16)
                                .addField("name", String.class);
                        schema.create("CallConversation")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("uid", String.class)
                                .addField("name", String.class)
                                .addField("unreadCount", int.class)
                                .addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("read", boolean.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("reason", int.class)
                                .addField("content", String.class);
                        break;
                    }
                    // Upper-cases each non-null sortKey so existing rows match keys stored in
                    // upper case; null keys stay null.
                    case 17: {
                        RealmObjectSchema serverFriendSchema17 = schema.get("ServerFriend");
                        Objects.requireNonNull(serverFriendSchema17).transform(obj -> {
                            String sortKey = obj.getString("sortKey");
                            if (sortKey != null) {
                                obj.setString("sortKey", sortKey.toUpperCase());
                            }
                        });
                        break;
                    }
                    // Copies the fields of each conversation's linked lastCallLog onto the
                    // conversation itself, then drops lastContactTime and the link. Both
                    // conversation tables lose their uri primary key. A conversation with no
                    // linked log keeps the defaults of the new fields (0, false or null).
                    case 18: {
                        RealmObjectSchema conversationSchema18 = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema18).addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("read", boolean.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("reason", int.class)
                                .addField("content", String.class)
                                .removePrimaryKey()
                                .transform(conversation -> {
                                    // The copy must happen before lastCallLog is removed at the
                                    // end of this chain, because it is the only source of the
                                    // values.
                                    DynamicRealmObject lastCallLog = conversation.getObject("lastCallLog");
                                    if (lastCallLog == null) return;
                                    conversation.setString("callId", lastCallLog.getString("callId"));
                                    conversation.setLong("timestamp", lastCallLog.getLong("timestamp"));
                                    conversation.setBoolean("incoming", lastCallLog.getBoolean("incoming"));
                                    conversation.setInt("state", lastCallLog.getInt("state"));
                                    conversation.setInt("type", lastCallLog.getInt("type"));
                                    conversation.setBoolean("read", lastCallLog.getBoolean("read"));
                                    conversation.setLong("startTime", lastCallLog.getLong("startTime"));
                                    conversation.setLong("endTime", lastCallLog.getLong("endTime"));
                                    conversation.setInt("reason", lastCallLog.getInt("reason"));
                                    conversation.setString("content", lastCallLog.getString("content"));
                                })
                                .removeField("lastContactTime")
                                .removeField("lastCallLog");
                        // CallConversation loses its primary key too, so both conversation tables
                        // allow more than one row per uri from here on.
                        RealmObjectSchema callConversationSchema18 = schema.get("CallConversation");
                        Objects.requireNonNull(callConversationSchema18)
                                .removePrimaryKey();
                        break;
                    }
                    // Builds a comma-terminated phones string from each friend's AccountInfo
                    // entries of type "phone". Entries "111" (phone), "a@b" (email) and "222"
                    // (phone) give "111,222,". Every existing friend gets relationType 13. The
                    // list field is dropped and then the AccountInfo class is removed.
                    case 19: {
                        RealmObjectSchema serverFriendSchema19 = schema.get("ServerFriend");
                        Objects.requireNonNull(serverFriendSchema19).addField("phones", String.class)
                                .addField("relationType", int.class)
                                .addField("cyvabexId", String.class)
                                .transform(serverfriend -> {
                                    RealmList<DynamicRealmObject> accountInfos = serverfriend.getList("accountInfos");
                                    // TextUtils.equals below treats a null accountType as not
                                    // equal to "phone", so such entries are skipped without error.
                                    StringBuilder phones = new StringBuilder();
                                    for (DynamicRealmObject accountInfo : accountInfos) {
                                        String accountType = accountInfo.getString("accountType");
                                        String accountId = accountInfo.getString("accountId");
                                        if (TextUtils.equals(accountType, "phone")) {
                                            phones.append(accountId).append(",");
                                        }
                                    }
                                    serverfriend.setString("phones", phones.toString());
                                    serverfriend.setInt("relationType", 13);
                                })
                                .removeField("accountInfos");
                        RealmObjectSchema callLogSchema19 = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema19)
                                .addField("imdnId", String.class);
                        // The class is removed only after the ServerFriend field that linked to it
                        // is gone in the chain above.
                        schema.remove("AccountInfo");
                        break;
                    }
                    // Both conversation tables get a direct link to the friend row; it stays null
                    // until step 79 fills it for Conversation.
                    case 20: {
                        RealmObjectSchema serverFriendSchema20 = schema.get("ServerFriend");
                        Objects.requireNonNull(serverFriendSchema20).addField("thumbnailUrl", String.class)
                                .addField("avatarUrl", String.class);
                        RealmObjectSchema conversationSchema20 = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema20)
                                .addRealmObjectField("serverFriend", serverFriendSchema20);
                        RealmObjectSchema callConversationSchema20 = schema.get("CallConversation");
                        Objects.requireNonNull(callConversationSchema20)
                                .addRealmObjectField("serverFriend", serverFriendSchema20);
                        break;
                    }
                    // Adds an empty draft field and renumbers int type 3 to 6. Since typeLabelFor
                    // maps 6 to "Photo" and has no case for 3, those rows end up labeled "Photo"
                    // after step 122 instead of "Text".
                    case 22: {
                        RealmObjectSchema conversationSchema22 = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema22)
                                .addField("draft", String.class);
                        RealmObjectSchema callLogSchema22 = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema22)
                                .transform(callLog -> {
                                    if (callLog.getInt("type") == 3) {
                                        callLog.setInt("type", 6);
                                    }
                                });
                        break;
                    }
                    // Adds group tables: ServerGroup holds a list of ServerMember, and each member
                    // links back to a friend row. Step 72 later replaces the list with a
                    // back-link, and step 169 restores a list.
                    case 23: {
                        RealmObjectSchema callLogSchema23 = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema23)
                                .addField("senderName", String.class);
                        schema.create("ServerGroupOperator")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("updateTime", long.class);
                        schema.create("ServerMember")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addField("uid", String.class)
                                .addField("relationType", int.class)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")));
                        schema.create("ServerGroup")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addField("sortKey", String.class)
                                .addField("relationType", int.class)
                                .addRealmListField("members", Objects.requireNonNull(schema.get("ServerMember")))
                                .addField("updateTime", long.class);
                        break;
                    }
                    case 24:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addField("senderName", String.class);
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .addField("senderName", String.class);
                        break;
                    case 25:
                        Objects.requireNonNull(schema.get("ServerGroup"))
                                .addField("forceUpdateFlag", long.class);
                        break;
                    case 26:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("progress", int.class);
                        break;
                    // Fills the new member sortKey from the member name through
                    // StringUtil.toPinyinNoTone.
                    case 27:
                        Objects.requireNonNull(schema.get("ServerMember"))
                                .addField("sortKey", String.class)
                                .transform(member -> member.setString("sortKey", StringUtil.toPinyinNoTone(member.getString("name"))));
                        break;
                    // Drops the required status and starts serverRelationType as a copy of each
                    // friend's relationType.
                    case 28:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("status")
                                .addField("serverRelationType", int.class)
                                .transform(serverfriend -> serverfriend.setInt("serverRelationType", serverfriend.getInt("relationType")));
                        break;
                    // OutConversation mirrors CallConversation but has no primary key. Step 100
                    // renames its callId, step 125 removes senderName, and step 147 removes the
                    // class.
                    case 29: {
                        RealmObjectSchema outConversationSchema = schema.create("OutConversation")
                                .addField("uri", String.class)
                                .addField("uid", String.class)
                                .addField("name", String.class)
                                .addField("unreadCount", int.class)
                                .addField("callId", String.class)
                                .addField("timestamp", long.class)
                                .addField("incoming", boolean.class)
                                .addField("state", int.class)
                                .addField("type", int.class)
                                .addField("read", boolean.class)
                                .addField("startTime", long.class)
                                .addField("endTime", long.class)
                                .addField("reason", int.class)
                                .addField("content", String.class);
                        RealmObjectSchema serverFriendSchema29 = schema.get("ServerFriend");
                        outConversationSchema
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(serverFriendSchema29))
                                .addField("senderName", String.class);
                        break;
                    }
                    // nickName starts null for existing friends.
                    case 30:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("nickName", String.class);
                        break;
                    // serverName starts as a copy of name; step 46 reads both and step 154 removes
                    // serverName.
                    case 31:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("serverName", String.class)
                                .transform(friend -> friend.setString("serverName", friend.getString("name")));
                        break;
                    case 32:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("processing", boolean.class);
                        break;
                    // Contact rows are keyed by the stored value string, with an optional link to
                    // the friend row.
                    case 33: {
                        RealmObjectSchema serverFriendObjectSchema33 = schema.get("ServerFriend");
                        schema.create("Contact")
                                .addField("value", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("androidContactId", long.class)
                                .addField("type", int.class)
                                .addField("name", String.class)
                                .addField("valueLength", int.class)
                                .addField("nameLength", int.class)
                                .addField("nameSortKey", String.class)
                                .addField("uid", String.class)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(serverFriendObjectSchema33));
                        break;
                    }
                    // Sets isUploaded to false explicitly on every existing contact.
                    case 35:
                        Objects.requireNonNull(schema.get("Contact"))
                                .addField("isUploaded", boolean.class)
                                .transform(contact -> {
                                    contact.set("isUploaded", Boolean.FALSE);
                                });
                        break;
                    // avatarUrl is removed here. Step 65 re-adds it and fills it from
                    // thumbnailUrl.
                    case 36:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("avatarUrl");
                        break;
                    // Deletes friends with relationType 0 whose uid does not match "9999_*". In
                    // Realm's like, "*" matches any run of characters, so "9999_5" is kept and
                    // "12345" is deleted. The group wraps only the negated like, so the
                    // relationType condition still applies to every row.
                    case 45:
                        realm.where("ServerFriend")
                                .equalTo("relationType", 0)
                                .beginGroup()
                                .not().like("uid", "9999_*")
                                .endGroup()
                                .findAll()
                                .deleteAllFromRealm();
                        break;
                    // For friends with relationType 0 only: replaces name with serverName when
                    // both are non-empty and differ. Name "Bob" with serverName "Robert" becomes
                    // "Robert"; an empty name or empty serverName leaves the row as it is.
                    case 46:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .transform(friend -> {
                                    if (friend.getInt("relationType") != 0) return;
                                    String name = friend.getString("name");
                                    String serverName = friend.getString("serverName");
                                    if (!TextUtils.isEmpty(name) && !name.equals(serverName) && !TextUtils.isEmpty(serverName)) {
                                        friend.setString("name", serverName);
                                    }
                                });
                        break;
                    // Keeps only the first number of the comma list built in step 19, then drops
                    // phones. "111,222," gives "111".
                    case 48:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("phone", String.class)
                                .transform(serverfriend -> {
                                    String phones = serverfriend.getString("phones");
                                    if (TextUtils.isEmpty(phones)) return;
                                    // String.split drops trailing empty pieces, so the trailing
                                    // comma adds no element, and a value of "," splits to an empty
                                    // array.
                                    String[] phonearray = phones.split(",");
                                    // Covers that empty-array case, where phonearray[0] would
                                    // otherwise throw.
                                    if (phonearray.length == 0) return;
                                    serverfriend.set("phone", phonearray[0]);
                                })
                                .removeField("phones");
                        break;
                    case 50:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("favorite")
                                .removeField("category")
                                .removeField("label");
                        break;
                    case 51:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("onlineState", int.class)
                                .addField("onlineStateTime", long.class);
                        break;
                    // Keyed by an int type; step 186 removes the class again.
                    case 52: {
                        RealmObjectSchema recommendContactInfoSchema = schema.create("RecommendContactInfo");
                        recommendContactInfoSchema.addField("type", int.class, FieldAttribute.PRIMARY_KEY)
                                .addField("updateTime", long.class);
                        break;
                    }
                    // Rows have no primary key at this point; step 233 later makes uid the key.
                    case 53:
                        schema.create("ServerFriendNewHistory")
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")))
                                .addField("timestamp", long.class);
                        break;
                    case 54: {
                        RealmObjectSchema conversationSchema54 = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema54)
                                .addField("viewed", boolean.class);
                        break;
                    }
                    // Targets friends whose uid is neither "0_1" nor matches "9999_*", and treats
                    // each such uid as a phone number. If another friend has a different uid and a
                    // phone field equal to it, the first friend is a duplicate and is deleted. For
                    // example uid "5551234" is removed when friend "u_9" has phone "5551234".
                    case 56: {
                        RealmResults<DynamicRealmObject> withoutUid = realm.where("ServerFriend")
                                .not().beginGroup().equalTo("uid", "0_1").or().like("uid", "9999_*").endGroup()
                                .findAll();
                        List<String> uids = new ArrayList<>();
                        for (DynamicRealmObject serverFriend : withoutUid) {
                            String phone = serverFriend.getString("uid");
                            // notEqualTo keeps a friend from matching itself when its own phone
                            // equals its uid.
                            DynamicRealmObject withUid = realm.where("ServerFriend").notEqualTo("uid", phone).equalTo("phone", phone).findFirst();
                            if (withUid == null) continue;
                            uids.add(phone);
                        }
                        // Deletion happens in one query after the loop, so the results being
                        // iterated are not changed while the loop runs.
                        if (!uids.isEmpty()) {
                            realm.where("ServerFriend").in("uid", uids.toArray(new String[0])).findAll().deleteAllFromRealm();
                        }
                        break;
                    }
                    // The viewed flag added in step 54 is dropped here.
                    case 58:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .removeField("viewed");
                        break;
                    // Marks every conversation read; step 82 then aligns unread CallLogs with
                    // that, and step 148 removes the field.
                    case 59:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .transform(conversation -> conversation.setBoolean("read", true));
                        break;
                    case 60:
                        Objects.requireNonNull(schema.get("ServerGroup"))
                                .removeField("forceUpdateFlag");
                        break;
                    case 63: {
                        RealmObjectSchema serverFriendSchema63 = schema.get("ServerFriend");
                        Objects.requireNonNull(serverFriendSchema63).addField("lastOnlineTime", long.class);
                        break;
                    }
                    case 65: {
                        RealmObjectSchema serverFriendSchema65 = schema.get("ServerFriend");
                        Objects.requireNonNull(serverFriendSchema65).addField("avatarUrl", String.class)
                                .transform(obj -> obj.setString("avatarUrl", obj.getString("thumbnailUrl")));
                        break;
                    }
                    // Two passes over int type 6 logs. The first deletes every such log whose
                    // content JSON lacks a non-empty thumbnailLocalPath pointing at a file with
                    // length above 0; content that is not valid JSON also leads to deletion. The
                    // second pass rewrites stored thumbnail paths so they start at the current
                    // files directory.
                    case 66: {
                        RealmResults<DynamicRealmObject> callLogsWithoutLocalThumbnails = realm.where("CallLog").equalTo("type", 6).findAll();
                        List<Integer> logIds = new ArrayList<>();
                        for (DynamicRealmObject callLog : callLogsWithoutLocalThumbnails) {
                            try {
                                String content = callLog.getString("content");
                                JSONObject contentObject = new JSONObject(content);
                                String localPath = contentObject.optString("thumbnailLocalPath");
                                // File.length returns 0 for a missing file, so a dangling path is
                                // treated like no path.
                                if (!TextUtils.isEmpty(localPath) && new File(localPath).length() > 0) continue;
                            } catch (JSONException ignored) {
                            }
                            logIds.add(callLog.getInt("logId"));
                        }
                        if (!logIds.isEmpty()) {
                            realm.where("CallLog").in("logId", logIds.toArray(new Integer[0])).findAll().deleteAllFromRealm();
                        }
                        // Taken from JTApp.context at migration time, so the second pass anchors
                        // paths to this install's files directory.
                        String rootPath = JTApp.context.getFilesDir().getAbsolutePath();
                        if (!TextUtils.isEmpty(rootPath)) {
                            Objects.requireNonNull(schema.get("CallLog")).transform(callLog -> {
                                if (callLog.getInt("type") != 6) return;
                                try {
                                    JSONObject callLogContentObject = new JSONObject(callLog.getString("content"));
                                    String thumbnailLocalPath = callLogContentObject.optString("thumbnailLocalPath");
                                    // Re-anchor the thumbnail path at the current files directory
                                    if (thumbnailLocalPath.startsWith(rootPath)) return;
                                    // Keeps the part from rootPath onward. With rootPath
                                    // "/data/user/0/app/files", the stored
                                    // "/x/data/user/0/app/files/t.jpg" becomes
                                    // "/data/user/0/app/files/t.jpg". A path that does not contain
                                    // rootPath, and any parse error, leaves the row as it is.
                                    int index = thumbnailLocalPath.indexOf(rootPath);
                                    if (index == -1) return;
                                    thumbnailLocalPath = thumbnailLocalPath.substring(index);
                                    callLogContentObject.put("thumbnailLocalPath", thumbnailLocalPath);
                                    callLog.setString("content", callLogContentObject.toString());
                                } catch (Exception ignored) {
                                }
                            });
                        }
                        break;
                    }
                    // relationType 0 becomes 15. Step 87 repeats this and also covers
                    // serverRelationType.
                    case 70:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .transform(friend -> {
                                    if (friend.getInt("relationType") == 0) {
                                        friend.setInt("relationType", 15);
                                    }
                                });
                        break;
                    case 71:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("tag", String.class);
                        break;
                    // Turns group membership into a back-link: each member listed in a group gets
                    // serverGroup set to that group, and members in no list are deleted. A member
                    // listed in two groups keeps the last group iterated. The list field is
                    // removed after the links are set, because the loop reads it.
                    case 72: {
                        RealmObjectSchema serverMemberSchemma = schema.get("ServerMember");
                        Objects.requireNonNull(serverMemberSchemma)
                                .addRealmObjectField("serverGroup", Objects.requireNonNull(schema.get("ServerGroup")));
                        for (DynamicRealmObject group : realm.where("ServerGroup").findAll()) {
                            for (DynamicRealmObject member : group.getList("members")) {
                                member.setObject("serverGroup", group);
                            }
                        }
                        // isNull on the new link finds exactly the members no group listed, since
                        // the field starts null for all.
                        realm.where("ServerMember").isNull("serverGroup").findAll().deleteAllFromRealm();
                        Objects.requireNonNull(schema.get("ServerGroup")).removeField("members");
                        break;
                    }
                    case 73:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("version", long.class);
                        break;
                    case 74:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .transform(Migration::fillMissingAvatarUrls);
                        break;
                    case 75: {
                        RealmObjectSchema conversationSchema75 = schema.get("Conversation");
                        Objects.requireNonNull(conversationSchema75)
                                .addField("senderUid", String.class);
                        break;
                    }
                    // Changes version from long to String by removing and re-adding the field, so
                    // existing values are dropped and each row starts with null.
                    case 77:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("version")
                                .addField("version", String.class);
                        break;
                    // Adds mute and sticky settings to friends, groups and conversations, plus a
                    // group link on Conversation that step 79 fills.
                    case 78:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("mute", int.class)
                                .addField("serverMute", int.class)
                                .addField("sticky", int.class)
                                .addField("serverSticky", int.class);
                        Objects.requireNonNull(schema.get("ServerGroup"))
                                .addField("tag", String.class)
                                .addField("mute", int.class)
                                .addField("sticky", int.class);
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addField("mute", int.class)
                                .addField("sticky", int.class)
                                .addRealmObjectField("serverGroup", Objects.requireNonNull(schema.get("ServerGroup")));
                        break;
                    // Links each conversation to its peer. A uid that
                    // MtcUserUtils.isReservedDashId accepts is looked up as a ServerGroup id; any
                    // other uid is looked up as a ServerFriend uid. With no match, findFirst
                    // returns null and the link is set to null.
                    case 79:
                        for (DynamicRealmObject conversation : realm.where("Conversation").findAll()) {
                            String uid = conversation.getString("uid");
                            if (MtcUserUtils.isReservedDashId(uid)) {
                                DynamicRealmObject group = realm.where("ServerGroup").equalTo("id", uid).findFirst();
                                conversation.setObject("serverGroup", group);
                            } else {
                                DynamicRealmObject friend = realm.where("ServerFriend").equalTo("uid", uid).findFirst();
                                conversation.setObject("serverFriend", friend);
                            }
                        }
                        break;
                    case 80:
                        schema.create("MessageChat")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("background", String.class);
                        break;
                    case 81:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("pid", String.class);
                        break;
                    // Conversations already marked read but still counting unread messages have
                    // their unread CallLogs (matched by uid) set to read. The conversations'
                    // unreadCount values are not changed.
                    case 82: {
                        RealmResults<DynamicRealmObject> readConversations = realm.where("Conversation").equalTo("read", Boolean.TRUE).greaterThan("unreadCount", 0).findAll();
                        List<String> readConversationUids = new ArrayList<>();
                        for (DynamicRealmObject readConversation : readConversations) {
                            readConversationUids.add(readConversation.getString("uid"));
                        }
                        if (!readConversationUids.isEmpty()) {
                            RealmResults<DynamicRealmObject> unreadCallLogs = realm.where("CallLog").equalTo("read", Boolean.FALSE).in("uid", readConversationUids.toArray(new String[0])).findAll();
                            for (DynamicRealmObject unreadCallLog : unreadCallLogs) {
                                unreadCallLog.setBoolean("read", true);
                            }
                        }
                        break;
                    }
                    // For each outgoing conversation in state 104, looks for a CallLog with the
                    // same uid and timestamp in state 105. If one exists, the conversation takes
                    // state 105 so it matches that log.
                    case 83: {
                        RealmResults<DynamicRealmObject> sendingConversations = realm.where("Conversation").equalTo("incoming", Boolean.FALSE).equalTo("state", 104).findAll();
                        for (DynamicRealmObject sendingConversation : sendingConversations) {
                            DynamicRealmObject sendingCallLog = realm.where("CallLog").equalTo("uid", sendingConversation.getString("uid")).equalTo("timestamp", sendingConversation.getLong("timestamp")).equalTo("state", 105).findFirst();
                            if (sendingCallLog == null) continue;
                            sendingConversation.setInt("state", 105);
                        }
                        break;
                    }
                    // Converts the string messageId to an int msgId before dropping it. "42" gives
                    // 42. A non-numeric value such as "abc", or null (parseInt throws
                    // NumberFormatException for it), gives -1.
                    case 85:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("msgId", int.class)
                                .transform(obj -> {
                                    try {
                                        obj.setInt("msgId", Integer.parseInt(obj.getString("messageId")));
                                    } catch (Exception e) {
                                        obj.setInt("msgId", -1);
                                    }
                                })
                                .removeField("messageId");
                        break;
                    case 86:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("premiumDate", long.class)
                                .addField("plusDate", long.class);
                        break;
                    // Applies migrateRelationTypes to each friend, covering both relation fields.
                    case 87:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .transform(Migration::migrateRelationTypes);
                        break;
                    // Applies remapCallLogState, which reads each row's original state once.
                    case 88:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::remapCallLogState);
                        break;
                    case 89:
                        schema.create("RecentEmoji")
                                .addField("emoji", String.class)
                                .addField("timestamp", long.class);
                        break;
                    case 90:
                        Objects.requireNonNull(schema.get("RecentEmoji"))
                                .addField("clickCount", long.class)
                                .transform(recentEmoji -> recentEmoji.setLong("clickCount", 1L));
                        break;
                    // Runs while type is still an int and startTime still exists; step 122 turns
                    // type into a string and step 184 removes startTime.
                    case 91:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::fixCallState);
                        break;
                    // Gives each history row a uid and a link to its conversation through
                    // linkHistoryConversation; step 94 then deletes rows that remain unusable.
                    case 92: {
                        RealmObjectSchema historySchema = schema.get("ServerFriendNewHistory");
                        Objects.requireNonNull(historySchema)
                                .addField("uid", String.class)
                                .addRealmObjectField("conversation", Objects.requireNonNull(schema.get("Conversation")))
                                .transform(Migration::linkHistoryConversation);
                        break;
                    }
                    // isEmpty is true for both null and "", so the only real change is null
                    // becoming an empty string.
                    case 93:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(callLog -> {
                                    if (!TextUtils.isEmpty(callLog.getString("content"))) return;
                                    callLog.setString("content", "");
                                });
                        break;
                    // Deletes history rows with an empty uid or no linked friend. Both conditions
                    // are joined by or, so either one is enough.
                    case 94:
                        realm.where("ServerFriendNewHistory")
                                .isEmpty("uid")
                                .or()
                                .isNull("serverFriend")
                                .findAll()
                                .deleteAllFromRealm();
                        break;
                    // clearInvalidPhone blanks phone values that contain no phone-like text.
                    case 95:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .transform(Migration::clearInvalidPhone);
                        break;
                    case 96:
                        schema.create("ThirdPartServerFriend")
                                .addField("uri", String.class, FieldAttribute.PRIMARY_KEY)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")));
                        break;
                    case 97:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("userData", String.class);
                        break;
                    case 98:
                        Objects.requireNonNull(schema.get("RecollectionItem"))
                                .addField("fileSelfKey", String.class);
                        break;
                    // Renames callId to serverCallId in all four tables that still carry it.
                    case 100:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .renameField("callId", "serverCallId");
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .renameField("callId", "serverCallId");
                        Objects.requireNonNull(schema.get("OutConversation"))
                                .renameField("callId", "serverCallId");
                        Objects.requireNonNull(schema.get("Conversation"))
                                .renameField("callId", "serverCallId");
                        break;
                    // convertLocalPathsToUri rewrites plain file paths in each log's content JSON
                    // as file URIs.
                    case 101:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::convertLocalPathsToUri);
                        break;
                    // Family tables keyed by orgId and person id, with links to friend and family
                    // rows; step 206 removes both.
                    case 102: {
                        RealmObjectSchema serverFamilySchema = schema.create("ServerFamily")
                                .addField("orgId", int.class, FieldAttribute.PRIMARY_KEY)
                                .addField("orgName", String.class)
                                .addField("orgClass", String.class)
                                .addField("maxMemberNum", int.class)
                                .addField("expireTime", long.class)
                                .addField("isActive", boolean.class);
                        schema.create("ServerPeople")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("uid", String.class)
                                .addField("memberStatus", int.class)
                                .addField("memberName", String.class)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")))
                                .addRealmObjectField("serverFamily", serverFamilySchema);
                        break;
                    }
                    case 103:
                        Objects.requireNonNull(schema.get("ServerPeople"))
                                .addField("joinTime", long.class);
                        break;
                    case 104:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("familyDate", long.class);
                        break;
                    // Incoming logs with int type 0 or 1 (labeled "AudioCall" and "VideoCall" by
                    // typeLabelFor) and a null uid get an empty uid.
                    case 105: {
                        RealmResults<DynamicRealmObject> coNoCallLogsWithoutUid = realm.where("CallLog")
                                .isNull("uid")
                                .equalTo("incoming", Boolean.TRUE)
                                .in("type", new Integer[]{1, 0})
                                .findAll();
                        for (DynamicRealmObject callLogWithoutUid : coNoCallLogsWithoutUid) {
                            callLogWithoutUid.setString("uid", "");
                        }
                        break;
                    }
                    // Deletes chat backgrounds that are null, empty or one of the two default
                    // theme names, so only custom backgrounds keep a row.
                    case 106:
                        realm.where("MessageChat")
                                .isNull("background")
                                .or()
                                .isEmpty("background")
                                .or()
                                .equalTo("background", "theme_background_default")
                                .or()
                                .equalTo("background", "theme_background_default_dark")
                                .findAll()
                                .deleteAllFromRealm();
                        break;
                    case 107:
                        schema.create("ConfScheduledLog")
                                .addField("uuid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("confNumber", String.class)
                                .addField("title", String.class)
                                .addField("chairmanUid", String.class)
                                .addField("chairmanName", String.class)
                                .addField("startTime", long.class)
                                .addField("duration", int.class)
                                .addField("expirationTime", long.class)
                                .addField("state", int.class);
                        break;
                    case 109:
                        schema.create("RecentDoodleSticker")
                                .addField("emoji", String.class)
                                .addField("category", String.class)
                                .addField("stickerName", String.class)
                                .addField("stickerResId", int.class)
                                .addField("timestamp", long.class);
                        break;
                    // For int type 2 rows only, a null content becomes "" in both CallLog and
                    // Conversation.
                    case 110:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(callLog -> {
                                    if (callLog.getInt("type") == 2 && callLog.isNull("content")) {
                                        callLog.setString("content", "");
                                    }
                                });
                        Objects.requireNonNull(schema.get("Conversation"))
                                .transform(conversation -> {
                                    if (conversation.getInt("type") == 2 && conversation.isNull("content")) {
                                        conversation.setString("content", "");
                                    }
                                });
                        break;
                    case 111:
                        Objects.requireNonNull(schema.get("RecentEmoji"))
                                .removeField("clickCount");
                        break;
                    case 112:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("educationDate", long.class);
                        break;
                    // The media table uses an int id key here; step 223 moves it to a long key.
                    case 113:
                        schema.create("MediaFile")
                                .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                                .addField("mediaType", int.class)
                                .addField("mimeType", String.class)
                                .addField("data", String.class)
                                .addField("displayName", String.class)
                                .addField("size", long.class)
                                .addField("dateAdded", long.class)
                                .addField("dateModified", long.class)
                                .addField("width", int.class)
                                .addField("height", int.class)
                                .addField("orientation", int.class)
                                .addField("duration", long.class)
                                .addField("selectedIndex", int.class)
                                .addField("editUri", String.class);
                        break;
                    case 115:
                        Objects.requireNonNull(schema.get("RecentDoodleSticker"))
                                .removeField("stickerResId");
                        break;
                    case 116:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("suspect", String.class);
                        break;
                    // Steps 117, 119 and 120 renumber int type 2 rows whose userData infoType is
                    // Gif, Sticker or ConfSchedule to 22, 32 and 29. They run before step 122, so
                    // typeLabelFor labels those rows "Gif", "Sticker" and "ConfSchedule" instead
                    // of "Text".
                    case 117:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::convertInfoToGif);
                        break;
                    case 119:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::convertInfoToSticker);
                        break;
                    case 120:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::convertInfoToConfSchedule);
                        break;
                    case 121:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(callLog -> {
                                    if (callLog.getInt("state") == 110) {
                                        callLog.setInt("state", 109);
                                    }
                                });
                        Objects.requireNonNull(schema.get("Conversation"))
                                .transform(conversation -> {
                                    if (conversation.getInt("state") == 110) {
                                        conversation.setInt("state", 109);
                                    }
                                });
                        break;
                    // A column cannot change type in place, so each of the four tables renames the
                    // int type to tempType, adds a String type, fills it through typeLabel, and
                    // then drops tempType. Int 31 becomes "Doodle". From here on, later steps
                    // compare types as strings.
                    case 122:
                        // Turns the numeric type into its string label
                        Objects.requireNonNull(schema.get("CallLog"))
                                .renameField("type", "tempType")
                                .addField("type", String.class)
                                .transform(callLog -> callLog.setString("type", RealmHelper.typeLabel(callLog.getInt("tempType"))))
                                .removeField("tempType");
                        Objects.requireNonNull(schema.get("Conversation"))
                                .renameField("type", "tempType")
                                .addField("type", String.class)
                                .transform(conversation -> conversation.setString("type", RealmHelper.typeLabel(conversation.getInt("tempType"))))
                                .removeField("tempType");
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .renameField("type", "tempType")
                                .addField("type", String.class)
                                .transform(callConversation -> callConversation.setString("type", RealmHelper.typeLabel(callConversation.getInt("tempType"))))
                                .removeField("tempType");
                        Objects.requireNonNull(schema.get("OutConversation"))
                                .renameField("type", "tempType")
                                .addField("type", String.class)
                                .transform(outConversation -> outConversation.setString("type", RealmHelper.typeLabel(outConversation.getInt("tempType"))))
                                .removeField("tempType");
                        break;
                    case 123:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("banEndTime", long.class);
                        break;
                    case 124:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("pid");
                        break;
                    case 125:
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .removeField("senderName");
                        Objects.requireNonNull(schema.get("OutConversation"))
                                .removeField("senderName");
                        break;
                    // Turns the Date fields into epoch milliseconds: a Date at 1000 ms becomes
                    // 1000. The index is taken off the old date column before it is renamed and
                    // removed, and the new long date is added without an index.
                    case 126:
                        Objects.requireNonNull(schema.get("RecollectionItem"))
                                .removeIndex("date")
                                .renameField("date", "tempDate")
                                .addField("date", long.class)
                                .transform(recollectionItem -> recollectionItem.setLong("date", recollectionItem.getDate("tempDate").getTime()))
                                .removeField("tempDate");
                        Objects.requireNonNull(schema.get("RecollectionGroup"))
                                .renameField("latestDate", "tempLatestDate")
                                .addField("latestDate", long.class)
                                .transform(recollectionGroup -> recollectionGroup.setLong("latestDate", recollectionGroup.getDate("tempLatestDate").getTime()))
                                .removeField("tempLatestDate");
                        break;
                    case 127:
                        Objects.requireNonNull(schema.get("ServerGroup"))
                                .addField("permission", int.class);
                        break;
                    case 128:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::flattenGroupShareUserData);
                        break;
                    case 129:
                        Objects.requireNonNull(schema.get("Contact"))
                                .removeField("valueLength")
                                .removeField("nameLength")
                                .removeField("type");
                        break;
                    case 130:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::fillGroupShareContent);
                        break;
                    case 131:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::fillGroupShareSender);
                        break;
                    case 132:
                        schema.remove("ServerGroupOperator");
                        break;
                    // The transforms run one after another over all rows. setReadStateFromRead
                    // must see state 99 before the next transform changes 99 to 101, or no row
                    // would get readState 1. The read flag is removed last, because the first
                    // transform reads it.
                    case 133:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("readState", int.class)
                                .transform(Migration::setReadStateFromRead)
                                .transform(callLog -> {
                                    if (callLog.getInt("state") == 99) {
                                        callLog.setInt("state", 101);
                                    }
                                })
                                .removeField("read");
                        break;
                    case 134:
                        Objects.requireNonNull(schema.get("MediaFile"))
                                .addField("bucketId", int.class)
                                .addField("bucketDisplayName", String.class);
                        break;
                    case 135:
                        Objects.requireNonNull(schema.get("MediaFile"))
                                .addField("selectedIndexForPreview", int.class);
                        break;
                    // Marks media as parsed when orientation is not -1: orientation 90 gives true,
                    // and -1 keeps the default false.
                    case 136:
                        Objects.requireNonNull(schema.get("MediaFile"))
                                .addField("parsed", boolean.class)
                                .transform(mediaFile -> {
                                    if (mediaFile.getInt("orientation") != -1) {
                                        mediaFile.setBoolean("parsed", true);
                                    }
                                });
                        break;
                    // countAtMessages fills both new counters from unread CallLogs of the
                    // conversation's uid.
                    case 138:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addField("atSelfCount", int.class)
                                .addField("atAllCount", int.class)
                                .transform(Migration::countAtMessages);
                        break;
                    case 139:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::removeDoodleJson);
                        break;
                    // The location conversion applies only when StoreChannel.isKidsMode is true;
                    // in other builds the version is passed with no data change.
                    case 140:
                        if (StoreChannel.isKidsMode()) {
                            Objects.requireNonNull(schema.get("CallLog"))
                                    .transform(Migration::convertLocationToText);
                        }
                        break;
                    case 141:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("packageName", String.class);
                        break;
                    case 142:
                        schema.remove("ServerFriendInfo");
                        break;
                    case 143:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("relationship", String.class);
                        break;
                    // Applies only on Oreo or later when DeviceChecker reports a tablet, emulator,
                    // rooted device or debug build. It finds one already-read log in conversation
                    // "0_1" with msgId 2147483643 and makes it unread again with the current time.
                    // The matching conversation's read flag, unread count and last-message fields
                    // are updated to match. The Conversation read field still exists at this
                    // version; step 148 removes it.
                    case 144:
                        if (SdkVersion.isAtLeastOreo() && ((DeviceChecker.isTablet() || DeviceChecker.isEmulator() || DeviceChecker.isRooted()) || DeviceChecker.isDebugBuild())) {
                            // greaterThanOrEqualTo("readState", 2) selects the log only if it was
                            // read, so a repeat run on an unread copy finds nothing.
                            DynamicRealmObject notification = realm.where("CallLog").equalTo("uid", "0_1").equalTo("msgId", 2147483643).greaterThanOrEqualTo("readState", 2).findFirst();
                            if (notification != null) {
                                long now = System.currentTimeMillis();
                                notification.setInt("readState", 0);
                                notification.setLong("timestamp", now);
                                DynamicRealmObject conversation = notification.getDynamicRealm().where("Conversation").equalTo("uid", notification.getString("uid")).findFirst();
                                if (conversation != null) {
                                    conversation.setBoolean("read", false);
                                    conversation.setInt("unreadCount", conversation.getInt("unreadCount") + 1);
                                    conversation.setString("serverCallId", notification.getString("serverCallId"));
                                    conversation.setLong("timestamp", now);
                                    conversation.setBoolean("incoming", notification.getBoolean("incoming"));
                                    conversation.setInt("state", notification.getInt("state"));
                                    conversation.setString("type", notification.getString("type"));
                                    conversation.setLong("startTime", notification.getLong("startTime"));
                                    conversation.setLong("endTime", notification.getLong("endTime"));
                                    conversation.setInt("reason", notification.getInt("reason"));
                                    conversation.setString("content", notification.getString("content"));
                                    conversation.setString("senderUid", notification.getString("senderUid"));
                                    conversation.setString("senderName", notification.getString("senderName"));
                                }
                            }
                        }
                        break;
                    case 145:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("outPhone", String.class);
                        break;
                    case 146:
                        Objects.requireNonNull(schema.get("ConfScheduledLog"))
                                .addField("password", String.class)
                                .addField("chairmanVideoOpen", boolean.class)
                                .addField("allowJoinBeforeChairman", boolean.class)
                                .addField("connectedTime", long.class)
                                .addField("type", int.class);
                        break;
                    // Removes OutConversation entirely, along with any rows it held.
                    case 147:
                        schema.remove("OutConversation");
                        break;
                    // Each history row's new read flag becomes true when its linked conversation
                    // has no unread messages. Rows without a conversation keep false. This must
                    // run before Conversation.read is removed below, although the value comes from
                    // unreadCount, not read.
                    case 148:
                        Objects.requireNonNull(schema.get("ServerFriendNewHistory"))
                                .addField("read", boolean.class)
                                .transform(history -> {
                                    DynamicRealmObject conversation = history.getObject("conversation");
                                    if (conversation != null) {
                                        history.set("read", conversation.getInt("unreadCount") == 0);
                                    }
                                });
                        Objects.requireNonNull(schema.get("Conversation"))
                                .removeField("read");
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .removeField("read");
                        break;
                    case 149:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addRealmObjectField("callConversation", Objects.requireNonNull(schema.get("CallConversation")));
                        break;
                    case 150:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addField("index", int.class);
                        break;
                    case 151:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("serverMute");
                        break;
                    case 152:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("onlineStateTime");
                        break;
                    case 153:
                        Objects.requireNonNull(schema.get("ConfScheduledLog"))
                                .addField("lastJoinTime", long.class);
                        break;
                    // Adds double timestamps and removes serverSticky and serverName; nothing
                    // copies the removed values forward.
                    case 154:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("timestamp", double.class)
                                .addField("serverTimestamp", double.class)
                                .removeField("serverSticky")
                                .removeField("serverName");
                        break;
                    case 155:
                        Objects.requireNonNull(schema.get("Contact"))
                                .addField("registered", boolean.class)
                                .transform(Migration::updateContactRegistered);
                        break;
                    // The boolean read becomes viewed, and a fresh read field starts false. uid
                    // and the conversation link set in step 92 are removed. Step 157 then drops
                    // viewed, so the values computed in step 148 are not kept past that step.
                    case 156:
                        Objects.requireNonNull(schema.get("ServerFriendNewHistory"))
                                .renameField("read", "viewed")
                                .addField("read", boolean.class)
                                .addField("content", String.class)
                                .removeField("uid")
                                .removeField("conversation");
                        break;
                    case 157:
                        Objects.requireNonNull(schema.get("ServerFriendNewHistory"))
                                .removeField("viewed");
                        break;
                    case 158:
                        Objects.requireNonNull(schema.get("ServerFriendNewHistory"))
                                .addField("expired", boolean.class);
                        break;
                    // The message is read from resources at migration time, so stored rows carry
                    // text in the device language of that moment.
                    case 159:
                        Objects.requireNonNull(schema.get("ServerFriendNewHistory"))
                                .addField("message", String.class)
                                .transform(history -> history.setString("message", JTApp.context.getString(StringIds.friendRequestMessage)));
                        break;
                    case 161:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("parentPhone", String.class);
                        break;
                    // Marks a contact invited when its linked friend has relationType 13, the
                    // value step 19 gave to friends it migrated; step 225 removes the field.
                    case 162:
                        Objects.requireNonNull(schema.get("Contact"))
                                .addField("invited", boolean.class)
                                .transform(contact -> {
                                    DynamicRealmObject serverFriend = contact.getObject("serverFriend");
                                    if (serverFriend != null && serverFriend.getInt("relationType") == 13) {
                                        contact.setBoolean("invited", true);
                                    }
                                });
                        break;
                    case 165:
                        Objects.requireNonNull(schema.get("Contact"))
                                .transform(contact -> {
                                    if (contact.getString("uid") == null) {
                                        contact.setString("uid", "");
                                    }
                                });
                        break;
                    // Adds readState and inConf, drops expirationTime, then lets
                    // migrateConfReadState derive readState from the old state codes.
                    case 166:
                        Objects.requireNonNull(schema.get("ConfScheduledLog"))
                                .addField("readState", boolean.class)
                                .addField("inConf", boolean.class)
                                .removeField("expirationTime")
                                .transform(Migration::migrateConfReadState);
                        break;
                    case 167:
                        Objects.requireNonNull(schema.get("ConfScheduledLog"))
                                .addField("calendarEventId", long.class);
                        break;
                    // Removes the progress fields and folds CallLog and Conversation state 105
                    // into 104.
                    case 168:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .removeField("progress")
                                .removeField("processing")
                                .transform(callLog -> {
                                    if (callLog.getInt("state") == 105) {
                                        callLog.setInt("state", 104);
                                    }
                                });
                        Objects.requireNonNull(schema.get("Conversation"))
                                .transform(conversation -> {
                                    if (conversation.getInt("state") == 105) {
                                        conversation.setInt("state", 104);
                                    }
                                });
                        break;
                    // Reverses step 72: members lose their serverGroup link, and groups get a
                    // serverMembers list that linkServerMembers rebuilds from member id prefixes.
                    case 169: {
                        RealmObjectSchema serverMemberSchema = schema.get("ServerMember");
                        Objects.requireNonNull(serverMemberSchema)
                                .removeField("serverGroup");
                        Objects.requireNonNull(schema.get("ServerGroup"))
                                .addRealmListField("serverMembers", serverMemberSchema)
                                .transform(Migration::linkServerMembers);
                        break;
                    }
                    case 172:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("loginCountry", String.class);
                        break;
                    // Creates the moment tables. Files and likes hang off Moment as lists, and
                    // likes and logs link to friend rows. The friend schema is checked once and
                    // reused for every link.
                    case 173: {
                        RealmObjectSchema serverFriendSchema173 = schema.get("ServerFriend");
                        Objects.requireNonNull(serverFriendSchema173);
                        RealmObjectSchema momentFileSchema = schema.create("MomentFile")
                                .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                                .addField("url", String.class)
                                .addField("width", int.class)
                                .addField("height", int.class);
                        RealmObjectSchema momentLikeSchema = schema.create("MomentLike")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addRealmObjectField("serverFriend", serverFriendSchema173);
                        schema.create("Moment")
                                .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                                .addField("momentId", String.class)
                                .addField("uid", String.class)
                                .addField("name", String.class)
                                .addRealmObjectField("serverFriend", serverFriendSchema173)
                                .addField("createTime", long.class)
                                .addField("updateTime", long.class)
                                .addField("description", String.class)
                                .addField("type", String.class)
                                .addField("status", int.class)
                                .addRealmListField("fileList", momentFileSchema)
                                .addRealmListField("likeList", momentLikeSchema)
                                .addField("isLiked", boolean.class);
                        schema.create("MomentLog")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("type", String.class)
                                .addField("uid", String.class)
                                .addField("name", String.class)
                                .addRealmObjectField("serverFriend", serverFriendSchema173)
                                .addField("momentId", String.class)
                                .addField("updateTime", long.class)
                                .addField("read", boolean.class)
                                .addRealmObjectField("momentFile", momentFileSchema);
                        break;
                    }
                    case 174:
                        Objects.requireNonNull(schema.get("MomentFile"))
                                .addField("data", String.class);
                        break;
                    case 175:
                        Objects.requireNonNull(schema.get("MomentLog"))
                                .addRealmObjectField("moment", Objects.requireNonNull(schema.get("Moment")));
                        break;
                    case 176:
                        Objects.requireNonNull(schema.get("MomentLog"))
                                .addField("momentType", String.class);
                        break;
                    case 177:
                        Objects.requireNonNull(schema.get("Moment"))
                                .addField("userStatus", int.class);
                        break;
                    case 178:
                        Objects.requireNonNull(schema.get("MomentFile"))
                                .addField("mediaFileId", int.class);
                        break;
                    case 179:
                        Objects.requireNonNull(schema.get("Moment"))
                                .renameField("updateTime", "serverUpdateTime")
                                .addField("serverCreateTime", long.class)
                                .transform(moment -> moment.setLong("serverCreateTime", moment.getLong("createTime")));
                        break;
                    case 180:
                        Objects.requireNonNull(schema.get("MomentFile"))
                                .renameField("data", "uri");
                        break;
                    // Replaces the long id key with a random UUID string: the old key is removed,
                    // a new field gets a distinct UUID per row, and only then is momentUuid made
                    // the primary key, so each row holds a unique value when the key is added.
                    case 181:
                        Objects.requireNonNull(schema.get("Moment"))
                                .removePrimaryKey()
                                .removeField("id")
                                .addField("momentUuid", String.class)
                                .transform(moment -> moment.setString("momentUuid", UUID.randomUUID().toString()))
                                .addPrimaryKey("momentUuid");
                        break;
                    case 182:
                        Objects.requireNonNull(schema.get("MomentLog"))
                                .addField("description", String.class);
                        break;
                    case 183:
                        Objects.requireNonNull(schema.get("MomentFile"))
                                .removeField("mediaFileId")
                                .addField("mimeType", String.class)
                                .addField("size", long.class)
                                .addField("duration", long.class);
                        Objects.requireNonNull(schema.get("Moment"))
                                .transform(Migration::fillMomentFileMimeType);
                        break;
                    // Replaces start and end times with a duration on CallLog, CallConversation
                    // and Conversation. Only AudioCall, VideoCall and MinCall rows get endTime
                    // minus startTime: start 1000 and end 61000 give 60000. Other types keep 0.
                    // Both time fields are dropped after the transform reads them.
                    case 184:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("duration", long.class)
                                .transform(callLog -> {
                                    String type = callLog.getString("type");
                                    if (!"AudioCall".equals(type) && !"VideoCall".equals(type) && !"MinCall".equals(type)) return;
                                    long startTime = callLog.getLong("startTime");
                                    callLog.setLong("duration", callLog.getLong("endTime") - startTime);
                                })
                                .removeField("startTime")
                                .removeField("endTime");
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .addField("duration", long.class)
                                .transform(callConversation -> {
                                    String type = callConversation.getString("type");
                                    if (!"AudioCall".equals(type) && !"VideoCall".equals(type) && !"MinCall".equals(type)) return;
                                    long startTime = callConversation.getLong("startTime");
                                    callConversation.setLong("duration", callConversation.getLong("endTime") - startTime);
                                })
                                .removeField("startTime")
                                .removeField("endTime");
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addField("duration", long.class)
                                .transform(conversation -> {
                                    String type = conversation.getString("type");
                                    if (!"AudioCall".equals(type) && !"VideoCall".equals(type) && !"MinCall".equals(type)) return;
                                    long startTime = conversation.getLong("startTime");
                                    conversation.setLong("duration", conversation.getLong("endTime") - startTime);
                                })
                                .removeField("startTime")
                                .removeField("endTime");
                        break;
                    // New table for outgoing call entries, with no primary key and with the
                    // duration shape from step 184.
                    case 185:
                        schema.create("OutCallConversation")
                                .addField("uid", String.class)
                                .addField("name", String.class)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")))
                                .addField("timestamp", long.class)
                                .addField("state", int.class)
                                .addField("reason", int.class)
                                .addField("duration", long.class);
                        break;
                    case 186:
                        schema.remove("RecommendContactInfo");
                        break;
                    // Adds smsPhone to CallLog and an OutSMSConversation table; step 188 renames
                    // smsPhone to outPhone.
                    case 187:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("smsPhone", String.class);
                        schema.create("OutSMSConversation")
                                .addField("uid", String.class)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")))
                                .addField("content", String.class)
                                .addField("phone", String.class)
                                .addField("timestamp", long.class)
                                .addField("unreadCount", int.class);
                        break;
                    case 188:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .renameField("smsPhone", "outPhone");
                        break;
                    case 189:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("birthday", long.class)
                                .addField("gender", String.class);
                        break;
                    // Gives each existing moment a sequential id starting at 100, in transform
                    // order: the first row gets 100 and the second 101. The AtomicLong starts at
                    // 99 and lets the lambda keep a counter across rows. showMoment is set true,
                    // while longitude and latitude stay null as boxed Doubles.
                    case 190: {
                        AtomicLong tempId = new AtomicLong(99L);
                        RealmObjectSchema momentSchema = schema.get("Moment");
                        Objects.requireNonNull(momentSchema)
                                .addField("id", long.class)
                                .addField("longitude", Double.class)
                                .addField("latitude", Double.class)
                                .addField("showMoment", boolean.class)
                                .addField("showSquare", boolean.class)
                                .transform(moment -> {
                                    moment.setLong("id", tempId.incrementAndGet());
                                    moment.setBoolean("showMoment", true);
                                });
                        break;
                    }
                    case 192:
                        Objects.requireNonNull(schema.get("Moment"))
                                .addField("momentSource", String.class)
                                .transform(moment -> moment.setString("momentSource", "moment"));
                        break;
                    case 193:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::convertCompressedPathToUri);
                        break;
                    case 194: {
                        RealmObjectSchema callLogSchema = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema)
                                .addRealmObjectField("reply", callLogSchema)
                                .addField("replyImdnId", String.class)
                                .addField("replyOriginalImdnId", String.class)
                                .addField("replyCount", long.class)
                                .transform(Migration::remapReplyState);
                        break;
                    }
                    // Wraps reply links: a new CallLogWrapper keyed by logId points at a CallLog,
                    // and CallLog gets replyCallLog pointing at the wrapper. The old reply field
                    // is removed without being copied, so existing reply links do not carry over.
                    case 195: {
                        RealmObjectSchema callLogSchema = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema);
                        RealmObjectSchema callLogWrapperSchema = schema.create("CallLogWrapper")
                                .addField("logId", int.class, FieldAttribute.PRIMARY_KEY)
                                .addRealmObjectField("callLog", callLogSchema);
                        callLogSchema
                                .addRealmObjectField("replyCallLog", callLogWrapperSchema)
                                .removeField("reply");
                        break;
                    }
                    // Removes the per-message copies from Conversation and adds a callLog link
                    // that linkLatestCallLog fills. This is the link refreshLatestCallLog
                    // maintains in later steps.
                    case 196:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .removeField("serverCallId")
                                .removeField("incoming")
                                .removeField("state")
                                .removeField("duration")
                                .removeField("reason")
                                .removeField("senderUid")
                                .removeField("senderName")
                                .addRealmObjectField("callLog", Objects.requireNonNull(schema.get("CallLog")))
                                .transform(Migration::linkLatestCallLog);
                        break;
                    case 197:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::removeAtBeginIndex);
                        break;
                    // Recall rows get state 108 here, and step 200 then moves 108 to 112, so a
                    // Recall row ends at 112.
                    case 198:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(callLog -> {
                                    if ("Recall".equals(callLog.getString("type"))) {
                                        callLog.setInt("state", 108);
                                    }
                                });
                        break;
                    case 199: {
                        RealmObjectSchema callLogSchema = schema.get("CallLog");
                        Objects.requireNonNull(callLogSchema)
                                .addRealmListField("reactCallLogList", callLogSchema);
                        break;
                    }
                    // shiftCallLogState reads each state once, so values shift by exactly one
                    // mapping per row.
                    case 200:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::shiftCallLogState);
                        break;
                    case 201:
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .transform(callConversation -> {
                                    if (TextUtils.isEmpty(callConversation.getString("name"))) {
                                        callConversation.setString("name", "");
                                    }
                                });
                        Objects.requireNonNull(schema.get("Conversation"))
                                .transform(conversation -> {
                                    if (TextUtils.isEmpty(conversation.getString("name"))) {
                                        conversation.setString("name", "");
                                    }
                                });
                        break;
                    case 202:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::fillCallSender);
                        break;
                    case 203:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::fillSystemMessageSender);
                        break;
                    case 204:
                        Objects.requireNonNull(schema.get("ServerGroup"))
                                .addField("category", String.class);
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addField("category", String.class);
                        break;
                    case 205:
                        Objects.requireNonNull(schema.get("ServerGroup"))
                                .addField("vipDue", long.class);
                        break;
                    case 206:
                        schema.remove("ServerPeople");
                        schema.remove("ServerFamily");
                        break;
                    // Renames type "Risk" to "CallLogAlert" in both tables; only CallLog rows also
                    // get reason 9. Step 203 runs first, so fillSystemMessageSender still sees the
                    // "Risk" type.
                    case 207:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(callLog -> {
                                    if ("Risk".equals(callLog.getString("type"))) {
                                        callLog.setString("type", "CallLogAlert");
                                        callLog.setInt("reason", 9);
                                    }
                                });
                        Objects.requireNonNull(schema.get("Conversation"))
                                .transform(conversation -> {
                                    if ("Risk".equals(conversation.getString("type"))) {
                                        conversation.setString("type", "CallLogAlert");
                                    }
                                });
                        break;
                    case 208:
                        Objects.requireNonNull(schema.get("Moment"))
                                .removeField("longitude")
                                .removeField("latitude")
                                .removeField("showMoment")
                                .removeField("showSquare")
                                .removeField("momentSource");
                        break;
                    case 209:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("familyDate")
                                .removeField("premiumDate")
                                .removeField("plusDate")
                                .removeField("educationDate");
                        break;
                    // Friend avatars become avatarSmall and avatarLarge. Step 215 fills an empty
                    // large from small, and step 234 drops small and renames large back to
                    // avatarUrl.
                    case 210:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .renameField("thumbnailUrl", "avatarSmall")
                                .renameField("avatarUrl", "avatarLarge");
                        break;
                    case 211:
                        Objects.requireNonNull(schema.get("RecollectionItem"))
                                .renameField("fileKey", "filePath")
                                .renameField("fileSelfKey", "filePathSelf")
                                .transform(Migration::normalizeRecollectionPaths);
                        break;
                    // RecentEmoji rows get type "im". MomentLike's keyed uid field is renamed to
                    // likeId, and a new plain uid copies it, so lookups by uid keep working while
                    // likeId stays the key. Moment gets a link to a MomentLink keyed by url.
                    case 212: {
                        Objects.requireNonNull(schema.get("RecentEmoji"))
                                .addField("type", String.class)
                                .transform(recentEmoji -> recentEmoji.setString("type", "im"));
                        Objects.requireNonNull(schema.get("MomentLog"))
                                .addField("emoji", String.class);
                        Objects.requireNonNull(schema.get("MomentLike"))
                                .addField("emoji", String.class)
                                .renameField("uid", "likeId")
                                .addField("uid", String.class)
                                .transform(momentLike -> momentLike.setString("uid", momentLike.getString("likeId")));
                        RealmObjectSchema momentLinkSchema = schema.create("MomentLink")
                                .addField("url", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("title", String.class)
                                .addField("iconUrl", String.class);
                        Objects.requireNonNull(schema.get("Moment"))
                                .addRealmObjectField("link", momentLinkSchema);
                        break;
                    }
                    case 213: {
                        RealmObjectSchema jtOrgSchema = schema.create("JTOrg")
                                .addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("name", String.class)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")));
                        RealmObjectSchema momentCommentSchema = schema.create("MomentComment")
                                .addField("commentUuid", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("momentId", String.class)
                                .addField("commentId", long.class)
                                .addField("commentInfo", String.class)
                                .addField("createTime", long.class)
                                .addRealmObjectField("fromUser", jtOrgSchema)
                                .addRealmObjectField("toUser", jtOrgSchema)
                                .addField("userStatus", int.class);
                        Objects.requireNonNull(schema.get("Moment"))
                                .addRealmListField("commentList", momentCommentSchema)
                                .addField("hasMoreComment", boolean.class);
                        Objects.requireNonNull(schema.get("MomentLog"))
                                .addRealmObjectField("comment", momentCommentSchema);
                        break;
                    }
                    case 214:
                        Objects.requireNonNull(schema.get("Moment"))
                                .transform(Migration::resetMomentUpdateTime);
                        break;
                    case 215:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .transform(serverFriend -> {
                                    String avatarSmall = serverFriend.getString("avatarSmall");
                                    if (TextUtils.isEmpty(serverFriend.getString("avatarLarge")) && !TextUtils.isEmpty(avatarSmall)) {
                                        serverFriend.setString("avatarLarge", avatarSmall);
                                    }
                                });
                        break;
                    case 216: {
                        Objects.requireNonNull(schema.get("ConfScheduledLog"))
                                .addField("status", int.class);
                        RealmObjectSchema discoverConfLogSchema = schema.create("DiscoverConfLog")
                                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("confNumber", String.class)
                                .addField("createTime", long.class)
                                .addField("creatorUid", String.class)
                                .addField("creatorName", String.class)
                                .addField("chairmanUid", String.class)
                                .addField("chairmanName", String.class)
                                .addField("status", int.class);
                        Objects.requireNonNull(schema.get("CallConversation"))
                                .addField("category", String.class)
                                .addRealmObjectField("serverGroup", Objects.requireNonNull(schema.get("ServerGroup")))
                                .addRealmObjectField("confScheduledLog", Objects.requireNonNull(schema.get("ConfScheduledLog")))
                                .addRealmObjectField("discoverConfLog", discoverConfLogSchema);
                        break;
                    }
                    // Adds due-date fields to friends. CallConversation rows of type "Conf" become
                    // "AudioCall". For uids that isReservedDashId rejects, that uid's "Conf"
                    // CallLogs are relabeled too, using a bulk setString on the results;
                    // reserved-dash uids keep their logs' type.
                    case 217: {
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("familyDue", long.class)
                                .addField("premiumDue", long.class)
                                .addField("kidsPremiumDue", long.class);
                        RealmResults<DynamicRealmObject> callingConfs = realm.where("CallConversation").equalTo("type", "Conf").findAll();
                        for (DynamicRealmObject callingConf : callingConfs) {
                            callingConf.setString("type", "AudioCall");
                            String uid = callingConf.getString("uid");
                            if (MtcUserUtils.isReservedDashId(uid)) continue;
                            realm.where("CallLog").equalTo("uid", uid).equalTo("type", "Conf").findAll().setString("type", "AudioCall");
                        }
                        break;
                    }
                    case 218:
                        Objects.requireNonNull(schema.get("ConfScheduledLog"))
                                .transform(scheduledLog -> {
                                    if (TextUtils.isEmpty(scheduledLog.getString("chairmanName"))) {
                                        scheduledLog.setString("chairmanName", "");
                                    }
                                });
                        break;
                    // Removes call entries for "0_1" and, when that conversation exists, deletes
                    // its AudioCall and VideoCall logs. The conversation is then refreshed so its
                    // callLog link moves to the newest remaining log. A break inside the braces
                    // leaves the switch.
                    case 219: {
                        realm.where("CallConversation").equalTo("uid", "0_1").findAll().deleteAllFromRealm();
                        DynamicRealmObject notificationConversation = realm.where("Conversation").equalTo("uid", "0_1").findFirst();
                        if (notificationConversation == null) break;
                        RealmResults<DynamicRealmObject> notificationLogs = realm.where("CallLog").equalTo("uid", "0_1").in("type", new String[]{"AudioCall", "VideoCall"}).findAll();
                        if (notificationLogs.isEmpty()) break;
                        notificationLogs.deleteAllFromRealm();
                        RealmHelper.refreshConversations(realm, Collections.singletonList("0_1"));
                        break;
                    }
                    case 220:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("parentalControl", int.class);
                        break;
                    // Cleans up parental-control logs. In kids mode every ParentalControlKids log
                    // is deleted. Otherwise Sensitivity logs become SensitivityControl, and each
                    // ParentalControl log is kept, retyped or deleted based on its parsed
                    // userData. Conversations that lost a log are refreshed at the end, since a
                    // deleted log may have been their linked latest one.
                    case 221: {
                        Set<String> allowedSensitivityUids = new HashSet<>();
                        if (StoreChannel.isKidsMode()) {
                            // uids are collected before deleteAllFromRealm, because the rows
                            // cannot be read once deleted.
                            RealmResults<DynamicRealmObject> parentalControlCallLogList = realm.where("CallLog").equalTo("type", "ParentalControlKids").findAll();
                            for (DynamicRealmObject parentalControlCallLog : parentalControlCallLogList) {
                                allowedSensitivityUids.add(parentalControlCallLog.getString("uid"));
                            }
                            parentalControlCallLogList.deleteAllFromRealm();
                        } else {
                            // Bulk setString relabels every matching row without a per-row loop.
                            realm.where("CallLog").equalTo("type", "Sensitivity").findAll().setString("type", "SensitivityControl");
                            List<Integer> parentalControlInvalidLogIds = new ArrayList<>();
                            RealmResults<DynamicRealmObject> parentalControlCallLogList = realm.where("CallLog").equalTo("type", "ParentalControl").findAll();
                            for (DynamicRealmObject parentalControlCallLog : parentalControlCallLogList) {
                                JTIMParentalControlUserDataBean parentalControlUserData = JsonParser.fromJson(parentalControlCallLog.getString("userData"), JTIMParentalControlUserDataBean.class);
                                if (parentalControlUserData == null) {
                                    parentalControlInvalidLogIds.add(parentalControlCallLog.getInt("logId"));
                                    allowedSensitivityUids.add(parentalControlCallLog.getString("uid"));
                                } else if ("SensitivityControl".equals(parentalControlUserData.getInfoType())) {
                                    if (ParentalControlUserDataKt.isVideo(parentalControlUserData)
                                            || "image".equals(parentalControlUserData.getType())
                                            || "Photo".equals(parentalControlUserData.getType())
                                            || (ParentalControlUserDataKt.isChatHistory(parentalControlUserData)
                                            && !TextUtils.isEmpty(parentalControlUserData.getReceiverUid()))) {
                                        parentalControlCallLog.setString("type", "SensitivityControl");
                                    }
                                } else if ("Sensitivity".equals(parentalControlUserData.getInfoType())) {
                                    if (!TextUtils.isEmpty(parentalControlUserData.getAllowed())) {
                                        parentalControlInvalidLogIds.add(parentalControlCallLog.getInt("logId"));
                                        allowedSensitivityUids.add(parentalControlCallLog.getString("uid"));
                                    } else if (ParentalControlUserDataKt.isVideo(parentalControlUserData)
                                            || "image".equals(parentalControlUserData.getType())
                                            || "Photo".equals(parentalControlUserData.getType())) {
                                        parentalControlCallLog.setString("type", "SensitivityControl");
                                    }
                                }
                            }
                            if (!parentalControlInvalidLogIds.isEmpty()) {
                                realm.where("CallLog").in("logId", parentalControlInvalidLogIds.toArray(new Integer[0])).findAll().deleteAllFromRealm();
                            }
                        }
                        // Runs once after all deletions, with a Set, so each affected conversation
                        // is refreshed once.
                        if (!allowedSensitivityUids.isEmpty()) {
                            RealmHelper.refreshConversations(realm, allowedSensitivityUids);
                        }
                        break;
                    }
                    // Skipped in kids mode. ParentalControl logs whose userData does not parse are
                    // deleted and their conversations refreshed. Chat-history SensitivityControl
                    // payloads with a sender uid are retyped. Then SensitivityControl userData and
                    // ChatHistory content containing "parentalControl" are parsed, and their
                    // chatList arrays go through CallLogParentalControl.clearParentalControlFlags.
                    case 222: {
                        if (StoreChannel.isKidsMode()) break;
                        List<Integer> parentalControlInvalidLogIds = new ArrayList<>();
                        Set<String> allowedSensitivityUids222 = new HashSet<>();
                        RealmResults<DynamicRealmObject> parentalControlCallLogList = realm.where("CallLog").equalTo("type", "ParentalControl").findAll();
                        for (DynamicRealmObject parentalControlCallLog : parentalControlCallLogList) {
                            JTIMParentalControlUserDataBean parentalControlUserData = JsonParser.fromJson(parentalControlCallLog.getString("userData"), JTIMParentalControlUserDataBean.class);
                            if (parentalControlUserData == null) {
                                parentalControlInvalidLogIds.add(parentalControlCallLog.getInt("logId"));
                                allowedSensitivityUids222.add(parentalControlCallLog.getString("uid"));
                            } else if ("SensitivityControl".equals(parentalControlUserData.getInfoType())
                                    && ParentalControlUserDataKt.isChatHistory(parentalControlUserData)
                                    && !TextUtils.isEmpty(parentalControlUserData.getSenderUid())) {
                                parentalControlCallLog.setString("type", "SensitivityControl");
                            }
                        }
                        if (!parentalControlInvalidLogIds.isEmpty()) {
                            realm.where("CallLog").in("logId", parentalControlInvalidLogIds.toArray(new Integer[0])).findAll().deleteAllFromRealm();
                        }
                        if (!allowedSensitivityUids222.isEmpty()) {
                            RealmHelper.refreshConversations(realm, allowedSensitivityUids222);
                        }
                        // contains is a plain substring match, so some selected rows may lack a
                        // chatList. getJSONArray then throws JSONException, and that row is left
                        // as it is.
                        RealmResults<DynamicRealmObject> oldSenFriCallLogList = realm.where("CallLog").equalTo("type", "SensitivityControl").contains("userData", "parentalControl").findAll();
                        if (!oldSenFriCallLogList.isEmpty()) {
                            for (DynamicRealmObject dynamicRealmObject : oldSenFriCallLogList) {
                                try {
                                    JSONObject userDataJson = new JSONObject(dynamicRealmObject.getString("userData"));
                                    JSONArray chatListJsonArray = userDataJson.getJSONArray("chatList");
                                    if (CallLogParentalControl.clearParentalControlFlags(chatListJsonArray)) {
                                        userDataJson.put("chatList", chatListJsonArray);
                                        dynamicRealmObject.setString("userData", userDataJson.toString());
                                    }
                                } catch (JSONException ignore) {
                                }
                            }
                        }
                        // Same cleanup for ChatHistory logs, but the JSON sits in content instead
                        // of userData.
                        RealmResults<DynamicRealmObject> oldSenFriCallLogsList = realm.where("CallLog").equalTo("type", "ChatHistory").contains("content", "parentalControl").findAll();
                        if (!oldSenFriCallLogsList.isEmpty()) {
                            for (DynamicRealmObject dynamicRealmObject : oldSenFriCallLogsList) {
                                try {
                                    JSONObject contentJson = new JSONObject(dynamicRealmObject.getString("content"));
                                    JSONArray chatListJsonArray = contentJson.getJSONArray("chatList");
                                    if (CallLogParentalControl.clearParentalControlFlags(chatListJsonArray)) {
                                        contentJson.put("chatList", chatListJsonArray);
                                        dynamicRealmObject.setString("content", contentJson.toString());
                                    }
                                } catch (JSONException ignore) {
                                }
                            }
                        }
                        break;
                    }
                    // Deletes every MediaFile with a negative id, including the -1 placeholder,
                    // then moves id from int to long. The key is removed, the value copied into
                    // tempId, the old field dropped, tempId renamed to id, and the key restored.
                    // Step 224 then recreates the placeholder with a long key.
                    case 223:
                        realm.where("MediaFile").lessThan("id", 0).findAll().deleteAllFromRealm();
                        Objects.requireNonNull(schema.get("MediaFile"))
                                .removePrimaryKey()
                                .addField("tempId", long.class)
                                .transform(mediaFile -> mediaFile.setLong("tempId", mediaFile.getInt("id")))
                                .removeField("id").renameField("tempId", "id")
                                .addPrimaryKey("id");
                        break;
                    // createObject with -1L needs the long key that step 223 just introduced. The
                    // values match resetMediaFile, so upgraded and new files hold the same
                    // placeholder.
                    case 224:
                        // Makes sure the pseudo media file with id -1 exists
                        if (realm.where("MediaFile").equalTo("id", -1L).findFirst() == null) {
                            DynamicRealmObject dynamicRealmObject = realm.createObject("MediaFile", -1L);
                            dynamicRealmObject.setInt("mediaType", -1);
                            dynamicRealmObject.setLong("dateAdded", Long.MAX_VALUE);
                        }
                        break;
                    case 225:
                        Objects.requireNonNull(schema.get("Contact"))
                                .removeField("invited");
                        schema.remove("RecommendContact");
                        break;
                    case 227:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(callLog -> {
                                    String uid = callLog.getString("uid");
                                    if ((MtcUserUtils.isValidUserId(uid) || "0_1".equals(uid)) && TextUtils.isEmpty(callLog.getString("senderName"))) {
                                        callLog.setString("senderName", callLog.getString("name"));
                                    }
                                });
                        break;
                    case 228:
                        Objects.requireNonNull(schema.get("ServerFriend")).addField("sensitiveUnreadCount", int.class);
                        break;
                    case 229:
                        Objects.requireNonNull(schema.get("Conversation"))
                                .addField("hidden", boolean.class);
                        break;
                    case 230:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("requireOrgInvite", int.class);
                        break;
                    // parseFriendRequestHistory fills the new fields from content and deletes rows
                    // whose content does not parse. content is removed afterwards.
                    case 231:
                        Objects.requireNonNull(schema.get("ServerFriendNewHistory"))
                                .addField("applyId", long.class)
                                .addField("from", String.class)
                                .addField("groupName", String.class)
                                .transform(Migration::parseFriendRequestHistory)
                                .removeField("content");
                        break;
                    case 232:
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addField("sourceType", String.class);
                        break;
                    // Creates ROFriendRequestInfo keyed by imdnId. extractFriendRequestInfo moves
                    // each FriendRequestV2 log into it and deletes the log. Next, each history row
                    // gets uid and requestInfo through linkFriendRequestInfo, which reads the old
                    // applyId, from, groupName, message and timestamp fields. Those fields are
                    // removed only after that. addPrimaryKey needs the remaining rows to hold
                    // distinct uid values.
                    case 233: {
                        RealmObjectSchema requestInfoSchema = schema.create("ROFriendRequestInfo")
                                .addField("imdnId", String.class, FieldAttribute.PRIMARY_KEY)
                                .addField("uid", String.class)
                                .addField("msgIdx", long.class)
                                .addField("message", String.class)
                                .addField("from", String.class)
                                .addField("timestamp", long.class)
                                .addField("groupName", String.class)
                                .addField("read", boolean.class);
                        // Runs before the history transform below, so linkFriendRequestInfo can
                        // find the info rows built from logs.
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::extractFriendRequestInfo);
                        Objects.requireNonNull(schema.get("ServerFriendNewHistory"))
                                .addField("uid", String.class)
                                .addRealmObjectField("requestInfo", requestInfoSchema)
                                .transform(Migration::linkFriendRequestInfo)
                                .addPrimaryKey("uid")
                                .removeField("applyId")
                                .removeField("from")
                                .removeField("groupName")
                                .removeField("message")
                                .removeField("timestamp")
                                .removeField("read");
                        break;
                    }
                    case 234:
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .removeField("avatarSmall")
                                .renameField("avatarLarge", "avatarUrl");
                        break;
                    case 235: {
                        RealmObjectSchema kidsFriendControlSchema235 = schema.create("ROKidsFriendControl")
                                .addField("imdnId", String.class, FieldAttribute.PRIMARY_KEY)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")))
                                .addField("from", String.class)
                                .addField("groupName", String.class)
                                .addField("allowed", String.class);
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addRealmObjectField("kidsFriendControl", kidsFriendControlSchema235)
                                .transform(Migration::extractKidsFriendControl);
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("kidsFriendControlUnreadCount", int.class);
                        break;
                    }
                    // Family mode only. Counts unread (readState below 2) kidsFriendControl logs
                    // per uid, subtracts that count from the conversation's unreadCount, and
                    // stores it on the friend. A uid with 3 such logs and unreadCount 5 ends with
                    // 2 on the conversation and 3 on the friend. A missing Conversation or
                    // ServerFriend makes requireNonNull throw, which aborts the migration.
                    case 236:
                        if (StoreChannel.isFamilyMode()) {
                            RealmResults<DynamicRealmObject> kidsFriendControlUnreadCallLogs = realm.where("CallLog").equalTo("type", "kidsFriendControl").lessThan("readState", 2).findAll();
                            if (!kidsFriendControlUnreadCallLogs.isEmpty()) {
                                Map<String, Integer> unreadFriendsCount = new HashMap<>();
                                for (DynamicRealmObject kidsFriendControlUnreadCallLog : kidsFriendControlUnreadCallLogs) {
                                    String uid = kidsFriendControlUnreadCallLog.getString("uid");
                                    Integer unreadCount = unreadFriendsCount.get(uid);
                                    if (unreadCount == null) unreadCount = 0;
                                    unreadCount += 1;
                                    unreadFriendsCount.put(uid, unreadCount);
                                }
                                for (Map.Entry<String, Integer> uidUnreadCount : unreadFriendsCount.entrySet()) {
                                    String uid = uidUnreadCount.getKey();
                                    int unreadCount = uidUnreadCount.getValue();
                                    // Each uid is processed once from the map, so the subtraction
                                    // is not repeated for a uid that has several logs.
                                    DynamicRealmObject conversation = Objects.requireNonNull(realm.where("Conversation").equalTo("uid", uid).findFirst());
                                    conversation.setInt("unreadCount", conversation.getInt("unreadCount") - unreadCount);
                                    DynamicRealmObject serverFriend = Objects.requireNonNull(realm.where("ServerFriend").equalTo("uid", uid).findFirst());
                                    serverFriend.setInt("kidsFriendControlUnreadCount", unreadCount);
                                }
                            }
                        }
                        break;
                    // Adds md5 and suffix to moment files, converts positive durations, and then
                    // runs renameLocalPaths over CallLog.
                    case 237:
                        Objects.requireNonNull(schema.get("MomentFile"))
                                .addField("md5", String.class)
                                .addField("suffix", String.class)
                                .transform(file -> {
                                    // Only positive durations go through DurationFormatter.toSeconds.
                                    // Zero or negative values stay as they are.
                                    long duration = file.getLong("duration");
                                    if (duration > 0L) {
                                        file.setLong("duration", DurationFormatter.toSeconds(duration));
                                    }
                                });
                        // renameLocalPaths moves video and doodle paths to the keys used from this
                        // version on.
                        Objects.requireNonNull(schema.get("CallLog"))
                                .transform(Migration::renameLocalPaths);
                        break;
                    // Creates ROKidsParentControl without a primary key, fills it from
                    // parental-control logs through extractKidsParentControl, and adds an unread
                    // counter to friends.
                    case 238: {
                        RealmObjectSchema parentControlSchema238 = schema.create("ROKidsParentControl")
                                .addField("imdnId", String.class)
                                .addField("from", String.class)
                                .addField("allowed", String.class);
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addRealmObjectField("kidsParentControl", parentControlSchema238)
                                .transform(Migration::extractKidsParentControl);
                        // Made embedded only after the transform has linked each created object
                        // from its CallLog, so the objects have a parent when the class changes
                        // mode.
                        parentControlSchema238.setEmbedded(true);
                        Objects.requireNonNull(schema.get("ServerFriend"))
                                .addField("kidsParentControlUnreadCount", int.class);
                        break;
                    }
                    // ROLink is embedded from the start; no rows exist yet, so setEmbedded has
                    // nothing to check.
                    case 239: {
                        RealmObjectSchema linkSchema239 = schema.create("ROLink")
                                .addField("cover", String.class)
                                .addField("title", String.class)
                                .addField("titleClick", String.class)
                                .addField("button", String.class)
                                .addField("linkType", String.class)
                                .addField("linkUrl", String.class)
                                .addField("linkInfo", String.class);
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addRealmObjectField("link", linkSchema239);
                        linkSchema239.setEmbedded(true);
                        break;
                    }
                    // Rebuilds ROKidsFriendControl as an embedded type. A keyless copy class is
                    // filled per log by copyKidsFriendControl, and the field names are swapped so
                    // kidsFriendControl points at the copy. The old field and class are removed,
                    // and the copy class takes the old class name.
                    case 240: {
                        RealmObjectSchema kidsFriendControlSchema240 = schema.create("ROKidsFriendControlNew")
                                .addField("imdnId", String.class)
                                .addRealmObjectField("serverFriend", Objects.requireNonNull(schema.get("ServerFriend")))
                                .addField("from", String.class)
                                .addField("groupName", String.class)
                                .addField("allowed", String.class);
                        Objects.requireNonNull(schema.get("CallLog"))
                                .addRealmObjectField("kidsFriendControlNew", kidsFriendControlSchema240)
                                .transform(Migration::copyKidsFriendControl)
                                .renameField("kidsFriendControl", "kidsFriendControlOld")
                                .renameField("kidsFriendControlNew", "kidsFriendControl")
                                .removeField("kidsFriendControlOld");
                        // Set after every copy has been linked from its CallLog, and before the
                        // old keyed class is removed.
                        kidsFriendControlSchema240.setEmbedded(true);
                        schema.remove("ROKidsFriendControl");
                        schema.rename("ROKidsFriendControlNew", "ROKidsFriendControl");
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        /**
         * Any RealmMigration compares equal, and hashCode returns one constant to match.
         * RealmConfiguration equality includes the migration, so two configurations for the same
         * file built with separate Migration instances still compare equal.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof RealmMigration;
        }

        /**
         * Constant hash consistent with equals: all RealmMigration instances count as equal, so
         * they must share one hash.
         */
        @Override
        public int hashCode() {
            return RealmMigration.class.hashCode();
        }

        /**
         * Fills one avatar field from the other only when exactly one is non-empty. Thumbnail "t"
         * with an empty avatar gives avatar "t", and the reverse also works. If both are empty or
         * both are set, the row is not touched.
         */
        public static void fillMissingAvatarUrls(DynamicRealmObject serverFriend) {
            String thumbnailUrl = serverFriend.getString("thumbnailUrl");
            String avatarUrl = serverFriend.getString("avatarUrl");
            if (TextUtils.isEmpty(thumbnailUrl) && TextUtils.isEmpty(avatarUrl)) {
                return;
            }
            if (!TextUtils.isEmpty(thumbnailUrl) && !TextUtils.isEmpty(avatarUrl)) {
                return;
            }
            if (TextUtils.isEmpty(thumbnailUrl)) {
                serverFriend.setString("thumbnailUrl", avatarUrl);
            } else {
                serverFriend.setString("avatarUrl", thumbnailUrl);
            }
        }

        /**
         * Replaces 0 with 15 in relationType and serverRelationType independently, so a row with
         * only one zero gets only that field changed.
         */
        public static void migrateRelationTypes(DynamicRealmObject serverFriend) {
            if (serverFriend.getInt("relationType") == 0) {
                serverFriend.setInt("relationType", 15);
            }
            if (serverFriend.getInt("serverRelationType") == 0) {
                serverFriend.setInt("serverRelationType", 15);
            }
        }

        /**
         * Remaps old CallLog states: 100 to 102, 101 to 104, 102 to 109, 103 to 100, 104 to 105,
         * 105 to 103, 106 to 108 and 107 to 101. Other values return without writing. The state is
         * read once, so 100 ends at 102 and is not remapped again to 109.
         */
        public static void remapCallLogState(DynamicRealmObject callLog) {
            int state;
            switch (callLog.getInt("state")) {
                case 100:
                    state = 102;
                    break;
                case 101:
                    state = 104;
                    break;
                case 102:
                    state = 109;
                    break;
                case 103:
                    state = 100;
                    break;
                case 104:
                    state = 105;
                    break;
                case 105:
                    state = 103;
                    break;
                case 106:
                    state = 108;
                    break;
                case 107:
                    state = 101;
                    break;
                default:
                    return;
            }
            callLog.setInt("state", state);
        }

        /**
         * Only for int types 0, 1 and 100 in state 99. Such a row becomes state 1 when startTime
         * is above 0 and state 3 otherwise. Start 5000 gives 1; start 0 gives 3.
         */
        public static void fixCallState(DynamicRealmObject callLog) {
            int type = callLog.getInt("type");
            if (type != 0 && type != 1 && type != 100) {
                return;
            }
            if (callLog.getInt("state") != 99) {
                return;
            }
            if (callLog.getLong("startTime") > 0L) {
                callLog.setInt("state", 1);
            } else {
                callLog.setInt("state", 3);
            }
        }

        /**
         * Copies the linked friend's uid onto the history row and links the conversation with that
         * uid. With no friend or an empty uid, nothing is written. With a uid but no conversation,
         * the uid is still written and the link stays null.
         */
        public static void linkHistoryConversation(DynamicRealmObject history) {
            DynamicRealmObject serverFriend = history.getObject("serverFriend");
            String uid;
            if (serverFriend != null) {
                uid = serverFriend.getString("uid");
            } else {
                uid = null;
            }
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            history.setString("uid", uid);
            DynamicRealmObject conversation = history.getDynamicRealm().where("Conversation").equalTo("uid", uid).findFirst();
            if (conversation == null) {
                return;
            }
            history.setObject("conversation", conversation);
        }

        /**
         * Blanks phone values in which Patterns.PHONE finds no match. find accepts a match
         * anywhere in the string, so "tel 5551234" is kept while "abc" becomes "". Empty values
         * are left as they are.
         */
        public static void clearInvalidPhone(DynamicRealmObject serverFriend) {
            String phone = serverFriend.getString("phone");
            if (TextUtils.isEmpty(phone)) {
                return;
            }
            // find, unlike matches, does not require the whole string to be a number, so
            // surrounding text does not cause the value to be cleared.
            if (Patterns.PHONE.matcher(phone).find()) {
                return;
            }
            serverFriend.setString("phone", "");
        }

        public static void convertLocalPathsToUri(DynamicRealmObject callLog) {
            try {
                String content = callLog.getString("content");
                JSONObject contentObject = new JSONObject(content);
                String localPath = contentObject.optString("localPath");
                String videoLocalPath = contentObject.optString("videoLocalPath");
                if (!TextUtils.isEmpty(localPath)) {
                    contentObject.put("localPath", Uri.fromFile(new File(localPath)).toString());
                }
                if (!TextUtils.isEmpty(videoLocalPath)) {
                    contentObject.put("videoLocalPath", Uri.fromFile(new File(videoLocalPath)).toString());
                }
                callLog.setString("content", contentObject.toString());
            } catch (Exception ignored) {
            }
        }

        /**
         * Int type 2 rows with userData whose infoType is "Gif" become type 22. A parse failure
         * leaves userData null, so the row is not changed.
         */
        public static void convertInfoToGif(DynamicRealmObject callLog) {
            if (callLog.getInt("type") == 2 && !callLog.isNull("userData")) {
                JSONObject userData = null;
                try {
                    userData = new JSONObject(callLog.getString("userData"));
                } catch (Throwable ignored) {
                }
                if (userData != null && "Gif".equals(userData.optString("infoType"))) {
                    callLog.setInt("type", 22);
                }
            }
        }

        /**
         * Same pattern as convertInfoToGif, but for infoType "Sticker", which becomes type 32.
         */
        public static void convertInfoToSticker(DynamicRealmObject callLog) {
            if (callLog.getInt("type") == 2 && !callLog.isNull("userData")) {
                JSONObject userData = null;
                try {
                    userData = new JSONObject(callLog.getString("userData"));
                } catch (Throwable ignored) {
                }
                if (userData != null && "Sticker".equals(userData.optString("infoType"))) {
                    callLog.setInt("type", 32);
                }
            }
        }

        /**
         * Same pattern for infoType "ConfSchedule", which becomes type 29, the code typeLabelFor
         * later labels "ConfSchedule".
         */
        public static void convertInfoToConfSchedule(DynamicRealmObject callLog) {
            if (callLog.getInt("type") == 2 && !callLog.isNull("userData")) {
                JSONObject userData = null;
                try {
                    userData = new JSONObject(callLog.getString("userData"));
                } catch (Throwable ignored) {
                }
                if (userData != null && "ConfSchedule".equals(userData.optString("infoType"))) {
                    callLog.setInt("type", 29);
                }
            }
        }

        // Moves the keys of the nested group share user data up one level
        public static void flattenGroupShareUserData(DynamicRealmObject callLog) {
            // optString returns the nested value as JSON text whether it was stored as a string or
            // as an object, so both forms parse. Nested keys overwrite top-level keys with the
            // same name. {"a":1,"infoGroupShareUserData":"{\"id\":\"g\"}"} becomes
            // {"a":1,"id":"g"}.
            if ("GroupShare".equals(callLog.getString("type"))) {
                try {
                    JSONObject userData = new JSONObject(callLog.getString("userData"));
                    if (userData.has("infoGroupShareUserData")) {
                        JSONObject nested = new JSONObject(userData.optString("infoGroupShareUserData"));
                        Iterator<String> keys = nested.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            userData.put(key, nested.opt(key));
                        }
                        userData.remove("infoGroupShareUserData");
                        callLog.setString("userData", userData.toString());
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Overwrites content of GroupShare logs with the localized group-share text formatted with
         * userData's groupName. A missing groupName formats as the empty string, because optString
         * returns "".
         */
        public static void fillGroupShareContent(DynamicRealmObject callLog) {
            if ("GroupShare".equals(callLog.getString("type"))) {
                try {
                    String groupName = new JSONObject(callLog.getString("userData")).optString("groupName");
                    callLog.setString("content", JTApp.context.getString(StringIds.groupShareContent, groupName));
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Only when userData has no senderUid: copies the log's senderUid and senderName into
         * userData as senderUid and senderDisplayName. Parse failures leave the row as it is.
         */
        public static void fillGroupShareSender(DynamicRealmObject callLog) {
            if ("GroupShare".equals(callLog.getString("type"))) {
                try {
                    JSONObject userData = new JSONObject(callLog.getString("userData"));
                    if (TextUtils.isEmpty(userData.optString("senderUid"))) {
                        userData.put("senderUid", callLog.getString("senderUid"));
                        userData.put("senderDisplayName", callLog.getString("senderName"));
                        callLog.setString("userData", userData.toString());
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * read true gives readState 2. Unread rows in state 99 get 1, and all other unread rows
         * get 0. Step 133 calls this before it changes state 99 to 101.
         */
        public static void setReadStateFromRead(DynamicRealmObject callLog) {
            if (callLog.getBoolean("read")) {
                callLog.setInt("readState", 2);
                return;
            }
            if (callLog.getInt("state") == 99) {
                callLog.setInt("readState", 1);
                return;
            }
            callLog.setInt("readState", 0);
        }

        /**
         * Counts the conversation's unread (readState 0) logs in state 101 of type AtSelf and of
         * type AtAll, and stores each count. The long count from Realm is cast to int.
         */
        public static void countAtMessages(DynamicRealmObject conversation) {
            String uid = conversation.getString("uid");
            conversation.setInt("atSelfCount", (int) conversation.getDynamicRealm().where("CallLog").equalTo("uid", uid)
                    .equalTo("readState", 0).equalTo("state", 101).equalTo("type", "AtSelf").count());
            conversation.setInt("atAllCount", (int) conversation.getDynamicRealm().where("CallLog").equalTo("uid", uid)
                    .equalTo("readState", 0).equalTo("state", 101).equalTo("type", "AtAll").count());
        }

        /**
         * Removes only the "json" key from Doodle userData, and writes back only when that key was
         * present.
         */
        public static void removeDoodleJson(DynamicRealmObject callLog) {
            if (!"Doodle".equals(callLog.getString("type"))) {
                return;
            }
            try {
                JSONObject userData = new JSONObject(callLog.getString("userData"));
                if (userData.has("json")) {
                    userData.remove("json");
                    callLog.setString("userData", userData.toString());
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Replaces Location messages with text. The parsed content JSON plus hiddenInfoType
         * "Location" becomes userData, and type and content become "Text" and "[<localized
         * location>]". The last two writes sit outside the try, so a row with unparsable content
         * is still converted, with its userData left unchanged.
         */
        public static void convertLocationToText(DynamicRealmObject callLog) {
            if (!"Location".equals(callLog.getString("type"))) {
                return;
            }
            try {
                JSONObject content = new JSONObject(callLog.getString("content"));
                content.put("hiddenInfoType", "Location");
                callLog.setString("userData", content.toString());
            } catch (Throwable ignored) {
            }
            callLog.setString("type", "Text");
            callLog.setString("content", "[" + JTApp.context.getString(StringIds.location) + "]");
        }

        /**
         * registered comes from MtcUserUtils.isValidUserId applied to the contact's own uid, or to
         * the linked friend's uid when the contact's uid is empty.
         */
        public static void updateContactRegistered(DynamicRealmObject contact) {
            String uid = contact.getString("uid");
            if (TextUtils.isEmpty(uid)) {
                DynamicRealmObject serverFriend = contact.getObject("serverFriend");
                if (serverFriend != null) {
                    uid = serverFriend.getString("uid");
                }
            }
            contact.setBoolean("registered", MtcUserUtils.isValidUserId(uid));
        }

        /**
         * Old conference states map to a state plus readState: 3 gives (1,false), 4 gives
         * (1,true), 5 gives (2,false), and 6 or 90 give (2,true). Any other state keeps its value
         * and is marked read.
         */
        public static void migrateConfReadState(DynamicRealmObject scheduledLog) {
            int state = scheduledLog.getInt("state");
            if (state == 3) {
                scheduledLog.setInt("state", 1);
                scheduledLog.setBoolean("readState", false);
            } else if (state == 4) {
                scheduledLog.setInt("state", 1);
                scheduledLog.setBoolean("readState", true);
            } else if (state == 5) {
                scheduledLog.setInt("state", 2);
                scheduledLog.setBoolean("readState", false);
            } else if (state != 6 && state != 90) {
                scheduledLog.setBoolean("readState", true);
            } else {
                scheduledLog.setInt("state", 2);
                scheduledLog.setBoolean("readState", true);
            }
        }

        /**
         * Links members whose id starts with the group id followed by a dot. In Realm's like, "*"
         * matches any run of characters, so group "g1" gets "g1.u1" and "g1.u2" but not "g10.u3".
         */
        public static void linkServerMembers(DynamicRealmObject serverGroup) {
            String id = serverGroup.getString("id");
            RealmResults<DynamicRealmObject> members = serverGroup.getDynamicRealm().where("ServerMember").like("id", id + ".*").findAll();
            serverGroup.getList("serverMembers").addAll(members);
        }

        /**
         * Only for moments without a momentId, with userStatus 0, and not of type Moment.Text.
         * Every file of such a moment gets mimeType "video/mp4" when the moment type is
         * Moment.Movie, and "image/jpeg" otherwise.
         */
        public static void fillMomentFileMimeType(DynamicRealmObject moment) {
            if (!TextUtils.isEmpty(moment.getString("momentId"))) {
                return;
            }
            if (moment.getInt("userStatus") != 0) {
                return;
            }
            String type = moment.getString("type");
            if ("Moment.Text".equals(type)) {
                return;
            }
            for (DynamicRealmObject file : moment.getList("fileList")) {
                file.setString("mimeType", "Moment.Movie".equals(type) ? "video/mp4" : "image/jpeg");
            }
        }

        /**
         * Outgoing Photo logs with a compressedPath get it stored as a file URI under localPath,
         * replacing any earlier localPath, and compressedPath is removed.
         */
        public static void convertCompressedPathToUri(DynamicRealmObject callLog) {
            if (!callLog.getBoolean("incoming") && "Photo".equals(callLog.getString("type"))) {
                String content = callLog.getString("content");
                try {
                    JSONObject contentObject = new JSONObject(content);
                    String compressedPath = contentObject.optString("compressedPath");
                    if (!TextUtils.isEmpty(compressedPath)) {
                        contentObject.put("localPath", Uri.fromFile(new File(compressedPath)).toString());
                        contentObject.remove("compressedPath");
                        callLog.setString("content", contentObject.toString());
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Rotates reply-era states: 102 to 100, 100 to 101 and 101 to 102. Any other state sets
         * newState to 0, and the guard below then skips the write.
         */
        public static void remapReplyState(DynamicRealmObject callLog) {
            int state = callLog.getInt("state");
            int newState = 100;
            if (state != 102) {
                if (state == 100) {
                    newState = 101;
                } else if (state == 101) {
                    newState = 102;
                } else {
                    newState = 0;
                }
            }
            if (newState > 0) {
                callLog.setInt("state", newState);
            }
        }

        /**
         * Conversations whose type is set and is not "None" are linked to the newest CallLog of
         * their uid, skipping state 110. Sorting uses only timestamp, so ties are not broken by
         * logId as in refreshLatestCallLog. With no match the link stays null.
         */
        public static void linkLatestCallLog(DynamicRealmObject conversation) {
            String type = conversation.getString("type");
            if (!TextUtils.isEmpty(type) && !"None".equals(type)) {
                DynamicRealmObject callLog = conversation.getDynamicRealm().where("CallLog")
                        .equalTo("uid", conversation.getString("uid"))
                        .notEqualTo("state", 110)
                        .sort("timestamp", Sort.DESCENDING)
                        .findFirst();
                if (callLog != null) {
                    conversation.setObject("callLog", callLog);
                }
            }
        }

        /**
         * For incoming At, AtSelf and AtAll logs newer than the fixed millisecond cutoff, removes
         * beginIndex from each object in userData's data array. The row is written back only when
         * at least one key was removed.
         */
        public static void removeAtBeginIndex(DynamicRealmObject callLog) {
            if (!callLog.getBoolean("incoming")) {
                return;
            }
            // Logs at or before the cutoff are returned early and keep their beginIndex values.
            if (callLog.getLong("timestamp") <= 1652371200000L) {
                return;
            }
            String type = callLog.getString("type");
            if (!"At".equals(type) && !"AtSelf".equals(type) && !"AtAll".equals(type)) {
                return;
            }
            try {
                JSONObject userData = new JSONObject(callLog.getString("userData"));
                JSONArray data = userData.getJSONArray("data");
                boolean changed = false;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    if (item.has("beginIndex")) {
                        item.remove("beginIndex");
                        changed = true;
                    }
                }
                if (changed) {
                    callLog.setString("userData", userData.toString());
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Moves states 99 to 110, 112 to 111, 108 to 112, 110 to 113 and 111 to 114. The state is
         * read once, so a 108 row ends at 112 and is not moved on to 111. Other states stay as
         * they are.
         */
        public static void shiftCallLogState(DynamicRealmObject callLog) {
            int state = callLog.getInt("state");
            if (state == 99) {
                callLog.setInt("state", 110);
            } else if (state == 112) {
                callLog.setInt("state", 111);
            } else if (state == 108) {
                callLog.setInt("state", 112);
            } else if (state == 110) {
                callLog.setInt("state", 113);
            } else if (state == 111) {
                callLog.setInt("state", 114);
            }
        }

        /**
         * For answered-style call logs (type AudioCall or VideoCall in state 3), the sender is set
         * to the conversation peer: senderUid from uid and senderName from name.
         */
        public static void fillCallSender(DynamicRealmObject callLog) {
            String type = callLog.getString("type");
            if (!"VideoCall".equals(type) && !"AudioCall".equals(type)) {
                return;
            }
            if (callLog.getInt("state") == 3) {
                callLog.setString("senderUid", callLog.getString("uid"));
                callLog.setString("senderName", callLog.getString("name"));
            }
        }

        /**
         * Copies uid and name into the sender fields for system-like logs.
         */
        public static void fillSystemMessageSender(DynamicRealmObject callLog) {
            String type = callLog.getString("type");
            // && binds tighter than ||, so the test reads (Text with senderUid "0_1") or StateTips
            // or Risk. A Text log sent by "u5" is not changed, while every StateTips log is.
            if ("Text".equals(type) && "0_1".equals(callLog.getString("senderUid")) || "StateTips".equals(type) || "Risk".equals(type)) {
                callLog.setString("senderUid", callLog.getString("uid"));
                callLog.setString("senderName", callLog.getString("name"));
            }
        }

        /**
         * Passes both stored paths through FilePaths.normalize with the app context, and writes
         * each one only when the result differs. TextUtils.equals treats two nulls as equal, so
         * null paths are not rewritten.
         */
        public static void normalizeRecollectionPaths(DynamicRealmObject recollectionItem) {
            String filePath = recollectionItem.getString("filePath");
            String normalizedFilePath = FilePaths.normalize(JTApp.context, filePath);
            if (!TextUtils.equals(filePath, normalizedFilePath)) {
                recollectionItem.setString("filePath", normalizedFilePath);
            }
            String filePathSelf = recollectionItem.getString("filePathSelf");
            String normalizedFilePathSelf = FilePaths.normalize(JTApp.context, filePathSelf);
            if (!TextUtils.equals(filePathSelf, normalizedFilePathSelf)) {
                recollectionItem.setString("filePathSelf", normalizedFilePathSelf);
            }
        }

        /**
         * Sets serverUpdateTime to 0 unless status or userStatus equals 10; rows with either value
         * keep their time.
         */
        public static void resetMomentUpdateTime(DynamicRealmObject moment) {
            if (moment.getInt("status") == 10) {
                return;
            }
            if (moment.getInt("userStatus") == 10) {
                return;
            }
            moment.setLong("serverUpdateTime", 0L);
        }

        /**
         * Parses the history row's content into ServerBuddyInviteInfo. A null result deletes the
         * row during the transform; otherwise applyId, from and groupName are copied into the
         * fields step 231 adds.
         */
        public static void parseFriendRequestHistory(DynamicRealmObject history) {
            ServerBuddyInviteInfo info = JsonParser.fromJson(history.getString("content"), ServerBuddyInviteInfo.class);
            if (info == null) {
                history.deleteFromRealm();
            } else {
                history.setLong("applyId", info.getApplyId());
                history.setString("from", info.getFrom());
                history.setString("groupName", info.getGroupName());
            }
        }

        /**
         * Moves each FriendRequestV2 log into an ROFriendRequestInfo keyed by the log's imdnId,
         * then deletes the log. Content that does not parse makes requireNonNull throw, which
         * aborts the migration. read is true when readState is 2 or more.
         */
        public static void extractFriendRequestInfo(DynamicRealmObject callLog) {
            if ("FriendRequestV2".equals(callLog.getString("type"))) {
                ServerBuddyInviteInfo info = JsonParser.fromJson(callLog.getString("content"),
                        ServerBuddyInviteInfo.class);
                Objects.requireNonNull(info);
                try {
                    // When two logs share an imdnId, the second createObject throws
                    // RealmPrimaryKeyConstraintException. That is ignored, so the first info row
                    // is kept and the second log is still deleted.
                    DynamicRealmObject requestInfo = callLog.getDynamicRealm().createObject("ROFriendRequestInfo", callLog.getString("imdnId"));
                    requestInfo.setString("uid", callLog.getString("uid"));
                    requestInfo.setLong("msgIdx", info.getApplyId());
                    requestInfo.setString("message", info.getMessage());
                    requestInfo.setString("from", info.getFrom());
                    requestInfo.setLong("timestamp", callLog.getLong("timestamp"));
                    requestInfo.setString("groupName", info.getGroupName());
                    requestInfo.setBoolean("read", callLog.getInt("readState") >= 2);
                } catch (RealmPrimaryKeyConstraintException ignored) {
                }
                callLog.deleteFromRealm();
            }
        }

        /**
         * History rows with no friend are deleted. Otherwise the newest info row for that friend's
         * uid is linked. If none exists, one is built from the history row's own fields under a
         * random UUID key and marked read. Either way the row gets the friend's uid, which step
         * 233 then makes the key.
         */
        public static void linkFriendRequestInfo(DynamicRealmObject history) {
            DynamicRealmObject serverFriend = history.getObject("serverFriend");
            if (serverFriend == null) {
                history.deleteFromRealm();
                return;
            }
            String uid = serverFriend.getString("uid");
            // Sorting by timestamp descending picks the latest request when step 233 created
            // several info rows for one friend.
            DynamicRealmObject requestInfo = history.getDynamicRealm().where("ROFriendRequestInfo").equalTo("uid", uid).sort("timestamp", Sort.DESCENDING).findFirst();
            if (requestInfo == null) {
                requestInfo = history.getDynamicRealm().createObject("ROFriendRequestInfo", UUID.randomUUID().toString());
                requestInfo.setString("uid", uid);
                requestInfo.setLong("msgIdx", history.getLong("applyId"));
                requestInfo.setString("message", history.getString("message"));
                requestInfo.setString("from", history.getString("from"));
                requestInfo.setLong("timestamp", history.getLong("timestamp"));
                requestInfo.setString("groupName", history.getString("groupName"));
                requestInfo.setBoolean("read", true);
            }
            history.setString("uid", uid);
            history.setObject("requestInfo", requestInfo);
        }

        /**
         * Only ParentalControl logs whose userData says SensitivityControl and kidsFriendControl
         * are converted. The friend is looked up by uid, or created with nickName plus phone or
         * cyvabexId taken from a valid uri. The control object is keyed by imdnId, and the log is
         * retyped to kidsFriendControl.
         */
        public static void extractKidsFriendControl(DynamicRealmObject callLog) {
            if ("ParentalControl".equals(callLog.getString("type"))) {
                try {
                    JSONObject userData = new JSONObject(callLog.getString("userData"));
                    if ("SensitivityControl".equals(userData.optString("infoType"))
                            && "kidsFriendControl".equals(userData.optString("type"))) {
                        JSONObject friend = userData.getJSONObject("friend");
                        String uid = friend.getString("uid");
                        String uri = friend.optString("uri");
                        String nickName = friend.optString("nickName");
                        // An existing friend row is reused unchanged; nickName, phone and
                        // cyvabexId are only set on a row created here.
                        DynamicRealmObject serverFriend = callLog.getDynamicRealm().where("ServerFriend").equalTo("uid", uid).findFirst();
                        if (serverFriend == null) {
                            serverFriend = callLog.getDynamicRealm().createObject("ServerFriend", uid);
                            serverFriend.setString("nickName", nickName);
                            if (MtcUserUtils.isValidUserUri(uri)) {
                                String userType = MtcUserUtils.getUserIdType(uri);
                                String userId = MtcUserUtils.getUserId(uri);
                                if ("phone".equals(userType)) {
                                    serverFriend.setString("phone", userId);
                                } else if ("username".equals(userType)) {
                                    serverFriend.setString("cyvabexId", userId);
                                }
                            }
                        }
                        // createObject uses imdnId as the key, so a duplicate imdnId throws. The
                        // catch below then leaves that log as ParentalControl, although a friend
                        // row created just above stays in place.
                        DynamicRealmObject kidsFriendControl = callLog.getDynamicRealm().createObject("ROKidsFriendControl", callLog.getString("imdnId"));
                        kidsFriendControl.setObject("serverFriend", serverFriend);
                        kidsFriendControl.setString("from", userData.optString("from"));
                        kidsFriendControl.setString("groupName", userData.optString("groupName"));
                        callLog.setObject("kidsFriendControl", kidsFriendControl);
                        callLog.setString("type", "kidsFriendControl");
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Movie logs, and in kids mode logs whose sourceType is Movie, have content videoLocalPath
         * moved to localPath. Doodle logs, and in kids mode logs with sourceType Doodle, have
         * userData imagePath moved to thumbnailLocalPath. Each write happens only when the old key
         * holds a non-empty value, and parse errors leave the row as it is.
         */
        public static void renameLocalPaths(DynamicRealmObject callLog) {
            try {
                if (!"Movie".equals(callLog.getString("type")) && (!StoreChannel.isKidsMode() || !"Movie".equals(callLog.getString("sourceType")))) {
                    if ("Doodle".equals(callLog.getString("type")) || StoreChannel.isKidsMode() && "Doodle".equals(callLog.getString("sourceType"))) {
                        JSONObject userData = new JSONObject(callLog.getString("userData"));
                        String imagePath = userData.optString("imagePath");
                        if (!TextUtils.isEmpty(imagePath)) {
                            userData.remove("imagePath");
                            userData.put("thumbnailLocalPath", imagePath);
                            callLog.setString("userData", userData.toString());
                        }
                    }
                } else {
                    JSONObject content = new JSONObject(callLog.getString("content"));
                    String videoLocalPath = content.optString("videoLocalPath");
                    if (!TextUtils.isEmpty(videoLocalPath)) {
                        content.remove("videoLocalPath");
                        content.put("localPath", videoLocalPath);
                        callLog.setString("content", content.toString());
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * For ParentalControl logs whose userData has infoType SensitivityControl and type
         * kidsParentControl: creates a keyless ROKidsParentControl with imdnId and from, links it,
         * and retypes the log to kidsParentControl. getString throws when imdnId is missing, so
         * that log keeps its old type.
         */
        public static void extractKidsParentControl(DynamicRealmObject callLog) {
            if ("ParentalControl".equals(callLog.getString("type"))) {
                try {
                    JSONObject userData = new JSONObject(callLog.getString("userData"));
                    if ("SensitivityControl".equals(userData.optString("infoType"))
                            && "kidsParentControl".equals(userData.optString("type"))) {
                        DynamicRealmObject kidsParentControl = callLog.getDynamicRealm().createObject("ROKidsParentControl");
                        kidsParentControl.setString("imdnId", userData.getString("imdnId"));
                        kidsParentControl.setString("from", userData.optString("from"));
                        callLog.setObject("kidsParentControl", kidsParentControl);
                        callLog.setString("type", "kidsParentControl");
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Copies the five fields of the old keyed control into a keyless object and links it as
         * kidsFriendControlNew. The friend link is copied, not the friend row. Logs without a
         * control get no new object, so they have none after step 240.
         */
        public static void copyKidsFriendControl(DynamicRealmObject callLog) {
            DynamicRealmObject oldControl = callLog.getObject("kidsFriendControl");
            if (oldControl != null) {
                DynamicRealmObject newControl = callLog.getDynamicRealm().createObject("ROKidsFriendControlNew");
                newControl.setString("imdnId", oldControl.getString("imdnId"));
                newControl.setObject("serverFriend", oldControl.getObject("serverFriend"));
                newControl.setString("from", oldControl.getString("from"));
                newControl.setString("groupName", oldControl.getString("groupName"));
                newControl.setString("allowed", oldControl.getString("allowed"));
                callLog.setObject("kidsFriendControlNew", newControl);
            }
        }
    }
}
