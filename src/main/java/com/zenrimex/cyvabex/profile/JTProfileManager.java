/*
 * Keeps the signed-in user's profile as one JSON object in a per-user MMKV store, and reconciles
 * the keys listed in SERVER_PROPERTY_KEYS with the user properties held on the server. getInstance
 * keeps one cached instance and replaces it when the login uid changes. The constructor opens the
 * store and loads the saved JSON; upgradeLocalData then runs numbered migration steps over the
 * profile and the Realm database, once per instance. Most setters go through putValue, which
 * stamps the key with a time, saves the whole profile, posts a LocalChangeEvent and, once
 * serverProperties exists, schedules a debounced upload. syncToServer fetches the server values
 * and merges them key by key, the newer timestamp winning; it posts a ServerRefreshEvent for
 * values taken from the server and uploads when the server copy needs correcting.
 */
package com.zenrimex.cyvabex.profile;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bt.JTBleDevice;
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.http.model.OutCallBean;
import com.zenrimex.cyvabex.http.model.SecondPhoneBean;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.settings.TrafficModeNavFragment;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.tencent.mmkv.MMKV;

import app.image.EncryptedUriCache;

import app.message.MainRealmHolder;
import app.message.RealmHelper;

import kotlin.collections.CollectionsKt;

import app.friend2.FriendNames;
import app.friend2.FriendOps;

import account.BuddyRelationRx;
import account.CallLogMarker;
import account.NetworkTransformers;
import account.UeRequests;

import account.store.AppSettings;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import app.calllog2.CallConversation;
import app.calllog2.Conversation;
import app.calllog2.ConversationManager;
import app.calllog2.ConversationUtils;

import jd.TimestampSync;

import app.DateFormats;

import json.JsonParser;

import app.group2.GroupSync;
import app.group2.ServerGroupUtilsKt;

import app.res.StringIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.system.LocaleUtils;
import app.system.MtcDelegate;

import app.analytics.events.VipMaskTracker;

import app.net.request.UrlRequests;

import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.StoreChannel;
import app.util2.StringUtil;

import app.errors.ErrorCodeException;

import io.reactivex.rxjava3.exceptions.Exceptions;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JTProfileManager {
    /**
     * NAME does two jobs: it prefixes the MMKV id, so user "u1" gets the store
     * "JusProfileManageru1", and it is the single key under which that store keeps the whole
     * profile as a JSON string.
     */
    private final static String NAME = "JusProfileManager";
    /**
     * Evaluated once when the class loads, choosing between two constants by
     * StoreChannel.isKidsMode(); nothing in this class reads it.
     */
    public static final long DEFAULT_SIGN_UP_DATE = StoreChannel.isKidsMode() ? 1167580800000L : 631195200000L;

    /**
     * These are the only keys exchanged with the server. syncToServer requests exactly these
     * names, applyServerProperties walks them in this order, and putValue schedules an upload only
     * for a key in this list. Keys such as loginToken, uuid or the VIP flags stay on the device.
     * PropTimestamp is listed so the server's value is fetched, but the merge skips it and
     * appendPropertyEntries always writes a fresh one.
     */
    public static final List SERVER_PROPERTY_KEYS = CollectionsKt.listOf(new String[]{
            "Basic.NickName",
            "Basic.Birthday",
            "Basic.Gender",
            "Basic.Country",
            "Basic.Lang",
            "Public.Version",
            "Public.TimeZone",
            "Device.Lang",
            "Device.Country",
            "Phone.Country",
            "loginCountry",
            "PropTimestamp",
            "hdAvatarUrl",
            "readReceipts",
            "blockStrangers",
            "cyvabexId",
            "app",
            "premiumDue",
            "plusDue",
            "kidsVipDue",
            "familyDue",
            "signUpDate",
            "educationDue",
            "hidePhone",
            "channel",
            "FriendAuth",
            "phone",
            "parentPhone",
            "personalizationOff",
            "AnalyticFlags",
            "PermissionFlags",
            "requireOrgInvite"
    });

    /**
     * One Runnable instance is kept so putValue can remove the pending post before posting it
     * again. A new Runnable on each call would leave every earlier upload still queued.
     */
    public final Runnable mFlush = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    /**
     * Public and static. Here only getInstance and clear replace it, so whichever instance it
     * holds is the one every caller of getInstance shares.
     */
    public static JTProfileManager sInstance = null;
    public static JTProfileManager getInstance(){
        String uid = AppSettings.getLoginUid();
        // fails fast on a missing uid
        uid.isEmpty();
        // A different login uid gets a fresh instance with its own store. The previous instance is
        // dropped here, but its MMKV data stays on disk under its own id.
        if(sInstance == null || !uid.equals(sInstance.userId)){
            sInstance = new JTProfileManager(uid);
        }
        return sInstance;
    }

    /**
     * After this, the next getInstance builds a new instance that reloads the profile from MMKV.
     * Because localRefreshed starts false on that instance, upgradeLocalData can run again.
     */
    public static void clear(){
        sInstance = null;
    }

    /**
     * Fixed for the life of the instance. An empty id turns putValue and postLocalChange into
     * no-ops and skips upgradeLocalData.
     */
    public final String userId;

    public final MMKV mStore;
    /**
     * Holds every profile key, whether or not it goes to the server. loadLocal guarantees it is
     * never null after construction.
     */
    public JSONObject mProfile;
    /**
     * Seconds of the last local change per key, compared against the server's PropTimestamp in
     * applyServerProperties. loadLocal points it at the object nested in mProfile, and saveLocal
     * puts it back before each write.
     */
    public JSONObject mPropTimestamps;
    /**
     * Set once upgradeLocalData has run on this instance, whether or not a step failed.
     */
    public boolean localRefreshed;
    /**
     * Null until the first applyServerProperties. After that it holds the fetched server values
     * plus local corrections, and it is exactly what uploadProperties sends. putValue writes into
     * it only when it is non-null.
     */
    public JSONObject serverProperties;

    /**
     * Memory only; it is never written to the profile, so each new instance starts at 0.
     */
    public int cachedVersion;
    /**
     * Both caches are parsed lazily from the profile on first read. The getters return the cached
     * list itself, so a caller that changes the returned list changes the cache.
     */
    public List outCallCache;
    public List secondPhoneCache;
    /**
     * Memo for getRewardValue, filled on read and by putReward. It is never cleared here, so it
     * lives as long as the instance.
     */
    public final Map<String, Long> rewardCache = new HashMap<>();

    /**
     * The store must exist before loadLocal reads from it, hence this order.
     */
    public JTProfileManager(@NonNull String userId){
        this.userId = userId;
        mStore = createStore();
        loadLocal();
    }

    /**
     * Called from the constructor. It opens the store for this userId and may first copy in a
     * profile left under the auto-login id.
     */
    public final MMKV createStore(){
        MMKV store = AppSettings.openMmkv(NAME + userId);
        //데이터 마이그레이션 하기
        if(!TextUtils.isEmpty(userId) && !store.contains(NAME)){
            MMKV prevStore = AppSettings.openMmkv(NAME + AppSettings.getAutoLogin());
            if(prevStore.contains(NAME)){
                store.encode(NAME, prevStore.decodeString(NAME));
                // Clearing the source after the copy means its contains(NAME) check fails from
                // then on, so no other store can copy the same profile again.
                prevStore.clearAll();
            }
        }
        return store;
    }

    /**
     * Wipes the MMKV data only, not mProfile in memory. Until the instance is rebuilt, getters
     * still return the old values, and the next putValue writes the whole in-memory profile back
     * through saveLocal.
     */
    public void clearStore(){
        mStore.clearAll();
    }

    /**
     * Runs only from the constructor. It leaves both mProfile and mPropTimestamps non-null,
     * whatever is stored.
     */
    public final void loadLocal(){
        String strProfile = mStore.decodeString(NAME);
        if(!TextUtils.isEmpty(strProfile)) {
            try {
                mProfile = new JSONObject(strProfile);
                // optJSONObject returns the nested object itself, so later puts into
                // mPropTimestamps also change mProfile. It returns null when the key is missing or
                // is not an object.
                mPropTimestamps = mProfile.optJSONObject("PropTimestamp");
            } catch (Exception e) {
            }
        }
        // mProfile is still null here in two cases: nothing was stored, or the stored string
        // failed to parse. Either way the user starts with an empty profile, and the bad string is
        // replaced at the next saveLocal.
        if (mProfile == null) {
            mProfile = new JSONObject();
        }
        if (mPropTimestamps == null) {
            mPropTimestamps = new JSONObject();
        }
    }

    /**
     * Meant to be called once after construction. managerVersion names the last finished step;
     * each case below is one step, and steps with no case just advance the counter.
     */
    public void upgradeLocalData() {
        if (!TextUtils.isEmpty(this.userId) && !localRefreshed) {
            // A profile with no managerVersion reads as 0.
            int version = mProfile.optInt("managerVersion");
            boolean refreshVersion = false;

            // Example: a stored value of 37 runs steps 38, 39 and 40, then stores 40 and saves. A
            // stored value of 0 skips the loop and sets 40 in memory only, because refreshVersion
            // stays false; that value reaches disk with the next saveLocal. A failed step leaves
            // the stored number unchanged, so a later instance replays everything from that number
            // on, including steps that already changed data.
            if (version < 40) {
                int step = version + 1;
                // A failing step stops the upgrade and keeps the stored version
                Throwable failure = null;
                // The version > 0 test means a profile that never had a managerVersion skips every
                // step and is simply marked current.
                while (version > 0 && step < 41) {
                    switch (step) {
                        // Each traffic mode is read from the MtcProfDb extension parameters and
                        // handed to the helper shifted up by one. A value that is not an integer
                        // is skipped silently and does not count as failure.
                        case 2:
                            try {
                                String wifiMode = MtcProfDb.Mtc_ProfDbGetExtParm("settings_wifi_traffic_mode");
                                if (!TextUtils.isEmpty(wifiMode)) {
                                    try {
                                        TrafficModeNavFragment.helper.setWifiMode(Integer.parseInt(wifiMode) + 1);
                                    } catch (Throwable ignore) {
                                    }
                                }
                                wifiMode = MtcProfDb.Mtc_ProfDbGetExtParm("settings_cellular_traffic_mode");
                                if (!TextUtils.isEmpty(wifiMode)) {
                                    try {
                                        TrafficModeNavFragment.helper.setCellularMode(Integer.parseInt(wifiMode) + 1);
                                    } catch (Throwable ignore) {
                                    }
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 3:
                            try {
                                // Only profiles with a registerVersion above 0 and no sign-up date
                                // receive one of two constants, chosen by a store-channel check.
                                // setSignUpDate goes through putValue, so the value is saved and
                                // timestamped at once, before the loop ends.
                                if (mProfile.optInt("registerVersion") > 0) {
                                    if (getSignUpDate() <= 0) {
                                        setSignUpDate(StoreChannel.isAmazon() ? 1571151600L : 1566622020L);
                                    }
                                }
                                mProfile.remove("registerVersion");
                                AppSettings.remove("key_register_version");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 4:
                            try {
                                // Direct mProfile edits in the steps skip putValue: they get no
                                // timestamp, no event and no upload, and they reach MMKV only
                                // through the saveLocal after the loop.
                                mProfile.remove("Ringtone_voice");
                                mProfile.remove("Ringtone_group");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 5:
                            try {
                                mProfile.remove("ringtoneVoice");
                                mProfile.remove("ringtoneGroup");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 6:
                            try {
                                mProfile.remove("adRewards");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 7:
                            try {
                                // The result of delete is ignored, so a file that is already gone
                                // still counts as a finished step.
                                File file = new File(JTApp.context.getFilesDir(), "default.realm");
                                //noinspection ResultOfMethodCallIgnored
                                file.delete();
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 8:
                            try {
                                mProfile.remove("realmBackUpTime");
                                // Targets files/backup/<userId>.realm for this user only.
                                File file = new File(JTApp.context.getFilesDir(), "backup");
                                String realmName = userId + ".realm";
                                file = new File(file, realmName);
                                //noinspection ResultOfMethodCallIgnored
                                file.delete();
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 9:
                            try {
                                String value = MtcProfDb.Mtc_ProfDbGetExtParm("settings_wifi_traffic_mode");
                                if (!TextUtils.isEmpty(value)) {
                                    setWifiTrafficMode(value);
                                }
                                value = MtcProfDb.Mtc_ProfDbGetExtParm("settings_cellular_traffic_mode");
                                if (!TextUtils.isEmpty(value)) {
                                    setCellularTrafficMode(value);
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 11:
                            try {
                                AppSettings.setCheckVivoPushChannel(true);
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        // Recomputes each friend's sort key from the tone-free pinyin of their
                        // name.
                        case 12:
                            try {
                                Realm mainRealm = RealmHelper.getRealm();
                                try {
                                    mainRealm.beginTransaction();
                                    try {
                                        RealmResults<ServerFriend> serverFriends = FriendOps.queryFriends(mainRealm);
                                        for (ServerFriend serverFriend : serverFriends) {
                                            String pinyin = StringUtil.toPinyinNoTone(serverFriend.getName());
                                            // Only keys that actually differ are written.
                                            if (!TextUtils.equals(pinyin, serverFriend.getSortKey())) {
                                                serverFriend.setSortKey(pinyin);
                                            }
                                        }
                                        mainRealm.commitTransaction();
                                    } catch (Throwable e) {
                                        // An error inside the transaction is rolled back here and
                                        // is not recorded as failure. The upgrade moves on, and
                                        // this step is never retried. The later Realm steps handle
                                        // errors the same way.
                                        if (mainRealm.isInTransaction()) {
                                            mainRealm.cancelTransaction();
                                        }
                                    }
                                } finally {
                                    // The Realm from RealmHelper.getRealm is closed in finally, so
                                    // an exception does not leave it open.
                                    mainRealm.close();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 13:
                            // Read before the try, so phone is filled only when Ue.PhoneNumber
                            // held a non-empty value. The old key is removed either way.
                            String phoneNumber = mProfile.optString("Ue.PhoneNumber");
                            try {
                                if (!TextUtils.isEmpty(phoneNumber)) {
                                    mProfile.put("phone", phoneNumber);
                                }
                                mProfile.remove("Ue.PhoneNumber");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        // Backfills conversations for pending invitations, then normalizes the
                        // existing conversations, all in one transaction.
                        case 15:
                            try {
                                Realm realm = RealmHelper.getRealm();
                                try {
                                    RealmResults<Conversation> allConversations = realm.where(Conversation.class).findAll();
                                    // The query below needs plain strings, so the uids of every
                                    // existing conversation are gathered first.
                                    String[] latestFriendUids = new String[allConversations.size()];
                                    for (int i = 0; i < allConversations.size(); i++) {
                                        Conversation conversation = allConversations.get(i);
                                        latestFriendUids[i] = conversation.getUid();
                                    }
                                    List<Conversation> invitationConversations = new ArrayList<>();
                                    // Friends with relationType 13, excluding the user, that have
                                    // no conversation yet each get a new conversation of type
                                    // "None" carrying their display name, avatar and timestamp.
                                    // These objects are built outside the transaction and only
                                    // copied in below.
                                    RealmResults<ServerFriend> invitations = realm.where(ServerFriend.class)
                                            .equalTo("relationType", 13)
                                            .notEqualTo("uid", this.userId)
                                            .not()
                                            .in("uid", latestFriendUids)
                                            .findAll();
                                    if (!invitations.isEmpty()) {
                                        for (ServerFriend invitation : invitations) {
                                            Conversation conversation = new Conversation();
                                            conversation.setType("None");
                                            conversation.setServerFriend(invitation);
                                            conversation.setUid(invitation.getUid());
                                            conversation.setName(FriendNames.getDisplayName(invitation));
                                            conversation.setAvatarUrl(invitation.getAvatarUrl());
                                            conversation.setTimestamp(invitation.getTimestamp());
                                            invitationConversations.add(conversation);
                                        }
                                    }
                                    // copyToRealmOrUpdate inserts the new conversations, or
                                    // updates the stored object that has the same primary key.
                                    realm.beginTransaction();
                                    try {
                                        for (Conversation conversation : allConversations) {
                                            // An empty "Text" conversation, or one with no CallLog
                                            // for its uid, is reset through
                                            // ConversationUtils.resetConversation.
                                            if ("Text".equals(conversation.getType()) && TextUtils.isEmpty(conversation.getContent())) {
                                                ConversationUtils.resetConversation(conversation, true);
                                            } else {
                                                CallLog record = realm.where(CallLog.class).equalTo("uid", conversation.getUid())
                                                        .findFirst();
                                                if (record == null) {
                                                    ConversationUtils.resetConversation(conversation, true);
                                                }
                                            }
                                            // Any conversation whose timestamp is 0 after the
                                            // reset becomes type "None".
                                            if (conversation.getTimestamp() == 0L) {
                                                conversation.setType("None");
                                            }
                                        }
                                        if (!invitationConversations.isEmpty()) {
                                            realm.copyToRealmOrUpdate(invitationConversations, new ImportFlag[0]);
                                        }
                                        // Kids mode only: for each call conversation with unread
                                        // items, the matching chat conversation is linked to it.
                                        // Its unread count becomes the number of CallLogs for that
                                        // uid with readState below 2 whose type is not in
                                        // CallLogMarker.CALL_TYPES; three such logs give a count
                                        // of 3.
                                        if (StoreChannel.isKidsMode()) {
                                            RealmResults<CallConversation> unreadCallConversations = realm
                                                    .where(CallConversation.class)
                                                    .greaterThan("unreadCount", 0)
                                                    .findAll();
                                            if (!unreadCallConversations.isEmpty()) {
                                                for (CallConversation callConversation : unreadCallConversations) {
                                                    Conversation imConversation = realm.where(Conversation.class)
                                                            .equalTo("uid", callConversation.getUid())
                                                            .findFirst();
                                                    if (imConversation == null) {
                                                        continue;
                                                    }
                                                    int newCount = (int) realm.where(CallLog.class).equalTo("uid", imConversation.getUid())
                                                            .lessThan("readState", 2)
                                                            .not().in("type", CallLogMarker.CALL_TYPES).count();
                                                    imConversation.setUnreadCount(newCount);
                                                    imConversation.setCallConversation(callConversation);
                                                }
                                            }
                                        }
                                        realm.commitTransaction();
                                    } catch (Throwable e) {
                                        if (realm.isInTransaction()) {
                                            realm.cancelTransaction();
                                        }
                                    }
                                } finally {
                                    realm.close();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 16:
                            try {
                                // Kids mode only: stores each conversation's position in the list.
                                // Sticky ones come first, then newer timestamps, then sort keys in
                                // ascending order, so the first sticky, newest conversation gets
                                // index 0.
                                if (StoreChannel.isKidsMode()) {
                                    Realm realm = RealmHelper.getRealm();
                                    try {
                                        RealmResults<Conversation> conversations = realm.where(Conversation.class)
                                                .sort(
                                                        new String[]{
                                                                "sticky",
                                                                "timestamp",
                                                                "serverFriend.sortKey"
                                                        },
                                                        new Sort[]{
                                                                Sort.DESCENDING,
                                                                Sort.DESCENDING,
                                                                Sort.ASCENDING,
                                                        }
                                                )
                                                .findAll();
                                        // No transaction is opened when there are no
                                        // conversations.
                                        if (!conversations.isEmpty()) {
                                            realm.beginTransaction();
                                            try {
                                                for (int i = 0; i < conversations.size(); i++) {
                                                    Conversation conversation = conversations.get(i);
                                                    conversation.setIndex(i);
                                                }
                                                realm.commitTransaction();
                                            } catch (Throwable e) {
                                                if (realm.isInTransaction()) {
                                                    realm.cancelTransaction();
                                                }
                                            }
                                        }
                                    } finally {
                                        realm.close();
                                    }
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 18:
                            try {
                                Realm realm = RealmHelper.getRealm();
                                try {
                                    // Realm's like treats * as any run of characters. Every call
                                    // conversation whose uid does not start with "9999_" is
                                    // deleted, together with chat conversations and friends whose
                                    // uid is null or empty.
                                    RealmResults<CallConversation> callResults = realm.where(CallConversation.class).not().like("uid", "9999_*").findAll();

                                    RealmResults<Conversation> chatResults = realm.where(Conversation.class).isNull("uid").or().isEmpty("uid").findAll();

                                    RealmResults<ServerFriend> serverFriendResults = realm.where(ServerFriend.class).isNull("uid").or().isEmpty("uid").findAll();

                                    // A transaction is opened only when at least one of the three
                                    // result sets has something to delete.
                                    if (callResults.size() > 0 || chatResults.size() > 0 || serverFriendResults.size() > 0) {
                                        realm.beginTransaction();
                                        try {
                                            callResults.deleteAllFromRealm();
                                            chatResults.deleteAllFromRealm();
                                            serverFriendResults.deleteAllFromRealm();
                                            realm.commitTransaction();
                                        } catch (Throwable e) {
                                            if (realm.isInTransaction()) {
                                                realm.cancelTransaction();
                                            }
                                        }
                                    }
                                } finally {
                                    realm.close();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 19:
                            try {
                                Realm realm = RealmHelper.getRealm();
                                try {
                                    // Selects conversations with no linked friend, other than uid
                                    // "0_1" and uids matching "9999-*".
                                    RealmResults<Conversation> conversationResults = realm.where(Conversation.class)
                                            .notEqualTo("uid", "0_1")
                                            .beginGroup()
                                            .not()
                                            .like("uid", "9999-*")
                                            .endGroup().isNull("serverFriend").findAll();
                                    if (conversationResults.size() > 0) {
                                        realm.beginTransaction();
                                        try {
                                            for (Conversation conversation : conversationResults) {
                                                // Each such conversation is linked to a friend that
                                                // FriendOps.findOrCreateFriend builds from its
                                                // invite data. When that returns null, the
                                                // conversation is left unlinked and the loop goes
                                                // on.
                                                Person person = Person.fromInvite(conversation);
                                                ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, person);
                                                if (serverFriend == null) {
                                                    continue;
                                                }
                                                conversation.setServerFriend(serverFriend);
                                            }
                                            realm.commitTransaction();
                                        } catch (Throwable e) {
                                            if (realm.isInTransaction()) {
                                                realm.cancelTransaction();
                                            }
                                        }
                                    }
                                } finally {
                                    realm.close();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 21:
                            try {
                                // Kids mode only. The stored parent phone is replaced by what
                                // MtcUserUtils.getIdBeforeHash returns, but only when that result
                                // is non-empty.
                                if (StoreChannel.isKidsMode()) {
                                    String parentPhone = getParentPhone();
                                    parentPhone = MtcUserUtils.getIdBeforeHash(parentPhone);
                                    if (!TextUtils.isEmpty(parentPhone)) {
                                        setParentPhone(parentPhone);
                                    }
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 24:
                            try {
                                mProfile.remove("permissionNotification");
                                mProfile.remove("permissionAutoStart");
                                mProfile.remove("permissionRunInBackground");
                                mProfile.remove("permissionLockAppInRecents");
                                mProfile.remove("permissionStartInBackground");
                                mProfile.remove("permissionDisplayOnLockScreen");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 25:
                            try {
                                Realm realm = RealmHelper.getRealm();
                                try {
                                    // Every "Info" record is deleted. Only the first record's
                                    // conversation is refreshed afterwards.
                                    RealmResults<CallLog> results = realm.where(CallLog.class).equalTo("type", "Info").findAll();
                                    if (results.size() > 0) {
                                        // The friend uid and invitation id are read before
                                        // deleteAllFromRealm, because a deleted Realm object can
                                        // no longer be read.
                                        CallLog first = results.first();
                                        final String friendUid = first.getFriendUid();
                                        final String invitationId = first.getInvitationId();
                                        realm.beginTransaction();
                                        try {
                                            results.deleteAllFromRealm();

                                            Conversation conversation = ConversationManager.INSTANCE.findConversation(realm, friendUid, invitationId);
                                            if (conversation != null) {
                                                ConversationManager.INSTANCE.refreshConversation(realm, conversation);
                                            }

                                            realm.commitTransaction();
                                        } catch (Throwable e) {
                                            if (realm.isInTransaction()) {
                                                realm.cancelTransaction();
                                            }
                                        }
                                    }
                                } finally {
                                    realm.close();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 26:
                            try {
                                // try-with-resources closes this Realm. Groups whose member list
                                // lacks the current user get an update time of -1.
                                try (Realm r = RealmHelper.getRealm()) {
                                    RealmResults<ServerGroup> all = GroupSync.findAllGroups(r, false);
                                    if (!all.isEmpty()) {
                                        r.beginTransaction();
                                        try {
                                            final String myUid = JTProfileManager.getInstance().getUserId();
                                            for (ServerGroup serverGroup : all) {
                                                // myUid comes from getInstance(), not from this
                                                // object's own userId.
                                                if (ServerGroupUtilsKt.findMemberByUid(serverGroup, myUid) == null) {
                                                    serverGroup.setUpdateTime(-1L);
                                                }
                                            }
                                            r.commitTransaction();
                                        } catch (Throwable e) {
                                            if (r.isInTransaction()) {
                                                r.cancelTransaction();
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 27:
                            try {
                                Realm realm = RealmHelper.getRealm();
                                try {
                                    // Sorted newest first, so the record read below is the latest
                                    // "GuideFixed" entry other than a StrangerReminder. Its fields
                                    // are read before the results are deleted.
                                    RealmResults<CallLog> results = realm
                                            .where(CallLog.class)
                                            .equalTo("type", "GuideFixed")
                                            .notEqualTo("content", "StrangerReminder")
                                            .sort("timestamp", Sort.DESCENDING)
                                            .findAll();
                                    if (!results.isEmpty()) {
                                        realm.beginTransaction();
                                        try {
                                            final CallLog first = results.get(0);
                                            final String friendUid = first.getFriendUid();
                                            final String invitationId = first.getInvitationId();

                                            results.deleteAllFromRealm();

                                            Conversation conversation = ConversationManager.INSTANCE.findConversation(realm, friendUid, invitationId);
                                            // The conversation is refreshed only when its own type
                                            // and content still point at one of the deleted
                                            // entries.
                                            if (conversation != null &&
                                                    "GuideFixed".equals(conversation.getType()) &&
                                                    !"StrangerReminder".equals(conversation.getContent())) {
                                                ConversationManager.INSTANCE.refreshConversation(realm, conversation);
                                            }

                                            realm.commitTransaction();
                                        } catch (Throwable e) {
                                            if (realm.isInTransaction()) {
                                                realm.cancelTransaction();
                                            }
                                        }
                                    }
                                } finally {
                                    realm.close();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        // Turns accepted-friend-request entries in both call logs and
                        // conversations into plain "Text" entries. The text comes from the app's
                        // resources at upgrade time, so it stays in the language active then.
                        case 28:
                            try {
                                Realm realm = RealmHelper.getRealm();
                                try {
                                    RealmResults<CallLog> callLogList = realm
                                            .where(CallLog.class)
                                            .in("type", new String[]{"FriendRequestAccepted", "FriendRequestV2Accepted"})
                                            .findAll();
                                    RealmResults<Conversation> conversationList = realm
                                            .where(Conversation.class)
                                            .in("type", new String[]{"FriendRequestAccepted", "FriendRequestV2Accepted"})
                                            .findAll();
                                    if (!callLogList.isEmpty() || !conversationList.isEmpty()) {
                                        realm.beginTransaction();
                                        try {
                                            for (CallLog callLog : callLogList) {
                                                if ("FriendRequestV2Accepted".equals(callLog.getType())) {
                                                    // The V2 type and the original type each map to
                                                    // their own string resource.
                                                    callLog.setContent(JTApp.context.getString(StringIds.friendRequestV2Accepted));
                                                } else {
                                                    callLog.setContent(JTApp.context.getString(StringIds.friendRequestAccepted));
                                                }
                                                callLog.setType("Text");
                                            }
                                            for (Conversation conversation : conversationList) {
                                                if ("FriendRequestV2Accepted".equals(conversation.getType())) {
                                                    conversation.setContent(JTApp.context.getString(StringIds.friendRequestV2Accepted));
                                                } else {
                                                    conversation.setContent(JTApp.context.getString(StringIds.friendRequestAccepted));
                                                }
                                                conversation.setType("Text");
                                            }
                                            realm.commitTransaction();
                                        } catch (Throwable e) {
                                            if (realm.isInTransaction()) {
                                                realm.cancelTransaction();
                                            }
                                        }
                                    }
                                } finally {
                                    realm.close();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        // The `break` below for an empty result leaves the switch without setting
                        // failure, so the step counts as finished.
                        case 29:
                            try {
                                RealmResults<ServerFriend> serverFriends = MainRealmHolder.obtainMainRealm()
                                        .where(ServerFriend.class)
                                        .isNotEmpty("relationship")
                                        .isNotNull("relationship")
                                        .findAll();
                                if (serverFriends.isEmpty()) {
                                    break;
                                }
                                // copyFromRealm makes detached copies, so the objects can still be
                                // used when syncFriends reads them later on another thread.
                                ServerFriend[] sf = new ServerFriend[serverFriends.size()];
                                for (int i = 0; i < serverFriends.size(); i++) {
                                    Realm r = MainRealmHolder.obtainMainRealm();
                                    ServerFriend serverFriend = serverFriends.get(i);
                                    sf[i] = r.copyFromRealm(Objects.requireNonNull(serverFriend));
                                }
                                // The sync runs asynchronously. The step counts as finished as
                                // soon as this is subscribed, whatever the network result;
                                // syncFriends turns its own errors into false.
                                Observable.just(sf)
                                        .compose(NetworkTransformers.defaultTimeoutTransformer())
                                        .flatMap(JTProfileManager::syncFriends)
                                        .subscribe();
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 32:
                            try {
                                // Only when a family due exists is "familyDue" rewritten through
                                // putValue, as the larger of the user's own and the member due.
                                long familyDue = getFamilyDue();
                                if (familyDue > 0) {
                                    syncFamilyDue();
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 33:
                            try {
                                mProfile.remove("appIconGuideShowed");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 34:
                            try {
                                if (StoreChannel.isKidsMode()) {
                                    // Kids mode only: a profile that had shown the kids VIP guide
                                    // gets vipGuideShowTime set to the current server time.
                                    boolean kidsVipShowed = mProfile.optBoolean("kidsVipShowed");
                                    if (kidsVipShowed) {
                                        markVipGuideShown();
                                    }
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 35:
                            try {
                                mProfile.remove("chooseStyleShowed");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 36:
                            try {
                                mProfile.remove("Ue.Password");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 37:
                            try {
                                mProfile.remove("Ue.IdTypeX");
                                mProfile.remove("Ue.Id");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 38:
                            try {
                                mProfile.remove("phonemd5");
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 39:
                            try {
                                if (StoreChannel.isKidsMode()) {
                                    // The old time moves under its new key only when it is
                                    // positive; otherwise the old key stays.
                                    long vipGuideShowTime = mProfile.optLong("kidsVipLastAutoShown");
                                    if (vipGuideShowTime > 0) {
                                        mProfile.put("vipGuideShowTime", vipGuideShowTime);
                                        mProfile.remove("kidsVipLastAutoShown");
                                    }
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                        case 40:
                            try {
                                // The key is removed first, so putValue below sees no old value.
                                // It then records "" with a timestamp, an event and a save.
                                String thumbnailUrl = mProfile.optString("thumbnailUrl");
                                if (!TextUtils.isEmpty(thumbnailUrl)) {
                                    mProfile.remove("thumbnailUrl");
                                    putValue("thumbnailUrl", "");
                                    // URLs that EncryptedUriCache does not recognise are also
                                    // dropped through UrlRequests. An error there is turned into
                                    // false and ignored.
                                    if (!EncryptedUriCache.isEncryptedUri(thumbnailUrl)) {
                                        UrlRequests.Companion.removeByUrl(thumbnailUrl).onErrorReturnItem(false).subscribe();
                                    }
                                }
                            } catch (Throwable e) {
                                failure = e;
                            }
                            break;
                    }

                    // The first failing step ends the loop here, and the steps after it wait for a
                    // later instance.
                    if (failure != null) {
                        break;
                    }
                    step++;
                }

                // managerVersion is written only when no step failed, and the save below happens
                // only when the profile already had a version.
                if (failure == null) {
                    try {
                        mProfile.put("managerVersion", 40);

                        refreshVersion = version > 0;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                if (failure != null) {
                    LogUtil.errorWithThrowable("JTProfileManager", "upgrade manager version fail", failure);
                }
            }

            // Persist the new version
            if (refreshVersion) {
                saveLocal();
            }

            // Set even after a failure, so this instance never retries. A retry needs a new
            // instance, for example after clear().
            localRefreshed = true;
            LogUtil.debug("JTProfileManager", "local refreshed");
        }
    }

    /**
     * Runs on the main handler one second after the last putValue that touched a server key. The
     * result is ignored, because uploadProperties already ends errors as an empty stream.
     */
    private void flush(){
        uploadProperties().subscribe();
    }

    public final void postLocalChange(JSONObject changes){
        // No event goes out for a user with no id, matching putValue's early return.
        if(changes == null || TextUtils.isEmpty(userId)){
            return;
        }
        LocalChangeEvent event = new LocalChangeEvent(changes);
        EventBus.getDefault().post(event);
    }

    public final void postServerRefresh(JSONObject refreshes){
        // applyServerProperties passes null when nothing was taken from the server, so in that
        // case no event is posted.
        if(refreshes == null){
            return;
        }
        ServerRefreshEvent event = new ServerRefreshEvent(refreshes);
        EventBus.getDefault().post(event);
    }

    public final void saveLocal(){
        //toSave should has the property timestamps!
        try {
            // A freshly created mPropTimestamps, made in loadLocal when none was stored, is not
            // part of mProfile until this put. Every call writes the whole profile string, not
            // just the changed key.
            mProfile.put("PropTimestamp", mPropTimestamps);
        } catch (JSONException e) {
        }
        mStore.encode(NAME, mProfile.toString());
    }

    public Observable syncToServer(){
        // With no user there is nothing to fetch, so the result is false at once.
        if(TextUtils.isEmpty(userId)){
            return Observable.just(false);
        }
        JSONArray propertyNames = new JSONArray();
        // The request body is one JSON string holding every listed name, for example
        // ["Basic.NickName","Basic.Birthday",...,"requireOrgInvite"].
        for (String key: (List<String>) SERVER_PROPERTY_KEYS) {
            propertyNames.put(key);
        }
        // Observable.just(userId) captures the field when the chain is built. verifyUser rejects a
        // mismatch with ErrorCodeException, and onErrorReturn maps that, like every other error in
        // the chain, to false. When the upload step completes empty, the whole chain completes
        // without a value.
        return Observable.just(propertyNames.toString())
                .zipWith(Observable.just(userId), this::verifyUser)
                .flatMap(UeRequests::getProperties)
                .flatMap(this::applyServerProperties)
                .map(JTProfileManager::passThrough)
                .onErrorReturn(JTProfileManager::returnFalse);
    }

    /**
     * Identity map that keeps the upload result as the chain's Boolean.
     */
    public static Boolean passThrough(Boolean b) {
        return b;
    }

    /**
     * The error is discarded; any failure in syncToServer reports only false.
     */
    public static Boolean returnFalse(Throwable t) {
        return false;
    }

    /**
     * Exceptions.propagate lets the ErrorCodeException leave the zip function, whose signature
     * allows no checked exception.
     */
    private String verifyUser(String s, String userId) {
        if (!TextUtils.equals(userId, this.userId)) {
            throw Exceptions.propagate(new ErrorCodeException("user changed"));
        }
        return s;
    }

    // Merges the server properties with the local profile: the newer side wins,
    // device-derived values are refreshed, and changed values are uploaded.
    private ObservableSource<Boolean> applyServerProperties(String result) {
        try {
            // Replaced wholesale on each sync, so anything the previous map held that the server
            // no longer returns is gone from it. If the response turns out empty below, it stays
            // an empty object, not null, and putValue starts scheduling uploads for server keys.
            serverProperties = new JSONObject();
            JSONArray array = new JSONArray(result);
            boolean modified = false;
            // An empty response merges nothing and yields false, without an upload or a refresh
            // event.
            if (array.length() == 0) {
                return Observable.just(false);
            }
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);
                // Each element carries a name and a value, and every value is kept as a string.
                String key = object.optString("MtcUePropertyNameKey");
                String value = object.optString("MtcUePropertyValueKey");
                serverProperties.put(key, value);
            }
            JSONObject fetchedValues = null;
            double pt = 0;
            try {
                // The server's last upload time in seconds. A missing value reads as "", and
                // parseDouble("") throws, so pt stays 0.
                pt = Double.parseDouble(serverProperties.optString("PropTimestamp"));
            } catch (NumberFormatException ignore) {
            }

            // The system locale feeds Device.Lang and Device.Country, while Basic.Lang uses the
            // app's own locale.
            final Locale locale = LocaleUtils.getSystemLocale();

            for (String key : (List<String>) SERVER_PROPERTY_KEYS) {
                double localTime;
                String localValue;
                String serverValue;
                if ("PropTimestamp".equals(key)) {
                    continue;
                }
                // In each device-derived branch below, a matching server value is skipped with
                // continue. A different value is overwritten in serverProperties only, never in
                // mProfile, and the loop then reaches modified = true at its end.
                if ("app".equals(key)) {
                    String packageName = DeviceInfoKt.getPackageName();
                    String value = serverProperties.optString(key);
                    if (value.equals(packageName)) {
                        continue;
                    }
                    serverProperties.put(key, packageName);
                } else if ("PermissionFlags".equals(key)) {
                    // The local flags always win: any difference replaces the server value with
                    // the local one, whatever the timestamps say.
                    int flags = mProfile.optInt(key);
                    int serverFlags = serverProperties.optInt(key);
                    if (serverFlags == flags) {
                        continue;
                    }
                    serverProperties.put(key, flags);
                } else if ("Basic.Lang".equals(key)) {
                    String lang = LocaleUtils.getAppLocale().getLanguage();
                    String value = serverProperties.optString(key);
                    if (value.equals(lang)) {
                        continue;
                    }
                    serverProperties.put(key, lang);
                } else if ("Device.Lang".equals(key)) {
                    String lang = locale.getLanguage();
                    String value = serverProperties.optString(key);
                    if (value.equals(lang)) {
                        continue;
                    }
                    serverProperties.put(key, lang);
                } else if ("Device.Country".equals(key)) {
                    String country = locale.getCountry();
                    String value = serverProperties.optString(key);
                    if (value.equals(country)) {
                        continue;
                    }
                    serverProperties.put(key, country);
                } else if ("Public.Version".equals(key)) {
                    String version = "android." + DeviceInfoKt.getVersionCode();
                    String value = serverProperties.optString(key);
                    if (value.equals(version)) {
                        continue;
                    }
                    serverProperties.put(key, version);
                } else if("channel".equals(key)){
                    String channel = StoreChannel.getChannel();
                    String value = serverProperties.optString(key);
                    if (value.equals(channel)) {
                        continue;
                    }
                    serverProperties.put(key, channel);
                } else if ("Public.TimeZone".equals(key)) {
                    // The raw offset leaves out daylight saving and is sent in seconds. For
                    // example, an offset of 19800000 ms becomes "19800".
                    String timeZone = String.valueOf(TimeZone.getDefault().getRawOffset()/1000);
                    String value = serverProperties.optString(key);
                    if (value.equals(timeZone)) {
                        continue;
                    }
                    serverProperties.put(key, timeZone);
                } else if ("blockStrangers".equals(key) && !StoreChannel.isNormalMode()) {
                    String value = serverProperties.optString(key);
                    if (value.equals("1")) {
                        continue;
                    }
                    serverProperties.put(key, "1");
                } else if ("requireOrgInvite".equals(key) && !StoreChannel.isKidsMode()) {
                    String value = serverProperties.optString(key);
                    if (!value.equals("1")) {
                        continue;
                    }
                    serverProperties.put(key, "0");
                } else {
                    // A timestamp merge for every other key. Example: local time 100 and server
                    // PropTimestamp 200 with different values, so the server value is copied into
                    // mProfile and reported. Local time 300 against 200 keeps the local value and
                    // schedules an upload.
                    localTime = mPropTimestamps.optDouble(key, 0);
                    localValue = mProfile.optString(key);
                    serverValue = serverProperties.optString(key);
                    if (!localValue.equals(serverValue)) {
                        // Equal timestamps do not count as newer here, so with local time 200 and
                        // pt 200 the second branch applies.
                        if (localTime < pt) {
                            mProfile.put(key, serverValue);
                            if (fetchedValues == null) {
                                fetchedValues = new JSONObject();
                            }
                            fetchedValues.put(key, serverValue);
                            LogUtil.debug("JTProfileManager", "correctToLocal(" + key + "):" + serverValue);
                        } else if (localTime > 0) {
                            serverProperties.put(key, localValue);
                            LogUtil.debug("JTProfileManager", "correctToServer(" + key + "):" + localValue);
                            modified = true;
                        }
                        continue;
                    } else {
                        continue;
                    }
                }
                // Only the device-derived branches reach this line; the timestamp merge always
                // leaves through continue.
                modified = true;
            }

            // A sign-up date longer than ten characters is divided by 1000 and then stored
            // everywhere. For example, "1700000000123" becomes "1700000000" in mProfile and
            // serverProperties, and it is reported and uploaded.
            String value = serverProperties.optString("signUpDate");
            if (value.length() > 10) {
                value = String.valueOf(Long.parseLong(value) / 1000);
                mProfile.put("signUpDate", value);
                if (fetchedValues == null) {
                    fetchedValues = new JSONObject();
                }
                fetchedValues.put("signUpDate", value);
                serverProperties.put("signUpDate", value);
                modified = true;
            }

            // These values were put straight into mProfile without new timestamps, so they are
            // saved here in one write.
            if (fetchedValues != null) {
                saveLocal();
            }

            // Posted before any upload, so listeners see the fetched values even when the upload
            // later fails.
            postServerRefresh(fetchedValues);

            // An upload happens only when the server copy was corrected. Otherwise the result is
            // true.
            if (modified) {
                return uploadProperties();
            } else {
                return Observable.just(true);
            }
        } catch (Exception e) {
            LogUtil.errorWithThrowable("JTProfileManager", "refresh server fail", e);
        }
        // Any JSON or number error above is logged, and the result is false.
        return Observable.just(false);
    }

    public final Observable uploadProperties() {
        // Sends the whole serverProperties map, not just the changed keys. A user mismatch or any
        // request error ends the stream empty, without an error or a value.
        return Observable.just(new JSONArray())
                .map(this::appendPropertyEntries)
                .map(JSONArray::toString)
                .compose(NetworkTransformers.defaultTimeoutTransformer())
                .zipWith(Observable.just(userId), this::verifyUserId)
                .flatMap(UeRequests::setProperties)
                .onErrorResumeWith(Observable.empty());
    }

    private JSONArray appendPropertyEntries(JSONArray array) throws JSONException {
        // Example: {"Basic.NickName":"Ann"} becomes
        // [{"MtcUePropertyNameKey":"Basic.NickName","MtcUePropertyValueKey":"Ann"}], followed by a
        // fresh PropTimestamp entry.
        Iterator<String> iterator = serverProperties.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = serverProperties.optString(key);
            if ("PropTimestamp".equals(key)) {
                continue;
            }
            JSONObject object = new JSONObject();
            object.put("MtcUePropertyNameKey", key);
            object.put("MtcUePropertyValueKey", value);
            array.put(object);
        }
        JSONObject object = new JSONObject();
        object.put("MtcUePropertyNameKey", "PropTimestamp");
        // The server's PropTimestamp becomes the upload time in seconds. Example: an upload at 105
        // means that on another device a key last edited locally at 90 and now differing takes the
        // server value at its next sync.
        object.put("MtcUePropertyValueKey", String.valueOf(TimestampSync.INSTANCE.getServerTime2()/1000));
        array.put(object);
        return array;
    }

    /**
     * Identical check to verifyUser, used on the upload side.
     */
    private String verifyUserId(String s, String userId) {
        if (!TextUtils.equals(userId, this.userId)) {
            throw Exceptions.propagate(new ErrorCodeException("user changed"));
        }
        return s;
    }

    public static class ServerRefreshEvent {
        /**
         * The values taken from the server in one sync, keyed by property name. postServerRefresh
         * never sends null.
         */
        public JSONObject payload;

        public ServerRefreshEvent(JSONObject payload) {
            this.payload = payload;
        }

        /** The payload under the name that the second-phone screens read. */
        public JSONObject getMRefreshedProperties() {
            return payload;
        }
    }

    public static class LocalChangeEvent {
        /**
         * Built by putValue with exactly one key and its new value.
         */
        public JSONObject payload;

        public LocalChangeEvent(JSONObject payload) {
            this.payload = payload;
        }

        /** The payload under the name that the second-phone screens read. */
        public JSONObject getMChangedProperties() {
            return payload;
        }
    }

    public static Map<String, String> buildSignUpProperties(String nickName, long birthdayMillis) {
        // Fills the first server properties for a new account; every key it sets appears in
        // SERVER_PROPERTY_KEYS.
        Map<String, String> props = new HashMap<>();
        props.put("Basic.NickName", nickName);
        // A birthday of 0 or less is left out. The US locale keeps the digits of "yyyy-MM-dd" in
        // ASCII.
        if (birthdayMillis > 0) {
            String birthday = DateFormats.formatDate(birthdayMillis, "yyyy-MM-dd", Locale.US);
            props.put("Basic.Birthday", birthday);
        }

        // The sign-up date and PropTimestamp get the same server time in seconds, so these initial
        // values count as written at that moment.
        final long signUpDate = TimestampSync.INSTANCE.getServerTime2() / 1000;
        props.put("signUpDate", String.valueOf(signUpDate));
        props.put("PropTimestamp", String.valueOf(signUpDate));
        props.put("blockStrangers", "1");

        return props;
    }

    public String getUuid() {
        return mProfile.optString("uuid");
    }

    public void setUuid(String uuid) {
        putValue("uuid", uuid);
    }

    public String getBasicCountry() {
        return mProfile.optString("Basic.Country");
    }

    public void setBasicCountry(String basicCountry) {
        putValue("Basic.Country", basicCountry);
    }

    //需要同步到服务器
    /** The user's own name, as the chat screen reads it. */
    public String getName() {
        return getNickName();
    }

    /** The name this user sends under: the nickname. */
    public String getDisplayName() {
        return getNickName();
    }

    public String getNickName(){
        return mProfile.optString("Basic.NickName");
    }

    @Nullable
    public String getBasicGender() {
        return mProfile.optString("Basic.Gender");
    }

    public void setBasicGender(@NonNull String value) {
        putValue("Basic.Gender", value);
    }

    public void setBasicBirthday(String birthday) {
        putValue("Basic.Birthday", birthday);
    }

    public String getBasicBirthday() {
        return mProfile.optString("Basic.Birthday");
    }

    public long getBirthdayMillis(){
        String birthday = getBasicBirthday();
        // "1900-01-01" is treated like a missing birthday, and both return -1.
        if(!TextUtils.isEmpty(birthday) && !birthday.equals("1900-01-01")){
            return DateFormats.parseDate(birthday, "yyyy-MM-dd", Locale.US);
        }
        return -1;
    }

    public void setBirthday(long birthday){
        // Formatted in the same US-locale pattern that getBirthdayMillis parses back.
        String date = DateFormats.formatDate(birthday,
                "yyyy-MM-dd", Locale.US);
        setBasicBirthday(date);
    }

    public void setNickName(String value) {
        putValue("Basic.NickName", value);
    }

    public String getCyvabexId() {
        // An empty stored value also returns null, through getStringOrDefault.
        return getStringOrDefault("cyvabexId", null);
    }

    /** The user's id under the name that the benefits page reads; empty until one is set. */
    public String getAccountName() {
        return getCyvabexId();
    }

    /**
     * The account that the user signs in with besides the id: the bound email, else the bound
     * phone; empty when neither is bound.
     */
    public String getVerifiedAccount() {
        String email = getUeEmail();
        return !TextUtils.isEmpty(email) ? email : TextUtils.isEmpty(getPhone()) ? "" : getPhone();
    }

    public String getLinkedAccount() {
        return getVerifiedAccount();
    }

    public boolean setCyvabexId(String cyvabexId) {
        // Always returns true; putValue reports no failure.
        putValue("cyvabexId", cyvabexId);
        return true;
    }

    public String getPhone() {
        return getStringOrDefault("phone", null);
    }

    @Nullable
    public String getPhoneCountry() {
        return mProfile.optString("Phone.Country");
    }

    public void setPhoneCountry(@Nullable String phoneCountry) {
        putValue("Phone.Country", phoneCountry);
    }

    public String getParentPhone() {
        return getStringOrDefault("parentPhone", null);
    }

    public void setPhone(String phone) {
        putValue("phone", phone);
    }

    public void setParentPhone(String parentPhone) {
        putValue("parentPhone", parentPhone);
    }

    public String getLoginToken() {
        return mProfile.optString("loginToken");
    }

    /** The login token, as the HTTP client sends it in its authorization header. */
    public String getAuthorization() {
        return getLoginToken();
    }

    public void setLoginToken(String value) {
        putValue("loginToken", value);
    }

    public String getLoginCountry() {
        return mProfile.optString("loginCountry");
    }

    public void setLoginCountry(String value) {
        putValue("loginCountry", value);
    }

    public long getLastLoginTimeMillis() {
        return mProfile.optLong("lastLoginTimeMillis");
    }

    public void markLastLogin() {
        // Stores the server time as returned, without the division by 1000 that putValue applies
        // to the per-key timestamps.
        putValue("lastLoginTimeMillis", TimestampSync.INSTANCE.getServerTime2());
    }

    public final void syncFamilyDue() {
        // Example: own due 0 and member due 500 store 500 under "familyDue". That is a server key,
        // so once serverProperties exists the value is uploaded.
        putValue("familyDue", getFamilyDue());
    }

    public boolean isReadReceipts() {
        // A missing value counts as "1", so read receipts are on until the user turns them off.
        return "1".equals(getStringOrDefault("readReceipts", "1"));
    }

    public void setReadReceipts(boolean isReadReceipts) {
        putValue("readReceipts", isReadReceipts ? "1" : "0");
    }

    public boolean isBlockStrangers() {
        // In any mode other than normal, this is true whatever is stored; applyServerProperties
        // also forces the server value to "1" there.
        return !StoreChannel.isNormalMode() || "1".equals(getStringOrDefault("blockStrangers", "0"));
    }

    public void setBlockStrangers(boolean block) {
        putValue("blockStrangers", block ? "1" : "0");
    }

    public String getCallerId() {
        return mProfile.optString("callerID");
    }

    public void setCallerId(String value) {
        putValue("callerID", value);
    }

    public long getServerFriendRefreshTime() {
        return mProfile.optLong("serverFriendRefreshTime");
    }

    public void setServerFriendRefreshTime(long time) {
        putValue("serverFriendRefreshTime", time);
    }

    public void setServerGroupUpdateTime(long time) {
        putValue("serverGroupUpdateTime", time);
    }

    public long getServerGroupUpdateTime() {
        // Returns -1 when the key has never been written.
        return mProfile.optLong("serverGroupUpdateTime", -1);
    }

    public boolean isPremiumActive() {
        return mProfile.optBoolean("isPremiumActive");
    }

    public void setPremiumActive(boolean active) {
        // The value is stored first, so VipMaskTracker.trackVipType sees the new state. The other
        // VIP setters follow the same order.
        putValue("isPremiumActive", active);
        VipMaskTracker.trackVipType();
    }

    public long getPremiumDue() {
        return mProfile.optLong("premiumDue");
    }

    /** The due times under the names that the purchase screens read. */
    public long getPremiumVipExpireTime() {
        return getPremiumDue();
    }

    public long getVipExpireTime() {
        return getPremiumDue();
    }

    public long getFamilyVipExpireTime() {
        return getMyFamilyDue();
    }

    public void setPremiumDue(long dueTime) {
        putValue("premiumDue", dueTime);
    }

    public boolean isPlusActive() {
        return mProfile.optBoolean("isPlusActive");
    }

    public void setPlusActive(boolean active) {
        putValue("isPlusActive", active);
        VipMaskTracker.trackVipType();
    }

    public long getPlusDue() {
        return mProfile.optLong("plusDue");
    }

    public void setPlusDue(long dueTime) {
        putValue("plusDue", dueTime);
    }

    public boolean isKidsVipActive() {
        return mProfile.optBoolean("isKidsVipActive");
    }

    public void setKidsVipActive(boolean active) {
        putValue("isKidsVipActive", active);
        VipMaskTracker.trackVipType();
    }

    public long getKidsVipDue() {
        return mProfile.optLong("kidsVipDue");
    }

    public void setKidsVipDue(long dueTime) {
        putValue("kidsVipDue", dueTime);
    }

    public long getFamilyDue() {
        // getFamilyDue reports the larger of the two family dues, and syncFamilyDue stores that
        // value on the server key.
        return Math.max(getMyFamilyDue(), getFamilyMemberDue());
    }

    public boolean isMyFamilyActive() {
        return mProfile.optBoolean("isMyFamilyActive");
    }

    public void setMyFamilyActive(boolean active) {
        putValue("isMyFamilyActive", active);
        VipMaskTracker.trackVipType();
    }

    public long getMyFamilyDue() {
        return mProfile.optLong("myFamilyDue");
    }

    public void setMyFamilyDue(long dueTime) {
        putValue("myFamilyDue", dueTime);
        // Every change to either due re-derives "familyDue".
        syncFamilyDue();
    }

    public String getFamilyId() {
        return mProfile.optString("familyId");
    }

    public long getFamilyMemberDue() {
        return mProfile.optLong("familyMemberDue");
    }

    public void setFamilyId(String familyId) {
        putValue("familyId", familyId);
    }

    public void setFamilyMemberDue(long dueTime) {
        putValue("familyMemberDue", dueTime);
        syncFamilyDue();
    }

    public boolean isEducationActive() {
        return mProfile.optBoolean("isEducationActive");
    }

    public void setEducationActive(boolean active) {
        putValue("isEducationActive", active);
        VipMaskTracker.trackVipType();
    }

    public long getEducationDue() {
        return mProfile.optLong("educationDue");
    }

    public void setEducationDue(long dueTime) {
        putValue("educationDue", dueTime);
    }

    public long getSignUpDate() {
        return mProfile.optLong("signUpDate");
    }

    public void setSignUpDate(long signUpDate) {
        // Stored as a string to match the server's string form; getSignUpDate parses it back with
        // optLong.
        putValue("signUpDate", String.valueOf(signUpDate));
    }

    /**
     * Where the account's sign-up stands, kept on this device; the kids app sets -1 once its
     * sign-up is done.
     */
    public void setSignUpStatus(int status) {
        putValue("signUpStatus", status);
    }

    public long getVipGuideShowTime() {
        return mProfile.optLong("vipGuideShowTime");
    }

    public void markVipGuideShown() {
        // Records the current server time as the guide's last show time, undivided, like
        // markLastLogin.
        putValue("vipGuideShowTime", TimestampSync.INSTANCE.getServerTime2());
    }

    public int getVipGuideShowCount() {
        return mProfile.optInt("vipGuideShowCount");
    }

    public void incrementVipGuideShowCount() {
        int showCount = getVipGuideShowCount();
        // Read and write are separate steps, so two callers at once can lose one increment.
        putValue("vipGuideShowCount", showCount + 1);
    }

    public String getUeCountryCode() {
        return getStringOrDefault("Ue.CountryCode", null);
    }

    public void setUeCountryCode(String ueCountryCode) {
        putValue("Ue.CountryCode", ueCountryCode);
    }

    public String getUeFacebook() {
        return getStringOrDefault("Ue.Facebook", null);
    }

    public void setUeFacebook(String ueFacebook) {
        putValue("Ue.Facebook", ueFacebook);
    }

    public String getUeGoogle() {
        return getStringOrDefault("Ue.Google", null);
    }

    public void setUeGoogle(String ueGoogle) {
        putValue("Ue.Google", ueGoogle);
    }

    public String getHdAvatarUrl() {
        return mProfile.optString("hdAvatarUrl");
    }

    public void setHdAvatarUrl(String ueAvatar) {
        putValue("hdAvatarUrl", ueAvatar);
    }

    public String getUeEmail() {
        return getStringOrDefault("Ue.Email", null);
    }

    public void setUeEmail(String ueEmail) {
        putValue("Ue.Email", ueEmail);
    }

    public String getUeHuawei() {
        return getStringOrDefault("Ue.Huawei", null);
    }

    public void setUeHuawei(String ueHuawei) {
        putValue("Ue.Huawei", ueHuawei);
    }

    public String getDisplayFamilyGroupId() {
        return mProfile.optString("displayFamilyGroupId");
    }

    public void setDisplayFamilyGroupId(String displayFamilyGroupId) {
        putValue("displayFamilyGroupId", displayFamilyGroupId);
    }

    public void setBleDevices(List<JTBleDevice> devices) {
        // An empty or null list is stored as "", so getBleDevices then returns null rather than an
        // empty list.
        if (devices != null && !devices.isEmpty()) {
            putValue("bleDevices", JsonParser.toJson(devices));
        } else {
            putValue("bleDevices", "");
        }
    }

    @Nullable
    public List<JTBleDevice> getBleDevices() {
        String devicesString = mProfile.optString("bleDevices");
        // Null both when nothing was stored and after an empty list was stored.
        if (TextUtils.isEmpty(devicesString)) {
            return null;
        }
        return JsonParser.fromJson(devicesString, new TypeToken<ArrayList<JTBleDevice>>() {
        }.getType());
    }

    public void setUploadContactVersion(int value) {
        putValue("uploadContactVersion", value);
    }

    public int getUploadContactVersion() {
        return mProfile.optInt("uploadContactVersion");
    }

    public boolean isTalkieGuideShown() {
        // True once the stored version is at least the constant that setTalkieGuideShownVersion
        // writes; a missing key reads as 0.
        return mProfile.optInt("talkieGuideShownVersion", 0) >= 250604;
    }

    public void setTalkieGuideShownVersion() {
        putValue("talkieGuideShownVersion", 250604);
    }

    public int getLiveLocationSharingCount() {
        return mProfile.optInt("liveLocationSharingCount");
    }

    public void setLiveLocationSharingCount(int value) {
        putValue("liveLocationSharingCount", value);
    }

    public String getLiveLocationSharingData() {
        return mProfile.optString("liveLocationSharingData");
    }

    public void setLiveLocationSharingData(String data) {
        putValue("liveLocationSharingData", data);
    }

    /** The sharings that the server listed last, kept as JSON in liveLocationSharingData. */
    public List<JTLiveLocationSharing> getLiveLocationSharings() {
        String data = getLiveLocationSharingData();
        // Unlike getBleDevices, this returns a new empty list instead of null when nothing is
        // stored.
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        return JsonParser.fromJson(data, new TypeToken<ArrayList<JTLiveLocationSharing>>() {
        }.getType());
    }

    /** Keeps the sharings, and as liveLocationSharingCount how many of them the user still shares to. */
    public void setLiveLocationSharings(List<JTLiveLocationSharing> sharings) {
        // Example: three sharings of which two have a fromUser status of "start" store all three
        // as JSON and a count of 2.
        int sharing = 0;
        for (JTLiveLocationSharing item : sharings) {
            if ("start".equals(item.getFromUser().getShareStatus())) {
                sharing++;
            }
        }
        setLiveLocationSharingData(JsonParser.toJson(sharings));
        setLiveLocationSharingCount(sharing);
    }

    public void setProcessedSystemInfoActivityIds(List<String> ids) {
        // An empty or null list is stored as "", and the getter then returns null.
        if (ids != null && !ids.isEmpty()) {
            putValue("processedSystemInfoActivityIds", JsonParser.toJson(ids));
        } else {
            putValue("processedSystemInfoActivityIds", "");
        }
    }

    @Nullable
    public List<String> getProcessedSystemInfoActivityIds() {
        String idsString = mProfile.optString("processedSystemInfoActivityIds");
        if (TextUtils.isEmpty(idsString)) {
            return null;
        }
        return JsonParser.fromJson(idsString, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public boolean isPersonalizationOff() {
        // A missing value counts as "1", so personalization is off until it is turned on.
        return "1".equals(mProfile.optString("personalizationOff", "1"));
    }

    public void setPersonalizationOff(boolean personalizationOff) {
        putValue("personalizationOff", personalizationOff ? "1" : "0");
    }

    public boolean isParentOutCallActive() {
        return mProfile.optBoolean("isParentOutCallActive");
    }

    public void setParentOutCallActive(boolean active) {
        putValue("isParentOutCallActive", active);
        VipMaskTracker.trackVipType();
    }

    public long getParentOutCallDue() {
        return mProfile.optLong("parentOutCallDue");
    }

    public void setParentOutCallDue(long dueTime) {
        putValue("parentOutCallDue", dueTime);
    }

    public List<SecondPhoneBean> getSecondPhoneList() {
        // Parsed once per instance. Later writes update this same list in place, so the cache and
        // the stored JSON stay in step.
        if (secondPhoneCache == null && !TextUtils.isEmpty(mProfile.optString("secondPhoneList"))) {
            secondPhoneCache = JsonParser.fromJson(mProfile.optString("secondPhoneList"), new TypeToken<ArrayList<SecondPhoneBean>>() {
            }.getType());
        }
        // Falls back to a new empty list when nothing is stored, so callers never get null.
        if (secondPhoneCache == null) {
            secondPhoneCache = new ArrayList<>();
        }
        return secondPhoneCache;
    }

    public void setSecondPhoneList(List<SecondPhoneBean> list) {
        // Returns early when the incoming list serializes to exactly what is stored. An empty list
        // with nothing stored matches "".
        if (TextUtils.equals(mProfile.optString("secondPhoneList"), list.isEmpty() ? "" : JsonParser.toJson(list))) {
            return;
        }
        List<SecondPhoneBean> secondPhoneList = getSecondPhoneList();
        // An empty list clears the cache in place, and putValue with null removes the key from the
        // profile.
        if (list.isEmpty()) {
            secondPhoneList.clear();
            putValue("secondPhoneList", null);
            return;
        }
        // Starts as a copy of the current entries. Every entry that the incoming list still
        // contains is removed from it, so what remains are the entries to drop.
        List<SecondPhoneBean> oldSecondPhoneList = new ArrayList<>();
        oldSecondPhoneList.addAll(secondPhoneList);
        for (SecondPhoneBean bean : list) {
            // Entries are matched through SecondPhoneBean.equals; indexOf and remove both rely on
            // it.
            oldSecondPhoneList.remove(bean);
            int index = secondPhoneList.indexOf(bean);
            if (index == -1) {
                secondPhoneList.add(bean);
            } else {
                SecondPhoneBean oldBean = secondPhoneList.get(index);
                // A matching entry is replaced in place only when its VIP flag or phone number
                // changed or its expiry grew. A shorter expiry keeps the old entry. Example:
                // stored [A,B] and incoming [B',C] give [B',C], with A dropped and C appended.
                if (bean.isVip() != oldBean.isVip() || bean.getExpireTime() > oldBean.getExpireTime() || !TextUtils.equals(bean.getPhoneNumber(), oldBean.getPhoneNumber())) {
                    secondPhoneList.remove(index);
                    secondPhoneList.add(index, bean);
                } else {
                    continue;
                }
            }
        }
        // removeAll drops every stored entry equal to a dropped one, not just the first.
        if (!oldSecondPhoneList.isEmpty()) {
            secondPhoneList.removeAll(oldSecondPhoneList);
        }
        putValue("secondPhoneList", JsonParser.toJson(secondPhoneList));
    }

    /** A number just bought or renewed: added, or its entry replaced when it changed. */
    public void updateSecondPhone(SecondPhoneBean bean) {
        addSecondPhone(bean);
    }

    public void addSecondPhone(SecondPhoneBean bean) {
        List<SecondPhoneBean> secondPhoneList = getSecondPhoneList();
        // Unlike setSecondPhoneList, any expiry change here, shorter or longer, replaces the
        // entry.
        int index = secondPhoneList.indexOf(bean);
        if (index == -1) {
            secondPhoneList.add(bean);
        } else {
            SecondPhoneBean oldBean = secondPhoneList.get(index);
            // When nothing differs, the method returns before writing, so no save or event
            // happens.
            if (bean.isVip() != oldBean.isVip() || bean.getExpireTime() != oldBean.getExpireTime() || !TextUtils.equals(bean.getPhoneNumber(), oldBean.getPhoneNumber())) {
                secondPhoneList.remove(index);
                secondPhoneList.add(index, bean);
            } else {
                return;
            }
        }
        putValue("secondPhoneList", JsonParser.toJson(secondPhoneList));
    }

    public List<OutCallBean> getOutCallList() {
        if (outCallCache == null && !TextUtils.isEmpty(mProfile.optString("outCallList"))) {
            outCallCache = JsonParser.fromJson(mProfile.optString("outCallList"), new TypeToken<ArrayList<OutCallBean>>() {
            }.getType());
        }
        if (outCallCache == null) {
            outCallCache = new ArrayList<>();
        }
        return outCallCache;
    }

    public void setOutCallList(List<OutCallBean> list) {
        // Same early return as setSecondPhoneList. The empty branch below also refreshes the VIP
        // tracking.
        if (TextUtils.equals(mProfile.optString("outCallList"), list.isEmpty() ? "" : JsonParser.toJson(list))) {
            return;
        }
        List<OutCallBean> outCallList = getOutCallList();
        if (list.isEmpty()) {
            outCallList.clear();
            putValue("outCallList", null);
            // The list is cleared before tracking, so VipMaskTracker sees no out-call entries.
            VipMaskTracker.trackVipType();
            return;
        }
        List<OutCallBean> oldOutCallList = new ArrayList<>();
        oldOutCallList.addAll(outCallList);
        for (OutCallBean bean : list) {
            oldOutCallList.remove(bean);
            int index = outCallList.indexOf(bean);
            if (index == -1) {
                outCallList.add(bean);
            } else {
                OutCallBean oldBean = outCallList.get(index);
                // An entry is replaced when its VIP flag changed or its expiry, used time or total
                // time grew. Example: old used 30 and total 100 against incoming used 20 and total
                // 120, so the total triggers the replace.
                if (bean.isVip() != oldBean.isVip() || bean.getExpireTime() > oldBean.getExpireTime() || bean.getUsedTime() > oldBean.getUsedTime() || bean.getTotalTime() > oldBean.getTotalTime()) {
                    // Used and total time never go down. In the example the incoming bean is
                    // raised to used 30 before it takes the old entry's place. The passed bean
                    // itself is changed.
                    if (bean.getUsedTime() < oldBean.getUsedTime()) {
                        bean.setUsedTime(oldBean.getUsedTime());
                    }
                    if (bean.getTotalTime() < oldBean.getTotalTime()) {
                        bean.setTotalTime(oldBean.getTotalTime());
                    }
                    outCallList.remove(index);
                    outCallList.add(index, bean);
                } else {
                    continue;
                }
            }
        }
        // Entries missing from the incoming list are removed, as in setSecondPhoneList.
        if (!oldOutCallList.isEmpty()) {
            outCallList.removeAll(oldOutCallList);
        }
        putValue("outCallList", JsonParser.toJson(outCallList));
        VipMaskTracker.trackVipType();
    }

    public void addOutCall(OutCallBean bean) {
        List<OutCallBean> outCallList = getOutCallList();
        int index = outCallList.indexOf(bean);
        if (index == -1) {
            outCallList.add(bean);
        } else {
            OutCallBean oldBean = outCallList.get(index);
            // Uses the same replace and no-decrease rule as setOutCallList, and changes the passed
            // bean the same way.
            if (bean.isVip() != oldBean.isVip() || bean.getExpireTime() > oldBean.getExpireTime() || bean.getUsedTime() > oldBean.getUsedTime() || bean.getTotalTime() > oldBean.getTotalTime()) {
                if (bean.getUsedTime() < oldBean.getUsedTime()) {
                    bean.setUsedTime(oldBean.getUsedTime());
                }
                if (bean.getTotalTime() < oldBean.getTotalTime()) {
                    bean.setTotalTime(oldBean.getTotalTime());
                }
                outCallList.remove(index);
                outCallList.add(index, bean);
            }
        }
        // Unlike addSecondPhone, this always writes and tracks, even when the entry was left
        // unchanged; putValue then skips the write only if the JSON string is equal.
        putValue("outCallList", JsonParser.toJson(outCallList));
        VipMaskTracker.trackVipType();
    }

    public int getVipDiscountCount() {
        // Returns -2 when the key has never been written.
        return mProfile.optInt("vipDiscountCount", -2);
    }

    public long getVipDiscountStartTime() {
        return mProfile.optLong("vipDiscountStartTime");
    }

    public void setVipDiscountCount(int value) {
        putValue("vipDiscountCount", value);
    }

    public void setVipDiscountStartTime(long value) {
        putValue("vipDiscountStartTime", value);
    }

    public String getStringOrDefault(String key, String def){
        // An empty stored string is treated like a missing key and yields def.
        String value = mProfile.optString(key);
        if(!TextUtils.isEmpty(value)){
            return value;
        }
        return def;
    }

    public String getUserId() {
        return userId;
    }

    /** The signed-in user's id, as the live-location list asks for it. */
    public String currentUserId() {
        return userId;
    }

    /** The signed-in user as a ServerFriend (toServerFriend). */
    public ServerFriend getServerFriend() {
        return toServerFriend();
    }

    /** The signed-in user's own profile as a ServerFriend (toServerFriend). */
    public ServerFriend getSelfProfile() {
        return toServerFriend();
    }

    public ServerFriend toServerFriend() {
        // Builds a new unmanaged ServerFriend on each call, from the current profile values and
        // this app's package name.
        return new ServerFriend()
                .withUid(userId)
                .withAvatarUrl(getHdAvatarUrl())
                .withCyvabexId(getCyvabexId())
                .withNickName(getNickName())
                .withPackageName(DeviceInfoKt.getPackageName())
                .withFamilyDue(getFamilyDue())
                .withPremiumDue(getPremiumDue())
                .withKidsPremiumDue(getKidsVipDue());
    }

    public void setWifiTrafficMode(String wifiTrafficMode) {
        putValue("wifiTrafficMode", wifiTrafficMode);
    }

    public String getWifiTrafficMode() {
        return mProfile.optString("wifiTrafficMode");
    }

    public void setCellularTrafficMode(String cellularTrafficMode) {
        putValue("cellularTrafficMode", cellularTrafficMode);
    }

    public String getCellularTrafficMode() {
        return mProfile.optString("cellularTrafficMode");
    }

    public int getAnalyticFlags() {
        return mProfile.optInt("AnalyticFlags");
    }

    public void setRingtoneIm(String value) {
        putValue("ringtoneIM", value);
    }

    public void setRingtoneVideo(String value) {
        putValue("ringtoneVideo", value);
    }

    public boolean isMomentPrivacyApproved() {
        // Without a stored value, this is true except in kids mode.
        return mProfile.optBoolean("momentPrivacyApproved", !StoreChannel.isKidsMode());
    }

    public void setCachedVersion(int version) {
        // Memory only; a new instance starts again at 0.
        this.cachedVersion = version;
    }

    public int getCachedVersion() {
        return cachedVersion;
    }

    /** The granted-permission bits kept in the profile (PermissionFlags). */
    public int getPermissionFlags() {
        return mProfile.optInt("PermissionFlags");
    }

    public void addPermissionFlag(int flags) {
        int oldFlags = mProfile.optInt("PermissionFlags");
        // Returns when every requested bit is already set. Example: stored 5 (binary 101) with
        // flags 4 is unchanged, and with flags 2 it stores 7.
        if ((oldFlags & flags) == flags) {
            return;
        }
        putValue("PermissionFlags", oldFlags | flags);
    }

    public void removePermissionFlag(int flags) {
        int oldFlags = mProfile.optInt("PermissionFlags");
        // Clears the bits only when all of them are set. Example: stored 5 with flags 1 stores 4,
        // and with flags 2 it returns, since 5 & 2 is 0.
        if ((oldFlags & flags) != flags) {
            return;
        }
        putValue("PermissionFlags", oldFlags & ~flags);
    }

    public final void putValue(String key, Object value) {
        // With no user, every write is dropped, including the ones made by setters during
        // upgradeLocalData.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        Object old = mProfile.opt(key);
        // Skips the write when the same object or an equal value is already stored. An Integer and
        // a Long with the same number are not equal, so such a write still goes through.
        if(old == value){
            return;
        }else if(old != null && old.equals(value)){
            return;
        }
        try {
            // With Android's org.json, putting null removes the key, so getters fall back to their
            // defaults.
            mProfile.put(key, value);
            // The key's timestamp is the server time in seconds, which applyServerProperties
            // compares against the server's PropTimestamp.
            mPropTimestamps.put(key, TimestampSync.INSTANCE.getServerTime2() / 1000);
            JSONObject changedValues = new JSONObject();
            changedValues.put(key, value);
            postLocalChange(changedValues);
            saveLocal();
            // Only server keys, and only once serverProperties exists. Before the first sync,
            // local changes wait for their timestamps to win the merge. A null value is sent as
            // "".
            if (SERVER_PROPERTY_KEYS.contains(key) && serverProperties != null) {
                serverProperties.put(key, value == null ? "" : value);
                // Removing the pending post first makes several changes within one second produce
                // a single upload of the whole map.
                MtcDelegate.mainHandler.removeCallbacks(mFlush);
                MtcDelegate.mainHandler.postDelayed(mFlush, 1000);
            }
        } catch (Exception e){
        }
    }

    public boolean isImStateTipsShowed() {
        return mProfile.optBoolean("imStateTipsShowed", false);
    }

    public void markImStateTipsShown() {
        putValue("imStateTipsShowed", true);
    }

    public int getActivitySentMessageCount(String activityId) {
        // The counts live as a JSON string under one profile key. A missing string or one that
        // fails to parse gives 0.
        String jsonString = mProfile.optString("activityIdSentMessageCount");
        if (TextUtils.isEmpty(jsonString)) {
            return 0;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            // An activity id that is not present gives 0.
            return object.optInt(activityId);
        } catch (Throwable e) {
            return 0;
        }
    }

    public void incrementActivitySentCount(String activityId) {
        JSONObject object;
        String jsonString = mProfile.optString("activityIdSentMessageCount");
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                object = new JSONObject(jsonString);
            } else {
                object = new JSONObject();
            }
            int value = object.optInt(activityId);
            // Example: {"a":2} becomes {"a":3}, and an unseen id starts at 1. The whole string is
            // rewritten through putValue, so it is timestamped and saved.
            object.put(activityId, value + 1);
            putValue("activityIdSentMessageCount", object.toString());
        } catch (Throwable e) {
        }
    }

    public long getRewardValue(String id) {
        // A cached value is returned without reading the profile.
        Long value = rewardCache.get(id);
        if (value != null) {
            return value;
        }
        JSONObject rewards = mProfile.optJSONObject("rewards");
        // Without a rewards object the result is 0, and nothing is cached, so a later putReward is
        // read from the profile.
        if (rewards == null) {
            return 0;
        }
        value = rewards.optLong(id);
        rewardCache.put(id, value);
        return value;
    }

    public void putReward(String id, long value) throws JSONException {
        // The cache is updated first, so getRewardValue returns the new value at once.
        rewardCache.put(id, value);
        JSONObject rewards = mProfile.optJSONObject("rewards");
        if (rewards == null) {
            rewards = new JSONObject();
        }
        // When the profile already has a rewards object, this puts into that same object.
        rewards.put(id, value);
        putValue("rewards", rewards);
    }

    public static ObservableSource syncFriends(final ServerFriend[] serverFriends) {
        // Each friend's relation is updated through BuddyRelationRx, and handleRelationOk runs for
        // each result. Every success maps to true, and the first error ends the stream with a
        // single false.
        return
                Observable.fromArray(serverFriends)
                        .flatMap(serverFriend -> BuddyRelationRx.updateBuddyRelation(serverFriend))
                        .doOnNext(ServerFriend::handleRelationOk)
                        .map(JTProfileManager::alwaysTrue)
                        .onErrorReturnItem(false);
    }

    /**
     * Discards the uid so that each finished update counts as true.
     */
    public static Boolean alwaysTrue(String uid) {
        return true;
    }

    /** The signed-in user's id, which the moment, live-location and group code call ueUid. */
    public String getUeUid() {
        return getUserId();
    }

    public String getUid() {
        return getUserId();
    }

    /** The user's own avatar, the one the profile keeps (hdAvatarUrl). */
    public String getAvatarUrl() {
        return getHdAvatarUrl();
    }

    /** The calling code of the signed-in phone number (see setUeCountryCode). */
    public String getPhoneCountryCode() {
        return getUeCountryCode();
    }

    /** The ISO country of the SIM (Phone.Country). */
    public String getCountryIso() {
        return getPhoneCountry();
    }

    /** The members above under the names that their callers use. */
    public String getCyvaBexId() {
        return getCyvabexId();
    }

    public String getEmail() {
        return getUeEmail();
    }

    public String getGoogle() {
        return getUeGoogle();
    }

    /** The IM version of the last refresh, kept in memory. */
    public int getImVersion() {
        return getCachedVersion();
    }

    /** 0 until the first login's account refresh has finished (markLastLogin). */
    public long getLastSyncTime() {
        return getLastLoginTimeMillis();
    }

    public int getLocationShareCount() {
        return getLiveLocationSharingCount();
    }

    public String getAvatar() {
        return getHdAvatarUrl();
    }

    /** Fetches the server properties again and applies them. */
    public void refreshProfile() {
        // The merge result is ignored; listeners learn of fetched values through
        // ServerRefreshEvent.
        syncToServer().subscribe();
    }

    /** Uploads the local changes of the server properties. */
    public void refreshSettings() {
        // Sends the current serverProperties at once, without waiting for the one-second debounce
        // that putValue uses.
        uploadProperties().subscribe();
    }
}
