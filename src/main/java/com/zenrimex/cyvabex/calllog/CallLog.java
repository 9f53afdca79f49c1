/*
 * Models one chat message or call record that is stored in Realm and passed between Android
 * components as a Parcelable. Incoming logs come from create or createMessage, which mark them
 * incoming and work out readState through resolveReadState, which may query earlier logs in the
 * given Realm. Outgoing logs come from createFromPerson and its aliases, which set the current
 * user as sender, the server time and a fresh UUID imdnId. getItemType maps type and direction to
 * row kinds for a multi-item list adapter, with isHiddenType checked first. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.zenrimex.cyvabex.calllog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.secondphone.OutChatNavFragment;

import app.message.RealmHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.com_zenrimex_cyvabex_calllog_CallLogRealmProxyInterface;
import io.realm.RealmList;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.util.UUID;

import app.calllog2.SensitivityControlManager;
import app.calllog2.CallLogHolder;
import app.calllog2.KidsFriendControlManager;

import jd.TimestampSync;

import app.group2.RoKidsFriendControl;
import app.group2.RoKidsParentControl;
import app.group2.RoKidsSetting;

import app.util2.StoreChannel;
import app.util2.MtcUserUtils;

/**
 * Realm-backed entry for one chat message or call record. Getters and setters delegate to the com_zenrimex_cyvabex_calllog_CallLogRealmProxyInterface
 * accessor methods rather than touching fields directly, so both paths must stay in step.
 */
public class CallLog extends RealmObject implements Parcelable, MultiItemEntity, com_zenrimex_cyvabex_calllog_CallLogRealmProxyInterface {

    /**
     * Primary key, and the only field that equals and hashCode compare. Logs not yet given a logId
     * all hold 0, so they compare equal to each other.
     */
    @PrimaryKey
    public int logId;
    /**
     * Stored as text; setConfId writes a conference id here as its decimal string.
     */
    public String serverCallId;
    /**
     * Milliseconds as given by the caller; outgoing logs take TimestampSync's server time.
     */
    public long timestamp;
    public boolean incoming;
    /**
     * Numeric state code. create sets 101, or 114 for "Recall" and "React"; createFromPerson sets
     * 100. getStatus and setStatus read and write the same value.
     */
    public int state;
    /**
     * 0 unread, 1 read, 2 read on arrival, as resolveReadState returns them and isRead, isMuted
     * and isReadConfirmed test them.
     */
    public int readState;
    /**
     * For outgoing logs this holds the peer's uri, which getUri also returns.
     */
    public String displayName;
    public String uid;
    /**
     * Drives getItemType and isHiddenType, which both switch on it, so it must never be null: a
     * switch on a null String throws NullPointerException. The no-argument constructor starts it
     * as "".
     */
    public String type;
    /**
     * Holds the real type of a log that is shown with type "Stranger"; getOriginalType and
     * setOriginalType use it.
     */
    public String sourceType;
    public long duration;
    /**
     * The Java field is sequence, but Realm stores it under the name "reason".
     */
    @RealmField("reason")
    public int sequence;
    public String name;
    /**
     * Server message id, -1 when none. resolveReadState skips its database lookup for -1.
     */
    public int msgId;
    public String content;
    public String senderUid;
    public String senderName;
    public String imdnId;
    public String userData;
    public int parentalControl;
    public String extraData;
    /**
     * The stored name is "replyImdnId", though the Java field is mediaDetail.
     */
    @RealmField("replyImdnId")
    public String mediaDetail;
    public long lastUpdate;
    /**
     * The stored name is "replyOriginalImdnId", though the Java field is avatarUrl.
     */
    @RealmField("replyOriginalImdnId")
    public String avatarUrl;
    /**
     * Read and written directly rather than through an accessor pair. The constructor sets it to
     * null, and copyDetail reads its first element.
     */
    public RealmResults detail;
    /**
     * Typed as a raw RealmList; getReactCallLogList casts it to a list of CallLog.
     */
    public RealmList detailObject;
    public RoKidsFriendControl extraInfo;
    public ROFileUrl fileUrl;
    /**
     * The stored name is "replyCallLog". getQuote and getQuoteId read the quoted message from it.
     */
    @RealmField("replyCallLog")
    public CallLogHolder sessionInfo;
    public RoKidsParentControl attachment;
    public RoKidsSetting mediaInfo;

    /**
     * Starts true and has no accessor pair. The Parcel constructor never sets it, so an
     * unparcelled log is always visible.
     */
    public boolean visible = true;

    /**
     * Rebuilds a CallLog through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Creator<CallLog> CREATOR = new Creator<CallLog>() {
        @Override
        public CallLog createFromParcel(Parcel in) {
            return new CallLog(in);
        }

        @Override
        public CallLog[] newArray(int size) {
            return new CallLog[size];
        }
    };

    /**
     * Starts type, sourceType and content as "" and msgId as -1. This way the type switches and
     * the msgId check in resolveReadState have defined values before any setter runs.
     */
    public CallLog() {
        realmSet$type("");
        realmSet$sourceType("");
        realmSet$msgId(-1);
        realmSet$content("");
        setDetail(null);
    }

    /**
     * Identity is logId alone; other fields are ignored, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallLog)) return false;
        return realmGet$logId() == ((CallLog) o).realmGet$logId();
    }

    @Override
    public int hashCode() {
        return realmGet$logId();
    }

    /**
     * Builds an incoming log without saving it. Realm is used only for the read-state lookup and
     * may be null; in that case resolveReadState can still return 2 or 1 from its earlier checks,
     * but otherwise returns 0. isSelfReaded forces read (1) unless an earlier rule already gives
     * 2.
     */
    public static CallLog create(Realm realm,
                                 int msgId,
                                 String uid,
                                 String displayName,
                                 String name,
                                 String type,
                                 String content,
                                 String userData,
                                 long timestamp,
                                 String senderUid,
                                 String senderName,
                                 String imdnId,
                                 boolean isSelfReaded) {
        CallLog call = new CallLog();
        call.setMsgId(msgId);
        call.setDisplayName(displayName);
        call.setUid(uid);
        call.setContent(content);
        call.setUserData(userData);
        call.setIncoming(true);
        call.setName(name);
        call.setType(type);
        call.setTimestamp(timestamp);
        // Recall and React get their own state code, 114, instead of the 101 used for other
        // incoming logs.
        if ("Recall".equals(type) || "React".equals(type)) {
            call.setState(114);
        } else {
            call.setState(101);
        }

        // Computed after type and uid are known, because resolveReadState keys on both.
        int readState = resolveReadState(realm, msgId, uid, type, isSelfReaded);
        call.setReadState(readState);
        call.setImdnId(imdnId);
        call.setSenderUid(senderUid);
        call.setSenderName(senderName);
        return call;
    }

    /**
     * The incoming message of create, under the name the message manager calls.
     */
    public static CallLog createMessage(Realm realm, int msgId, String uid, String displayName, String name, String type,
                                        String content, String userData, long timestamp, String senderUid,
                                        String senderName, String imdnId, boolean isSelfReaded) {
        return create(realm, msgId, uid, displayName, name, type, content, userData, timestamp, senderUid, senderName,
                imdnId, isSelfReaded);
    }

    /**
     * Same result as createFromPerson: an outgoing, already-read log with a new imdnId.
     */
    public static CallLog createLocalMessage(Person person, String type, String text) {
        return createFromPerson(person, type, text);
    }

    // The state under the name the message manager reads and chains.
    public int getStatus() {
        return realmGet$state();
    }

    /**
     * Returns this so that callers can chain further setters.
     */
    public CallLog setStatus(int status) {
        realmSet$state(status);
        return this;
    }

    /**
     * A message that is read already (readState 2, see resolveReadState) is saved without a
     * notification.
     */
    public boolean isMuted() {
        return realmGet$readState() == 2;
    }

    // The real type of a log shown as "Stranger" is kept in sourceType.
    public String getOriginalType() {
        return realmGet$sourceType();
    }

    public void setOriginalType(String type) {
        realmSet$sourceType(type);
    }

    /**
     * The outgoing log of createFromPerson, under the name the chat's callers use.
     */
    public static CallLog newOutCallLog(Person person, String type, String text) {
        return createFromPerson(person, type, text);
    }

    /**
     * The reactions attached to this log, kept in detailObject.
     */
    @SuppressWarnings("unchecked")
    public RealmList<CallLog> getReactCallLogList() {
        return (RealmList<CallLog>) realmGet$detailObject();
    }

    public RealmList<CallLog> getReactions() {
        return getReactCallLogList();
    }

    /** An outgoing message, under the names that the chat screen calls. */
    public static CallLog create(Person person, String type, String text) {
        return createFromPerson(person, type, text);
    }

    /** A custom outgoing log (for example "GroupNameChanged"), built as createFromPerson. */
    public static CallLog createCustomLog(Person person, String type, String text) {
        return createFromPerson(person, type, text);
    }

    /**
     * Another name for createFromPerson; every outgoing factory in this class returns the same
     * kind of log.
     */
    public static CallLog createSend(Person person, String type, String text) {
        return createFromPerson(person, type, text);
    }

    /**
     * Builds an outgoing log addressed to person without saving it. The sender is the current
     * profile's user id and nickname. The timestamp comes from the server clock, the state is 100,
     * and readState is 2, so the sender's own message never counts as unread. person must not be
     * null.
     */
    public static CallLog createFromPerson(Person person, String type, String text) {
        CallLog call = new CallLog();
        call.setDisplayName(person.getUri());
        call.setUid(person.getUid());
        call.setSenderUid(JTProfileManager.getInstance().getUserId());
        call.setSenderName(JTProfileManager.getInstance().getNickName());
        // For a reserved dash id, the sender name is replaced by this user's member name in that
        // server. The member row's id is joinKey(peer uid, own user id). If no row matches, the
        // profile nickname stays.
        if (MtcUserUtils.isReservedDashId(person.getUid())) {
            // The Realm is opened only for this lookup; try-with-resources closes it before the
            // log is returned, so member must not be used after the block.
            try (Realm realm = RealmHelper.getRealm()) {
                ServerMember member = realm.where(ServerMember.class)
                        .equalTo("id", ServerMember.joinKey(person.getUid(), JTProfileManager.getInstance().getUserId()))
                        .findFirst();
                if (member != null) {
                    call.setSenderName(member.getName());
                }
            }
        }
        call.setIncoming(false);
        call.setName(person.getDisplayName());
        call.setTimestamp(TimestampSync.instance.getServerTime2());
        call.setState(100);
        call.setReadState(2);
        call.setType(type);
        // A random UUID gives each outgoing log a new imdnId, the id that getQuoteId returns for
        // quotes.
        call.setImdnId(UUID.randomUUID().toString());
        call.setContent(text);
        return call;
    }

    /**
     * Rules are checked in order and the first match wins. A recall is always read (2). A control
     * or JtSms message is read (2) when family mode or the outgoing chat screen shows that uid.
     * Any log whose uid is open in the chat support screen is read (2). Next, self-read gives 1.
     * Then msgId -1 or a null Realm gives 0. Last, 1 is returned if some log of the same uid with
     * a higher msgId is already read. For example, msgId 50 with a read log at msgId 51 gives 1.
     */
    public static int resolveReadState(Realm databaseRealm,
                                       int messageId,
                                       String uid,
                                       String type,
                                       boolean isSelfReaded) {
        // Checked before everything else, so a recall is read even with a null Realm or msgId -1.
        if ("Recall".equals(type)) {
            return 2;
        }

        // These three control types count as read only in family mode, and only while the matching
        // manager's current uid is this log's uid. Otherwise the checks fall through to the
        // general rules below.
        if ("SensitivityControl".equals(type)) {
            if (StoreChannel.isFamilyMode() && TextUtils.equals(SensitivityControlManager.instance.getCurrentUid(), uid)) {
                return 2;
            }
        } else if ("kidsFriendControl".equals(type)) {
            if (StoreChannel.isFamilyMode() && TextUtils.equals(KidsFriendControlManager.instance.getCurrentUid(), uid)) {
                return 2;
            }
        } else if ("kidsParentControl".equals(type)) {
            if (StoreChannel.isFamilyMode() && TextUtils.equals(JTKidsParentControlManager.INSTANCE.getCurrentUid(), uid)) {
                return 2;
            }
        } else if ("JtSms".equals(type)) {
            // A JtSms log is read on arrival only while the outgoing chat screen is showing JtSms
            // for this same uid.
            if ("JtSms".equals(OutChatNavFragment.Companion.getCurrentType())
                    && TextUtils.equals(OutChatNavFragment.Companion.getCurrentUid(), uid)) {
                return 2;
            }
        }

        // Applies to every type. A log for the uid open in the chat support screen is read on
        // arrival, even when isSelfReaded is false.
        if (TextUtils.equals(ChatSupportFragment.Companion.getCurrentUid(), uid)) {
            return 2;
        }

        // Returns 1, not 2, so a self-read message does not count as read on arrival.
        if (isSelfReaded) {
            return 1;
        }

        // With no server id there is no msgId order to compare against, so the log stays unread.
        if (messageId == -1) {
            return 0;
        }

        if (databaseRealm == null) {
            return 0;
        }

        // The query counts any later read log for the same uid as proof that this earlier one was
        // read too. It compares msgId only, not timestamp, and needs just one match.
        CallLog lastReadLog = databaseRealm.where(CallLog.class)
                .equalTo("uid", uid)
                .equalTo("readState", 1)
                .greaterThan("msgId", messageId)
                .findFirst();
        if (lastReadLog != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public int realmGet$readState() {
        return readState;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public String realmGet$extraData() {
        return extraData;
    }

    @Override
    public RoKidsFriendControl realmGet$extraInfo() {
        return extraInfo;
    }

    @Override
    public void realmSet$extraInfo(RoKidsFriendControl kidsFriendControl) {
        this.extraInfo = kidsFriendControl;
    }

    /**
     * The three call types share the call row kind in getItemType, 3 incoming and 4 outgoing.
     */
    public boolean isCallType() {
        return "AudioCall".equals(realmGet$type()) || "VideoCall".equals(realmGet$type()) || "MinCall".equals(realmGet$type());
    }

    @Override
    public void realmSet$sourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isIncoming() {
        return realmGet$incoming();
    }

    /** The chat's other side: the user or group uid that the log belongs to. */
    public String getPeerUid() {
        return getUid();
    }

    public String getPeerName() {
        return getName();
    }

    /** Sent by the current user; the chat screen reads it under these names. */
    public boolean isOutgoing() {
        return !isIncoming();
    }

    public boolean isFromSelf() {
        return !isIncoming();
    }

    /** The message type ("Voice", "Photo", ...), under the names that the chat screen reads. */
    public String getInfoType() {
        return getType();
    }

    public String getImType() {
        return getType();
    }

    public long getTime() {
        return getTimestamp();
    }

    @Override
    public void realmSet$mediaDetail(String mediaDetail) {
        this.mediaDetail = mediaDetail;
    }

    @Override
    public String realmGet$mediaDetail() {
        return mediaDetail;
    }

    /**
     * A log is hidden when JTSMSUtils says so, when its type is in the fixed list below, or when
     * its type is in MessageManager.groupInfoMessageTypes. getItemType returns 2 for every hidden
     * log before looking at anything else.
     */
    public boolean isHiddenType() {
        if (JTSMSUtils.isHiddenMessage(this)) {
            return true;
        }
        // The type must not be null, since a switch on a null String throws NullPointerException.
        switch (getType()) {
            case "CallLogAlert":
            case "RiskWarning":
            case "RemoveFriendBlacklist":
            case "AddFriendBlacklist":
            case "FriendGreeting":
            case "CallStrangerForbid":
            case "StateTips":
            case "Conf":
            case "InviteFriend":
            case "FriendRequest":
            case "FriendWaiting":
            case "Registered":
            case "FriendStartChatting":
            case "ImBlacklist":
            case "ParentAccountAdded":
            case "NewGroup":
            case "ImStrangerForbid":
                return true;
            default:
                // A type outside the fixed list can still be hidden through the message manager's
                // set of group info types.
                return MessageManager.groupInfoMessageTypes.contains(getType());
        }
    }

    @Override
    public void realmSet$mediaInfo(RoKidsSetting mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * A hidden type is saved without the stranger check, as the message handler's media log does.
     */
    public boolean isSilent() {
        return isHiddenType();
    }

    /** A row of a hidden (system) type takes no taps. */
    public boolean isClickable() {
        return !isHiddenType();
    }

    /** The message that a reply quotes, held in sessionInfo, under the name the chat rows read. */
    public CallLogHolder getQuote() {
        return realmGet$sessionInfo();
    }

    /** The id (imdnId) of the quoted message, or null when the log quotes none. */
    public String getQuoteId() {
        CallLogHolder quote = getQuote();
        // Gives null both when there is no holder and when the holder has no CallLog, so callers
        // need only one null check.
        return quote == null || quote.getCallLog() == null ? null : quote.getCallLog().getImdnId();
    }

    /** The JSON details of a schedule or group-share message (userData), as the chat rows read them. */
    public String getInfo() {
        return getUserData();
    }

    public boolean isPhoto() {
        return "Photo".equals(realmGet$type());
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only 2 passes this test. A log read later (1) counts for isRead but not here.
     */
    public boolean isReadConfirmed() {
        return realmGet$readState() >= 2;
    }

    /** readState 0 is unread; 1 (read) and 2 (read on arrival) count as read, as resolveReadState gives them. */
    public boolean isRead() {
        return realmGet$readState() != 0;
    }

    /** An unread log becomes read (1), the state that resolveReadState looks for in later logs. */
    public void markRead() {
        // A log already at 2 keeps 2. Only 0 becomes 1, so markRead never lowers a read-on-arrival
        // state.
        if (!isRead()) {
            realmSet$readState(1);
        }
    }

    /** The server message id (msgId, -1 for none), under the name the chat's Kotlin callers read. */
    public int getMessageId() {
        return realmGet$msgId();
    }

    /** An Info log's friend and invitation: its uid and uri, the keys that find its conversation. */
    public String getFriendUid() {
        return getUid();
    }

    public String getInvitationId() {
        return getUri();
    }

    @Override
    public String realmGet$sourceType() {
        return sourceType;
    }

    public boolean isMovie() {
        return "Movie".equals(realmGet$type());
    }

    @Override
    public int realmGet$logId() {
        return logId;
    }

    @Override
    public String realmGet$senderUid() {
        return senderUid;
    }

    @Override
    public void realmSet$sequence(int sequence) {
        this.sequence = sequence;
    }

    public RealmResults getDetail() {
        return detail;
    }

    public void setDetail(RealmResults detail) {
        this.detail = detail;
    }

    /**
     * Returns this; the chained setters in this class follow the same pattern.
     */
    public CallLog setContent(String content) {
        realmSet$content(content);
        return this;
    }

    @Override
    public void realmSet$incoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    /**
     * Like fileUrl's getter, this touches the field directly, not an accessor pair.
     */
    public void setFileUrl(ROFileUrl fileUrl) {
        this.fileUrl = fileUrl;
    }

    public CallLog setImdnId(String imdn) {
        realmSet$imdnId(imdn);
        return this;
    }

    @Override
    public RealmList realmGet$detailObject() {
        return detailObject;
    }

    @Override
    public void realmSet$senderName(String senderName) {
        this.senderName = senderName;
    }

    public CallLog setIncoming(boolean incoming) {
        realmSet$incoming(incoming);
        return this;
    }

    @Override
    public int realmGet$sequence() {
        return sequence;
    }

    @Override
    public RoKidsParentControl realmGet$attachment() {
        return attachment;
    }

    public void setExtraInfo(RoKidsFriendControl friendControl) {
        realmSet$extraInfo(friendControl);
    }

    public void setAttachment(RoKidsParentControl friendControl) {
        realmSet$attachment(friendControl);
    }

    @Override
    public void realmSet$userData(String userData) {
        this.userData = userData;
    }

    public void setMediaInfo(RoKidsSetting mediaInfo) {
        realmSet$mediaInfo(mediaInfo);
    }

    @Override
    public void realmSet$msgId(int msgId) {
        this.msgId = msgId;
    }

    public void setLogId(int logId) {
        realmSet$logId(logId);
    }

    public CallLog setMsgId(int msgId) {
        realmSet$msgId(msgId);
        return this;
    }

    @Override
    public void realmSet$attachment(RoKidsParentControl attachment) {
        this.attachment = attachment;
    }

    @Override
    public int realmGet$msgId() {
        return msgId;
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getContent() {
        return realmGet$content();
    }

    public CallLog setExtraData(String data) {
        realmSet$extraData(data);
        return this;
    }

    public String getUid() {
        return realmGet$uid();
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setParentalControl(int parentalControl) {
        realmSet$parentalControl(parentalControl);
    }

    public ROFileUrl getFileUrl() {
        return fileUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$sessionInfo(CallLogHolder sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    public String getImdnId() {
        return realmGet$imdnId();
    }

    public CallLog setReadState(int readStatus) {
        realmSet$readState(readStatus);
        return this;
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    /**
     * The peer's uri, which createFromPerson and the outgoing call log keep in displayName.
     */
    public String getUri() {
        return realmGet$displayName();
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public void setSequence(int sequence) {
        realmSet$sequence(sequence);
    }

    public String getUserData() {
        return realmGet$userData();
    }

    @Override
    public void realmSet$serverCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    @Override
    public void realmSet$logId(int logId) {
        this.logId = logId;
    }

    public RoKidsFriendControl getExtraInfo() {
        return realmGet$extraInfo();
    }

    public void setSessionInfo(CallLogHolder sessionInfo) {
        realmSet$sessionInfo(sessionInfo);
    }

    @Override
    public CallLogHolder realmGet$sessionInfo() {
        return sessionInfo;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    public RoKidsParentControl getAttachment() {
        return realmGet$attachment();
    }

    public void setLastUpdate(long lastUpdate) {
        realmSet$lastUpdate(lastUpdate);
    }

    @Override
    public RoKidsSetting realmGet$mediaInfo() {
        return mediaInfo;
    }

    @Override
    public int realmGet$parentalControl() {
        return parentalControl;
    }

    @Override
    public String realmGet$userData() {
        return userData;
    }

    public RoKidsSetting getMediaInfo() {
        return realmGet$mediaInfo();
    }

    public void setMediaDetail(String mediaDetail) {
        realmSet$mediaDetail(mediaDetail);
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$extraData(String data) {
        this.extraData = data;
    }

    @Override
    public void realmSet$senderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public int getLogId() {
        return realmGet$logId();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    @Override
    public void realmSet$timestamp(long time) {
        timestamp = time;
    }

    public int getMsgId() {
        return realmGet$msgId();
    }

    public void setSenderName(String senderName) {
        realmSet$senderName(senderName);
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    public String getName() {
        return realmGet$name();
    }

    public void setSenderUid(String senderUid) {
        realmSet$senderUid(senderUid);
    }

    @Override
    public String realmGet$senderName() {
        return senderName;
    }

    public String getExtraData() {
        return realmGet$extraData();
    }

    public void setServerCallId(String serverCallId) {
        realmSet$serverCallId(serverCallId);
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    public int getParentalControl() {
        return realmGet$parentalControl();
    }

    public CallLog setSourceType(String type) {
        realmSet$sourceType(type);
        return this;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    /**
     * Returns the first element of detail, or null when detail is empty, as
     * RealmResults.first(defaultValue) does. detail must be set first, because the constructor
     * leaves it null.
     */
    public CallLog copyDetail() {
        return (CallLog) getDetail().first(null);
    }

    public CallLog setState(int state) {
        realmSet$state(state);
        return this;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public boolean realmGet$incoming() {
        return incoming;
    }

    public RealmList getDetailObject() {
        return realmGet$detailObject();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    public int getSequence() {
        return realmGet$sequence();
    }

    public CallLog setType(String type) {
        realmSet$type(type);
        return this;
    }

    public CallLogHolder getSessionInfo() {
        return realmGet$sessionInfo();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public long getLastUpdate() {
        return realmGet$lastUpdate();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public String getMediaDetail() {
        return realmGet$mediaDetail();
    }

    /** The message's JSON extra (sticker or GIF info) is its user data, where the rows read it. */
    public void setExtra(String extra) {
        setUserData(extra);
    }

    /** The message's JSON payload, kept in userData. */
    public String getPayload() {
        return getUserData();
    }

    /**
     * Stores the payload in userData, the same field that getInfo, getPayload and setExtra use.
     */
    public CallLog setPayload(String payload) {
        return setUserData(payload);
    }

    public CallLog setUserData(String data) {
        realmSet$userData(data);
        return this;
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public String getSenderName() {
        return realmGet$senderName();
    }

    public String getSenderUid() {
        return realmGet$senderUid();
    }

    /** A conference invite keeps the conference's id as its server call id. */
    public void setConfId(int confId) {
        // The int becomes its decimal text; for example 42 is stored as "42" in serverCallId.
        setServerCallId(String.valueOf(confId));
    }

    public String getServerCallId() {
        return realmGet$serverCallId();
    }

    public String getSourceType() {
        return realmGet$sourceType();
    }

    public int getState() {
        return realmGet$state();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public String getType() {
        return realmGet$type();
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public int realmGet$state() {
        return state;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    @Override
    public void realmSet$lastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Lists the parcelled fields plus parentalControl. extraData, media, reply and attachment
     * fields are left out.
     */
    @Override
    public String toString() {
        return "CallLog{"
                + "logId=" + realmGet$logId()
                + ", serverCallId='" + realmGet$serverCallId() + '\''
                + ", timestamp=" + realmGet$timestamp()
                + ", incoming=" + realmGet$incoming()
                + ", state=" + realmGet$state()
                + ", readState=" + realmGet$readState()
                + ", uid='" + realmGet$uid() + '\''
                + ", type='" + realmGet$type() + '\''
                + ", sourceType='" + realmGet$sourceType() + '\''
                + ", name='" + realmGet$name() + '\''
                + ", msgId='" + realmGet$msgId() + '\''
                + ", content='" + realmGet$content() + '\''
                + ", senderUid='" + realmGet$senderUid() + '\''
                + ", senderName='" + realmGet$senderName() + '\''
                + ", imdnId='" + realmGet$imdnId() + '\''
                + ", userData='" + realmGet$userData() + '\''
                + ", parentalControl=" + realmGet$parentalControl()
                + '}';
    }

    @Override
    public String realmGet$imdnId() {
        return imdnId;
    }

    @Override
    public void realmSet$readState(int readStatus) {
        this.readState = readStatus;
    }

    @Override
    public void realmSet$avatarUrl(String avatar) {
        this.avatarUrl = avatar;
    }

    @Override
    public long realmGet$lastUpdate() {
        return lastUpdate;
    }

    @Override
    public void realmSet$imdnId(String imdn) {
        this.imdnId = imdn;
    }

    @Override
    public void realmSet$parentalControl(int parentalControl) {
        this.parentalControl = parentalControl;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public String realmGet$serverCallId() {
        return serverCallId;
    }

    @Override
    public void realmSet$detailObject(RealmList detail) {
        this.detailObject = detail;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: logId, serverCallId, timestamp,
     * incoming as a byte, state, readState, and so on through userData. Adding or moving a field
     * on one side only would shift every later value. Fields not written, such as extraData,
     * avatarUrl, sessionInfo and parentalControl, come back at their Java defaults.
     */
    public CallLog(Parcel in) {
        realmSet$logId(in.readInt());
        realmSet$serverCallId(in.readString());
        realmSet$timestamp(in.readLong());
        realmSet$incoming(in.readByte() != 0);
        realmSet$state(in.readInt());
        realmSet$readState(in.readInt());
        realmSet$displayName(in.readString());
        realmSet$uid(in.readString());
        realmSet$type(in.readString());
        realmSet$sourceType(in.readString());
        realmSet$duration(in.readLong());
        realmSet$sequence(in.readInt());
        realmSet$name(in.readString());
        realmSet$msgId(in.readInt());
        realmSet$content(in.readString());
        realmSet$senderUid(in.readString());
        realmSet$senderName(in.readString());
        realmSet$imdnId(in.readString());
        realmSet$userData(in.readString());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Row kind for the list adapter. Hidden logs return 2 first. A "Link" from a special system id
     * returns 38 before the switch's usual 13/14. Most other types return an odd code when
     * incoming and the next even code when outgoing, for example "Photo" gives 9 or 10. The type
     * must be non-null.
     */
    @Override
    public int getItemType() {
        if (isHiddenType()) {
            return 2;
        }

        // This must come before the switch, or a system "Link" would fall into the ordinary link
        // rows.
        if (MtcUserUtils.isSpecialSystemId(realmGet$uid()) && TextUtils.equals(realmGet$type(), "Link")) {
            return 38;
        }

        switch (realmGet$type()) {
            // The control, guide, "Link.Photo", "Stranger" and "Discount" rows have a single kind
            // whatever the direction.
            case "kidsParentControl":
                return 41;
            case "kidsFriendControl":
                return 40;
            case "SensitivityControl":
                return 31;
            case "Voice":
                return realmGet$incoming() ? 15 : 16;
            case "VideoCall":
            case "MinCall":
            case "AudioCall":
                return realmGet$incoming() ? 3 : 4;
            case "Photo":
                return realmGet$incoming() ? 9 : 10;
            case "Doodle":
                return realmGet$incoming() ? 27 : 28;
            case "GroupShare":
            case "OrgInvite":
                return realmGet$incoming() ? 23 : 24;
            case "Link":
                return realmGet$incoming() ? 13 : 14;
            case "NameCard":
                return realmGet$incoming() ? 7 : 8;
            case "Sticker":
                return realmGet$incoming() ? 19 : 20;
            case "ChatHistory":
                return realmGet$incoming() ? 29 : 30;
            case "GuideFixed":
                return 1;
            case "FamilyApply":
                return realmGet$incoming() ? 34 : 35;
            case "ConfSchedule":
                return realmGet$incoming() ? 25 : 26;
            // All mention variants, plain text and JtSms share the text rows, 5 incoming and 6
            // outgoing.
            case "AtSelf":
            case "At":
            case "AtAll":
            case "Text":
            case "JtSms":
                return realmGet$incoming() ? 5 : 6;
            case "Location":
                return realmGet$incoming() ? 17 : 18;
            case "Movie":
                return realmGet$incoming() ? 11 : 12;
            case "LiveLocation":
                return realmGet$incoming() ? 32 : 33;
            case "Gif":
                return realmGet$incoming() ? 21 : 22;
            case "Link.Photo":
                return 42;
            case "Stranger":
                return 36;
            case "Discount":
                return 37;
            // An unknown incoming type returns 50 unless it starts with "Text.", which uses the
            // incoming text row 5. For example, incoming "Text.Quote" gives 5, while incoming
            // "Foo" gives 50. Every unknown outgoing type gives 6.
            default:
                if (realmGet$incoming()) {
                    if (!realmGet$type().startsWith("Text.")) {
                        return 50;
                    }
                    return 5;
                }
                return 6;
        }
    }

    /**
     * Writes 19 values in the order the Parcel constructor reads them back. incoming is written as
     * the byte 1 or 0. Realm links, lists and the visible flag are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(realmGet$logId());
        dest.writeString(realmGet$serverCallId());
        dest.writeLong(realmGet$timestamp());
        dest.writeByte((byte) (realmGet$incoming() ? 1 : 0));
        dest.writeInt(realmGet$state());
        dest.writeInt(realmGet$readState());
        dest.writeString(realmGet$displayName());
        dest.writeString(realmGet$uid());
        dest.writeString(realmGet$type());
        dest.writeString(realmGet$sourceType());
        dest.writeLong(realmGet$duration());
        dest.writeInt(realmGet$sequence());
        dest.writeString(realmGet$name());
        dest.writeInt(realmGet$msgId());
        dest.writeString(realmGet$content());
        dest.writeString(realmGet$senderUid());
        dest.writeString(realmGet$senderName());
        dest.writeString(realmGet$imdnId());
        dest.writeString(realmGet$userData());
    }
}
