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
import io.realm.q1_2;
import io.realm.RealmList;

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
 * Realm-backed entry for one chat message or call record. Getters and setters delegate to the q1_2
 * accessor methods rather than touching fields directly, so both paths must stay in step.
 */
public class CallLog extends RealmObject implements Parcelable, MultiItemEntity, q1_2 {

    public int logId;
    public String serverCallId;
    public long timestamp;
    public boolean incoming;
    public int state;
    public int readState;
    public String displayName;
    public String uid;
    public String type;
    public String sourceType;
    public long duration;
    public int sequence;
    public String name;
    public int msgId;
    public String content;
    public String senderUid;
    public String senderName;
    public String imdnId;
    public String userData;
    public int parentalControl;
    public String extraData;
    public String mediaDetail;
    public long lastUpdate;
    public String avatarUrl;
    public RealmResults detail;
    public RealmList detailObject;
    public RoKidsFriendControl extraInfo;
    public ROFileUrl fileUrl;
    public CallLogHolder sessionInfo;
    public RoKidsParentControl attachment;
    public RoKidsSetting mediaInfo;

    /**
     * Defaults to true and is not parcelled, so a log rebuilt from a Parcel is visible again.
     */
    public boolean visible = true;

    /**
     * Required by Parcelable. It rebuilds logs through the Parcel constructor.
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
     * These defaults keep type non-null, so isHiddenType and getItemType can switch on it without
     * a NullPointerException. msgId -1 marks "no message id" for resolveReadState.
     */
    public CallLog() {
        j("");
        E1("");
        W3(-1);
        q("");
        setDetail(null);
    }

    /**
     * Identity is logId alone. Two logs that have not been assigned a logId share the same value
     * and compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallLog)) return false;
        return K0() == ((CallLog) o).K0();
    }

    /**
     * Must stay consistent with equals, so it also uses only logId.
     */
    @Override
    public int hashCode() {
        return K0();
    }

    /**
     * Builds an incoming message that is not yet stored. readState is computed before the
     * remaining sender fields are set, and it depends only on the arguments.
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
        // Recall and React get state 114; every other incoming type gets 101.
        if ("Recall".equals(type) || "React".equals(type)) {
            call.setState(114);
        } else {
            call.setState(101);
        }

        int readState = resolveReadState(realm, msgId, uid, type, isSelfReaded);
        call.setReadState(readState);
        call.setImdnId(imdnId);
        call.setSenderUid(senderUid);
        call.setSenderName(senderName);
        return call;
    }

    /**
     * Builds an outgoing message sent by the current user. state 100 and readState 2 are fixed for
     * this path.
     */
    public static CallLog createFromPerson(Person person, String type, String text) {
        CallLog call = new CallLog();
        call.setDisplayName(person.getUri());
        call.setUid(person.getUid());
        call.setSenderUid(JTProfileManager.getInstance().getUserId());
        call.setSenderName(JTProfileManager.getInstance().getNickName());
        // For reserved dash ids, the sender name shown is the member name for this user, when such
        // a member is found. Otherwise the profile nickname set above stays.
        if (MtcUserUtils.isReservedDashId(person.getUid())) {
            try (Realm realm = RealmHelper.getRealm()) {
                ServerMember member = realm.where(ServerMember.class)
                        .equalTo("id", ServerMember.joinKey(person.getUid(), JTProfileManager.getInstance().getUserId()))
                        .findFirst();
                if (member != null) {
                    // The name is read inside the try, while the Realm is still open. Realm
                    // objects cannot be read after their Realm is closed.
                    call.setSenderName(member.getName());
                }
            }
        }
        call.setIncoming(false);
        call.setName(person.getDisplayName());
        // Uses the server-synced clock so ordering matches timestamps that come from the server.
        call.setTimestamp(TimestampSync.instance.getServerTime2());
        call.setState(100);
        call.setReadState(2);
        call.setType(type);
        // A fresh random imdnId per outgoing message.
        call.setImdnId(UUID.randomUUID().toString());
        call.setContent(text);
        return call;
    }

    /**
     * Returns 2 when the message counts as read on arrival, 1 when already read, and 0 when
     * unread. The order matters: each screen-specific check returns 2 for its own type before the
     * generic checks run. isSelfReaded only gives 1, never 2.
     */
    public static int resolveReadState(Realm databaseRealm,
                                       int messageId,
                                       String uid,
                                       String type,
                                       boolean isSelfReaded) {
        // A recall is always treated as read, whatever screen is open or whatever isSelfReaded
        // says.
        if ("Recall".equals(type)) {
            return 2;
        }

        // In family mode, a control message for the uid whose control screen is current is already
        // being seen. Outside family mode these types fall through to the generic checks.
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
            if ("JtSms".equals(OutChatNavFragment.Companion.getCurrentType())
                    && TextUtils.equals(OutChatNavFragment.Companion.getCurrentUid(), uid)) {
                return 2;
            }
        }

        // Applies to every type. A message for the uid currently shown in ChatSupportFragment is
        // read on arrival.
        if (TextUtils.equals(ChatSupportFragment.Companion.getCurrentUid(), uid)) {
            return 2;
        }

        if (isSelfReaded) {
            return 1;
        }

        // -1 is the msgId the no-arg constructor sets, meaning there is no message id to compare
        // against stored logs.
        if (messageId == -1) {
            return 0;
        }

        if (databaseRealm == null) {
            return 0;
        }

        // Any CallLog this query returns for the same uid with readState 1, matched on msgId,
        // makes the new message count as read (1).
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
    public int A0() {
        return readState;
    }

    @Override
    public String a() {
        return uid;
    }

    @Override
    public void b(String uid) {
        this.uid = uid;
    }

    @Override
    public String b0() {
        return extraData;
    }

    @Override
    public RoKidsFriendControl C5() {
        return extraInfo;
    }

    @Override
    public void D2(RoKidsFriendControl kidsFriendControl) {
        this.extraInfo = kidsFriendControl;
    }

    /**
     * Only these three types count as calls. getItemType maps all three to 3 or 4.
     */
    public boolean isCallType() {
        return "AudioCall".equals(h()) || "VideoCall".equals(h()) || "MinCall".equals(h());
    }

    @Override
    public void E1(String sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isIncoming() {
        return n0();
    }

    @Override
    public void F3(String mediaDetail) {
        this.mediaDetail = mediaDetail;
    }

    @Override
    public String F5() {
        return mediaDetail;
    }

    /**
     * Hidden messages from JTSMSUtils or the listed system types count as hidden. Otherwise
     * membership in MessageManager.groupInfoMessageTypes decides.
     */
    public boolean isHiddenType() {
        if (JTSMSUtils.isHiddenMessage(this)) {
            return true;
        }
        // Switching on a String throws NullPointerException if type is null, which can happen
        // after unparcelling.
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
                return MessageManager.groupInfoMessageTypes.contains(getType());
        }
    }

    @Override
    public void G1(RoKidsSetting mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public boolean isPhoto() {
        return "Photo".equals(h());
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only readState 2 or higher counts as confirmed; 1 does not.
     */
    public boolean isReadConfirmed() {
        return A0() >= 2;
    }

    @Override
    public String J4() {
        return sourceType;
    }

    public boolean isMovie() {
        return "Movie".equals(h());
    }

    @Override
    public int K0() {
        return logId;
    }

    @Override
    public String K2() {
        return senderUid;
    }

    @Override
    public void M(int sequence) {
        this.sequence = sequence;
    }

    public RealmResults getDetail() {
        return detail;
    }

    public void setDetail(RealmResults detail) {
        this.detail = detail;
    }

    public CallLog setContent(String content) {
        q(content);
        return this;
    }

    @Override
    public void P0(boolean incoming) {
        this.incoming = incoming;
    }

    public void setDuration(long duration) {
        o(duration);
    }

    public void setFileUrl(ROFileUrl fileUrl) {
        this.fileUrl = fileUrl;
    }

    public CallLog setImdnId(String imdn) {
        x(imdn);
        return this;
    }

    @Override
    public RealmList S1() {
        return detailObject;
    }

    @Override
    public void S2(String senderName) {
        this.senderName = senderName;
    }

    public CallLog setIncoming(boolean incoming) {
        P0(incoming);
        return this;
    }

    @Override
    public int T() {
        return sequence;
    }

    @Override
    public RoKidsParentControl T4() {
        return attachment;
    }

    public void setExtraInfo(RoKidsFriendControl friendControl) {
        D2(friendControl);
    }

    public void setAttachment(RoKidsParentControl friendControl) {
        Y1(friendControl);
    }

    @Override
    public void V0(String userData) {
        this.userData = userData;
    }

    public void setMediaInfo(RoKidsSetting mediaInfo) {
        G1(mediaInfo);
    }

    @Override
    public void W3(int msgId) {
        this.msgId = msgId;
    }

    public void setLogId(int logId) {
        f0(logId);
    }

    public CallLog setMsgId(int msgId) {
        W3(msgId);
        return this;
    }

    @Override
    public void Y1(RoKidsParentControl attachment) {
        this.attachment = attachment;
    }

    @Override
    public int Y2() {
        return msgId;
    }

    public void setName(String name) {
        c(name);
    }

    public String getContent() {
        return y();
    }

    public void setExtraData(String data) {
        h0(data);
    }

    public String getUid() {
        return a();
    }

    public long getDuration() {
        return m();
    }

    public void setParentalControl(int parentalControl) {
        x5(parentalControl);
    }

    public ROFileUrl getFileUrl() {
        return fileUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public void c3(CallLogHolder sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    @Override
    public String c5() {
        return avatarUrl;
    }

    public String getImdnId() {
        return u();
    }

    public CallLog setReadState(int readStatus) {
        u1(readStatus);
        return this;
    }

    public String getDisplayName() {
        return n();
    }

    @Override
    public String d() {
        return name;
    }

    public void setSequence(int sequence) {
        M(sequence);
    }

    public String getUserData() {
        return g3();
    }

    @Override
    public void e0(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    @Override
    public void f0(int logId) {
        this.logId = logId;
    }

    public RoKidsFriendControl getExtraInfo() {
        return C5();
    }

    public void setSessionInfo(CallLogHolder sessionInfo) {
        c3(sessionInfo);
    }

    @Override
    public CallLogHolder f5() {
        return sessionInfo;
    }

    @Override
    public long g() {
        return timestamp;
    }

    public RoKidsParentControl getAttachment() {
        return T4();
    }

    public void setLastUpdate(long lastUpdate) {
        t2(lastUpdate);
    }

    @Override
    public RoKidsSetting g0() {
        return mediaInfo;
    }

    @Override
    public int g1() {
        return parentalControl;
    }

    @Override
    public String g3() {
        return userData;
    }

    public RoKidsSetting getMediaInfo() {
        return g0();
    }

    public void setMediaDetail(String mediaDetail) {
        F3(mediaDetail);
    }

    @Override
    public String h() {
        return type;
    }

    @Override
    public void h0(String data) {
        this.extraData = data;
    }

    @Override
    public void h1(String senderUid) {
        this.senderUid = senderUid;
    }

    public int getLogId() {
        return K0();
    }

    public void setAvatarUrl(String avatarUrl) {
        v5(avatarUrl);
    }

    @Override
    public void i(long time) {
        timestamp = time;
    }

    public int getMsgId() {
        return Y2();
    }

    public void setSenderName(String senderName) {
        S2(senderName);
    }

    @Override
    public void j(String type) {
        this.type = type;
    }

    public String getName() {
        return d();
    }

    public void setSenderUid(String senderUid) {
        h1(senderUid);
    }

    @Override
    public String k5() {
        return senderName;
    }

    public String getExtraData() {
        return b0();
    }

    public void setServerCallId(String serverCallId) {
        e0(serverCallId);
    }

    @Override
    public void l(String displayName) {
        this.displayName = displayName;
    }

    public int getParentalControl() {
        return g1();
    }

    public CallLog setSourceType(String type) {
        E1(type);
        return this;
    }

    @Override
    public long m() {
        return duration;
    }

    /**
     * Requires detail to be set first. The no-arg constructor leaves it null.
     */
    public CallLog copyDetail() {
        return (CallLog) getDetail().c(null);
    }

    public CallLog setState(int state) {
        s(state);
        return this;
    }

    @Override
    public String n() {
        return displayName;
    }

    @Override
    public boolean n0() {
        return incoming;
    }

    public RealmList getDetailObject() {
        return S1();
    }

    public void setTimestamp(long timestamp) {
        i(timestamp);
    }

    @Override
    public void o(long duration) {
        this.duration = duration;
    }

    public int getSequence() {
        return T();
    }

    public CallLog setType(String type) {
        j(type);
        return this;
    }

    public CallLogHolder getSessionInfo() {
        return f5();
    }

    public void setUid(String uid) {
        b(uid);
    }

    public long getLastUpdate() {
        return w2();
    }

    public void setDisplayName(String displayName) {
        l(displayName);
    }

    public String getMediaDetail() {
        return F5();
    }

    public CallLog setUserData(String data) {
        V0(data);
        return this;
    }

    public String getAvatarUrl() {
        return c5();
    }

    public String getSenderName() {
        return k5();
    }

    public String getSenderUid() {
        return K2();
    }

    public String getServerCallId() {
        return y0();
    }

    public String getSourceType() {
        return J4();
    }

    public int getState() {
        return r();
    }

    public long getTimestamp() {
        return g();
    }

    public String getType() {
        return h();
    }

    @Override
    public void q(String content) {
        this.content = content;
    }

    @Override
    public int r() {
        return state;
    }

    @Override
    public void s(int state) {
        this.state = state;
    }

    @Override
    public void t2(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Omits extraData, mediaDetail, avatarUrl, lastUpdate, displayName, duration, sequence and the
     * related objects.
     */
    @Override
    public String toString() {
        return "CallLog{"
                + "logId=" + K0()
                + ", serverCallId='" + y0() + '\''
                + ", timestamp=" + g()
                + ", incoming=" + n0()
                + ", state=" + r()
                + ", readState=" + A0()
                + ", uid='" + a() + '\''
                + ", type='" + h() + '\''
                + ", sourceType='" + J4() + '\''
                + ", name='" + d() + '\''
                + ", msgId='" + Y2() + '\''
                + ", content='" + y() + '\''
                + ", senderUid='" + K2() + '\''
                + ", senderName='" + k5() + '\''
                + ", imdnId='" + u() + '\''
                + ", userData='" + g3() + '\''
                + ", parentalControl=" + g1()
                + '}';
    }

    @Override
    public String u() {
        return imdnId;
    }

    @Override
    public void u1(int readStatus) {
        this.readState = readStatus;
    }

    @Override
    public void v5(String avatar) {
        this.avatarUrl = avatar;
    }

    @Override
    public long w2() {
        return lastUpdate;
    }

    @Override
    public void x(String imdn) {
        this.imdnId = imdn;
    }

    @Override
    public void x5(int parentalControl) {
        this.parentalControl = parentalControl;
    }

    @Override
    public String y() {
        return content;
    }

    @Override
    public String y0() {
        return serverCallId;
    }

    @Override
    public void z4(RealmList detail) {
        this.detailObject = detail;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any change must be mirrored
     * there. This constructor does not run the no-arg one, so type, content and sourceType keep
     * whatever was written, which may be null. msgId also keeps its written value instead of
     * defaulting to -1.
     */
    public CallLog(Parcel in) {
        f0(in.readInt());
        e0(in.readString());
        i(in.readLong());
        P0(in.readByte() != 0);
        s(in.readInt());
        u1(in.readInt());
        l(in.readString());
        b(in.readString());
        j(in.readString());
        E1(in.readString());
        o(in.readLong());
        M(in.readInt());
        c(in.readString());
        W3(in.readInt());
        q(in.readString());
        h1(in.readString());
        S2(in.readString());
        x(in.readString());
        V0(in.readString());

    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps the log to an adapter view type. Paired values are incoming/outgoing: for example,
     * Voice gives 15 when incoming and 16 when outgoing.
     */
    @Override
    public int getItemType() {
        // Hidden types take precedence over every type-specific mapping and always give 2.
        if (isHiddenType()) {
            return 2;
        }

        // Must run before the switch. Otherwise a Link from a special system id would get 13 or 14
        // instead of 38.
        if (MtcUserUtils.isSpecialSystemId(a()) && TextUtils.equals(h(), "Link")) {
            return 38;
        }

        switch (h()) {
            case "kidsParentControl":
                return 41;
            case "kidsFriendControl":
                return 40;
            case "SensitivityControl":
                return 31;
            case "Voice":
                return n0() ? 15 : 16;
            case "VideoCall":
            case "MinCall":
            case "AudioCall":
                return n0() ? 3 : 4;
            case "Photo":
                return n0() ? 9 : 10;
            case "Doodle":
                return n0() ? 27 : 28;
            case "GroupShare":
            case "OrgInvite":
                return n0() ? 23 : 24;
            case "Link":
                return n0() ? 13 : 14;
            case "NameCard":
                return n0() ? 7 : 8;
            case "Sticker":
                return n0() ? 19 : 20;
            case "ChatHistory":
                return n0() ? 29 : 30;
            case "GuideFixed":
                return 1;
            case "FamilyApply":
                return n0() ? 34 : 35;
            case "ConfSchedule":
                return n0() ? 25 : 26;
            case "AtSelf":
            case "At":
            case "AtAll":
            case "Text":
            case "JtSms":
                return n0() ? 5 : 6;
            case "Location":
                return n0() ? 17 : 18;
            case "Movie":
                return n0() ? 11 : 12;
            case "LiveLocation":
                return n0() ? 32 : 33;
            case "Gif":
                return n0() ? 21 : 22;
            case "Link.Photo":
                return 42;
            case "Stranger":
                return 36;
            case "Discount":
                return 37;
            // Unknown incoming types starting with "Text." render as incoming text (5); other
            // unknown incoming types give 50. Unknown outgoing types always give 6.
            default:
                if (n0()) {
                    if (!h().startsWith("Text.")) {
                        return 50;
                    }
                    return 5;
                }
                return 6;
        }
    }

    /**
     * Writes only the core message fields. parentalControl, extraData, mediaDetail, lastUpdate,
     * avatarUrl, detail, detailObject, fileUrl and the control/setting objects are not parcelled,
     * so a log rebuilt from a Parcel has them unset. visible comes back true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(K0());
        dest.writeString(y0());
        dest.writeLong(g());
        dest.writeByte((byte) (n0() ? 1 : 0));
        dest.writeInt(r());
        dest.writeInt(A0());
        dest.writeString(n());
        dest.writeString(a());
        dest.writeString(h());
        dest.writeString(J4());
        dest.writeLong(m());
        dest.writeInt(T());
        dest.writeString(d());
        dest.writeInt(Y2());
        dest.writeString(y());
        dest.writeString(K2());
        dest.writeString(k5());
        dest.writeString(u());
        dest.writeString(g3());
    }
}
