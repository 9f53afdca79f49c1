/*
 * Stores another user's server-side profile and relation as a Realm row, and lets the record be
 * passed between Android components as a Parcelable. Values come in through the constructors, the
 * with* chain or applyFrom(UserInfo). They are written to Realm by saveAndUpdate or saveAndLink,
 * which saveAsync and refresh wrap in an Observable. linkRelations stores the row and points
 * ServerMember rows, unlinked Contact rows and the matching Conversation at the stored copy.
 * relationType decides the label: 13 is a friend, 16 is blacklisted, and any other value is a
 * contact or a stranger, depending on a linked contact. handleRelationOk compares a relation
 * confirmation's base time with the stored refresh time to choose between a resync and a plain
 * time update.
 */
package com.zenrimex.cyvabex.friend;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.BuddyRelationOkInfo;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.message.RealmHelper;

import app.friend2.FriendOps;

import app.group.UserInfo;

import account.NetworkTransformers;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_zenrimex_cyvabex_friend_ServerFriendRealmProxyInterface;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.util.Objects;

import app.calllog2.ConversationManager;
import app.calllog2.Conversation;

import json.JsonParser;

import io.reactivex.rxjava3.core.Observable;

import app.util2.MtcUserUtils;

/**
 * Every public getter and setter goes through the realmGet$/realmSet$ pairs at the end of the
 * class. On an unmanaged instance these read and write the fields directly. On a managed instance,
 * Realm's generated proxy subclass overrides them, so the same getter works on both.
 */
public class ServerFriend extends RealmObject implements Parcelable, com_zenrimex_cyvabex_friend_ServerFriendRealmProxyInterface {

    /**
     * Rebuilds instances through the Parcel constructor, so only the fields that writeToParcel
     * writes come back. newArray returns an array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<ServerFriend> CREATOR = new Parcelable.Creator<ServerFriend>() {
        @Override
        public ServerFriend createFromParcel(Parcel source) {
            return new ServerFriend(source);
        }

        @Override
        public ServerFriend[] newArray(int size) {
            return new ServerFriend[size];
        }
    };

    /**
     * The primary key. copyToRealmOrUpdate replaces the stored row with the same uid, and equals
     * and hashCode also compare only this value.
     */
    @PrimaryKey
    public String uid;
    public String name;
    public String nickName;
    public String avatarUrl;
    public String phone;
    public String outPhone;
    public String parentPhone;
    /**
     * 13 marks a friend (isFriend) and 16 a blacklisted user (isBlacklist). Both constructors
     * start it at 15.
     */
    public int relationType;
    public String relationship;
    public String cyvabexId;
    public String version;
    public String loginCountry;
    public long lastLoginTime;
    public int onlineState;
    public String packageName;

    public long familyDue;
    public long premiumDue;
    public long kidsPremiumDue;

    public int requireOrgInvite;
    /**
     * Stored in the column "sortKey". getSortKey, setSortKey, setSortName and setNamePinyin all
     * read or write this one field, so the last setter called wins.
     */
    @RealmField("sortKey")
    public String displayName;
    public String remark;
    public long updateTime;

    /**
     * Stored as "serverRelationType". syncFromRelation overwrites it with relationType.
     */
    @RealmField("serverRelationType")
    public int sortWeight;
    /**
     * Stored as "sticky". isPinned is true only when it is 1.
     */
    @RealmField("sticky")
    public int visibility;
    /**
     * Seconds since the epoch with a fractional part, set by refreshLastSeen. syncFromRelation
     * copies it into rating.
     */
    public double lastSeenTime;
    public String verifiedCode;

    /**
     * Stored in Realm under the column name "kidsParentControlUnreadCount".
     */
    @RealmField("kidsParentControlUnreadCount")
    public int quota;
    public int allowance;
    public long bonusTime;

    public double rating;
    /**
     * Stored in Realm under the column name "mute".
     */
    @RealmField("mute")
    public int status;
    public int sortIndex;
    public String pinyinIndex;
    public long birthday;
    public String gender;
    public String suspect;
    public long banEndTime;
    public long lastOnlineTime;

    /**
     * A backlink that Realm fills from Contact.serverFriend, and only on managed objects. Both
     * constructors clear it, which is why hasContact checks isManaged before reading it.
     */
    @LinkingObjects("serverFriend")
    public RealmResults<Contact> contactRef;

    /**
     * Any instance not filled from elsewhere starts with relationType and sortWeight at 15. That
     * is neither 13 (isFriend) nor 16 (isBlacklist), so getLabel gives "contact" or
     * "stranger" for it.
     */
    public ServerFriend() {
        // A Realm proxy subclass needs its object context in place before the realmSet$ calls
        // below run through its overrides.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$relationType(15);
        realmSet$sortWeight(15);
        // An unmanaged instance has no backlink results, so the field starts as null rather than
        // an empty collection.
        setContactRefValue(null);
    }

    @Override
    public String toString() {
        // Lists only part of the fields. remark, displayName, sortWeight, rating and the time
        // fields do not appear.
        return "ServerFriend{" +
                "uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", nickName='" + realmGet$nickName() + '\'' +
                ", avatarUrl='" + realmGet$avatarUrl() + '\'' +
                ", phone='" + realmGet$phone() + '\'' +
                ", outPhone='" + realmGet$outPhone() + '\'' +
                ", parentPhone='" + realmGet$parentPhone() + '\'' +
                ", relationType=" + realmGet$relationType() +
                ", relationship='" + realmGet$relationship() + '\'' +
                ", cyvabexId='" + realmGet$cyvabexId() + '\'' +
                ", version='" + realmGet$version() + '\'' +
                ", loginCountry='" + realmGet$loginCountry() + '\'' +
                ", onlineState=" + realmGet$onlineState() +
                ", packageName='" + realmGet$packageName() + '\'' +

                ", familyDue=" + realmGet$familyDue() +
                ", premiumDue=" + realmGet$premiumDue() +
                ", kidsPremiumDue=" + realmGet$kidsPremiumDue() +

                ", requireOrgInvite=" + realmGet$requireOrgInvite() +
                '}';
    }

    /**
     * Copies relationType into sortWeight and lastSeenTime into rating. For example, relationType
     * 13 and lastSeenTime 1000.5 give sortWeight 13 and rating 1000.5. saveAndUpdate calls it
     * before storing, and prepareSync calls it before refreshLastSeen.
     */
    public void syncFromRelation() {
        setSortWeight(getRelationType());
        setRating(getLastSeenTime());
    }

    /**
     * Sets the time in seconds with millisecond precision: 1234567 ms becomes 1234.567. remark is
     * rebuilt by FriendOps afterwards, so the JSON is built from the object after the new time is
     * in place.
     */
    public void refreshLastSeen() {
        setLastSeenTime(System.currentTimeMillis() / 1000.0);
        setRemark(FriendOps.buildExtraJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. Add, remove or
     * move a field in both places together. Fields not written here, such as avatarUrl, cyvabexId
     * and remark, come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nine strings, one int, three longs and a final int, in this exact sequence.
        dest.writeString(getUid());
        dest.writeString(getName());
        dest.writeString(getNickName());
        dest.writeInt(getRelationType());
        dest.writeString(getVersion());
        dest.writeString(getLoginCountry());
        dest.writeString(getPhone());
        dest.writeString(getOutPhone());
        dest.writeString(getParentPhone());

        dest.writeLong(getFamilyDue());
        dest.writeLong(getPremiumDue());
        dest.writeLong(getKidsPremiumDue());

        dest.writeInt(getRequireOrgInvite());
    }

    /**
     * Starts from the same defaults as the no-argument constructor, then reads the values back in
     * the order writeToParcel wrote them.
     */
    public ServerFriend(Parcel source) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$relationType(15);
        realmSet$sortWeight(15);
        setContactRefValue(null);
        realmSet$uid(source.readString());
        realmSet$name(source.readString());
        realmSet$nickName(source.readString());
        // Replaces the default 15 with the sent value. sortWeight stays 15 until syncFromRelation
        // runs.
        realmSet$relationType(source.readInt());
        realmSet$version(source.readString());
        realmSet$loginCountry(source.readString());
        realmSet$phone(source.readString());
        realmSet$outPhone(source.readString());
        realmSet$parentPhone(source.readString());
        realmSet$familyDue(source.readLong());
        realmSet$premiumDue(source.readLong());
        realmSet$kidsPremiumDue(source.readLong());
        realmSet$requireOrgInvite(source.readInt());
    }

    /**
     * Each with* method sets one field through realmSet$ and returns this, so calls can be
     * chained. On a managed object, Realm allows this only inside a write transaction.
     */
    public ServerFriend withUid(String uid) {
        realmSet$uid(uid);
        return this;
    }

    public ServerFriend withName(String name) {
        realmSet$name(name);
        return this;
    }

    public ServerFriend withNickName(String nickName) {
        realmSet$nickName(nickName);
        return this;
    }

    public ServerFriend withVisibility(int visibility) {
        realmSet$visibility(visibility);
        return this;
    }

    public ServerFriend withAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
        return this;
    }

    public ServerFriend withFamilyDue(long familyDue) {
        realmSet$familyDue(familyDue);
        return this;
    }

    public ServerFriend withCyvabexId(String cyvabexId) {
        realmSet$cyvabexId(cyvabexId);
        return this;
    }

    public ServerFriend withKidsPremiumDue(long kidsPremiumDue) {
        realmSet$kidsPremiumDue(kidsPremiumDue);
        return this;
    }

    public ServerFriend withStatus(int status) {
        realmSet$status(status);
        return this;
    }

    public ServerFriend withPackageName(String packageName) {
        realmSet$packageName(packageName);
        return this;
    }

    public ServerFriend withPhone(String phone) {
        realmSet$phone(phone);
        return this;
    }

    public ServerFriend withPremiumDue(long premiumDue) {
        realmSet$premiumDue(premiumDue);
        return this;
    }

    public ServerFriend withRelationType(int relationType) {
        realmSet$relationType(relationType);
        return this;
    }

    /**
     * Only profile fields are replaced. uid, name, phone, cyvabexId and relationType keep their
     * current values, so the friend's identity and relation survive a profile refresh.
     */
    public ServerFriend applyFrom(UserInfo userInfo) {
        realmSet$nickName(userInfo.getNickName());
        realmSet$avatarUrl(userInfo.getAvatarUrl());
        realmSet$version(userInfo.getVersion());
        realmSet$loginCountry(userInfo.getLoginCountry());
        realmSet$verifiedCode(userInfo.getVerifiedCode());
        realmSet$updateTime(userInfo.getUpdateTime());
        realmSet$packageName(userInfo.getPackageName());
        realmSet$outPhone(userInfo.getOutPhone());
        realmSet$parentPhone(userInfo.getParentPhone());
        realmSet$familyDue(userInfo.getFamilyDue());
        realmSet$premiumDue(userInfo.getPremiumDue());
        realmSet$kidsPremiumDue(userInfo.getKidsPremiumDue());
        realmSet$requireOrgInvite(userInfo.getRequireOrgInvite());
        return this;
    }

    // A failure inside the transaction rolls it back and is not rethrown
    public static ServerFriend saveAndLink(ServerFriend serverFriend) {
        // The Realm is closed by try-with-resources after the commit or the rollback. The caller
        // gets back the object it passed in, not the managed copy that linkRelations returns, and
        // gets it whether the save succeeded or not.
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                linkRelations(realm, serverFriend);
                realm.commitTransaction();
            } catch (Throwable e) {
                // cancelTransaction is only valid while a transaction is open. This guards the
                // case where the commit itself ended the transaction before failing.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
        return serverFriend;
    }

    // A failure inside the transaction rolls it back and is not rethrown
    public static ServerFriend saveAndUpdate(ServerFriend serverFriend) {
        // syncFromRelation runs on the passed object inside the transaction, so both the stored
        // row and the caller's object carry the new sortWeight and rating. Unlike saveAndLink, no
        // members, contacts or conversations are repointed.
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                serverFriend.syncFromRelation();
                realm.copyToRealmOrUpdate(serverFriend);
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
        return serverFriend;
    }

    /**
     * Emits the input object once saveAndUpdate has run. Because that method swallows failures, a
     * failed save still reaches subscribers as a normal item.
     */
    public static Observable<ServerFriend> saveAsync(ServerFriend serverFriend) {
        return Observable.just(serverFriend)
                .map(ServerFriend::saveAndUpdate)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    /**
     * requireNonNull throws a NullPointerException when parsing yields null. A stored refresh time
     * of 0 or less always takes the update branch. For example, stored 0 stores the message's
     * updateTime. Stored 500 with base time 500 also stores updateTime. Stored 500 with base time
     * 400 starts a resync from 500 and leaves the stored time unchanged here.
     */
    public static void handleRelationOk(String message) {
        long serverFriendRefreshTime = JTProfileManager.getInstance().getServerFriendRefreshTime();
        BuddyRelationOkInfo info = JsonParser.fromJson(message, BuddyRelationOkInfo.class);
        Objects.requireNonNull(info);
        if (serverFriendRefreshTime > 0 && info.getBaseTime() != serverFriendRefreshTime) {
            // Fire-and-forget: errors end the stream quietly, and no result is used. Whatever
            // updates the refresh time after the resync has to happen inside FriendOps.syncByTime.
            Observable.just(serverFriendRefreshTime)
                    .compose(NetworkTransformers.<Long>defaultTimeoutTransformer())
                    .flatMap(FriendOps::syncByTime)
                    .onErrorResumeWith(Observable.empty())
                    .subscribe();
        } else {
            // 不需要resync，直接更新时间
            JTProfileManager.getInstance().setServerFriendRefreshTime(info.getUpdateTime());
        }
    }

    // Stores the friend and points matching members, contacts and the conversation at the stored copy
    public static ServerFriend linkRelations(Realm realm, ServerFriend serverFriend) {
        // Needs an open write transaction. Every link below points at the managed copy returned
        // here, not at the caller's unmanaged object.
        ServerFriend realmObj = realm.copyToRealmOrUpdate(serverFriend);
        // Every member with the same uid is repointed, including members that already pointed at
        // an older copy.
        RealmResults<ServerMember> members = realm.where(ServerMember.class).equalTo("uid", realmObj.getUid()).findAll();
        for (ServerMember serverMember : members) {
            serverMember.setServerFriend(realmObj);
        }

        // backlink contact
        RealmResults<Contact> contacts = realm.where(Contact.class)
                .isNull("serverFriend")
                .beginGroup()
                .equalTo("value", realmObj.getUid())
                .or()
                .equalTo("value", realmObj.getPhone() != null ? realmObj.getPhone() : realmObj.getUid())
                .endGroup()
                .findAll();
        for (Contact contact : contacts) {
            contact.setServerFriend(realmObj);
        }

        // ensure conversation has serverFriend
        Conversation serverConv = ConversationManager.INSTANCE.getConversation(realm, serverFriend.getUid());
        // A friend with no conversation yet is skipped. No conversation is created here.
        if (serverConv != null) {
            serverConv.setFriend(realmObj);
        }

        return realmObj;
    }

    /**
     * Like saveAsync, but through saveAndLink, so the related rows are relinked too. The emitted
     * object is still the unmanaged input.
     */
    public static Observable<ServerFriend> refresh(ServerFriend serverFriend) {
        return Observable.just(serverFriend)
                .map(ServerFriend::saveAndLink)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    public String getUid() {
        return realmGet$uid();
    }

    /** The friend's uid, as the live-location list asks for it. */
    public String userId() {
        return getUid();
    }

    /**
     * Only the value 16 counts. The default of 15 is neither blacklisted nor a friend.
     */
    public boolean isBlacklist() {
        return realmGet$relationType() == 16;
    }

    public int getRequireOrgInvite() {
        return realmGet$requireOrgInvite();
    }

    public void setRequireOrgInvite(int requireOrgInvite) {
        realmSet$requireOrgInvite(requireOrgInvite);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public double getLastSeenTime() {
        return realmGet$lastSeenTime();
    }

    public void setLastSeenTime(double lastSeenTime) {
        realmSet$lastSeenTime(lastSeenTime);
    }

    public String getVerifiedCode() {
        return realmGet$verifiedCode();
    }

    public void setVerifiedCode(String verifiedCode) {
        realmSet$verifiedCode(verifiedCode);
    }

    public String getPinyinIndex() {
        return realmGet$pinyinIndex();
    }

    public void setPinyinIndex(String pinyinIndex) {
        realmSet$pinyinIndex(pinyinIndex);
    }

    public double getRating() {
        return realmGet$rating();
    }

    public void setRating(double rating) {
        realmSet$rating(rating);
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    /**
     * Only the exact string "1" counts. null, "" and any other code give false.
     */
    public boolean isVerified() {
        return "1".equals(realmGet$verifiedCode());
    }

    public int getSortIndex() {
        return realmGet$sortIndex();
    }

    public void setSortIndex(int sortIndex) {
        realmSet$sortIndex(sortIndex);
    }

    public String getVersion() {
        return realmGet$version();
    }

    public void setVersion(String version) {
        realmSet$version(version);
    }

    public String getCyvabexId() {
        return realmGet$cyvabexId();
    }

    public long getBonusTime() {
        return realmGet$bonusTime();
    }

    public void setBonusTime(long bonusTime) {
        realmSet$bonusTime(bonusTime);
    }

    public String getOutPhone() {
        return realmGet$outPhone();
    }

    public void setOutPhone(String outPhone) {
        realmSet$outPhone(outPhone);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public String getRemark() {
        return realmGet$remark();
    }

    public void setRemark(String remark) {
        realmSet$remark(remark);
    }

    public String getRelationship() {
        return realmGet$relationship();
    }

    public void setRelationship(String relationship) {
        realmSet$relationship(relationship);
    }

    public int getRelationType() {
        return realmGet$relationType();
    }

    public int getSortWeight() {
        return realmGet$sortWeight();
    }

    public void setSortWeight(int sortWeight) {
        realmSet$sortWeight(sortWeight);
    }

    public int getVisibility() {
        return realmGet$visibility();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public int getQuota() {
        return realmGet$quota();
    }

    public void setQuota(int quota) {
        realmSet$quota(quota);
    }

    public int getAllowance() {
        return realmGet$allowance();
    }

    public void setAllowance(int allowance) {
        realmSet$allowance(allowance);
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    public void setUpdateTime(long updateTime) {
        realmSet$updateTime(updateTime);
    }

    public long getLastLoginTime() {
        return realmGet$lastLoginTime();
    }

    public void setLastLoginTime(long lastLoginTime) {
        realmSet$lastLoginTime(lastLoginTime);
    }

    public String getLoginCountry() {
        return realmGet$loginCountry();
    }

    public void setLoginCountry(String loginCountry) {
        realmSet$loginCountry(loginCountry);
    }

    public int getOnlineState() {
        return realmGet$onlineState();
    }

    public void setOnlineState(int onlineState) {
        realmSet$onlineState(onlineState);
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    public String getParentPhone() {
        return realmGet$parentPhone();
    }

    public void setParentPhone(String parentPhone) {
        realmSet$parentPhone(parentPhone);
    }

    public long getFamilyDue() {
        return realmGet$familyDue();
    }

    public long getPremiumDue() {
        return realmGet$premiumDue();
    }

    public long getKidsPremiumDue() {
        return realmGet$kidsPremiumDue();
    }

    /**
     * Returns the same backlink results as getContactRefValue, without the element type.
     */
    public RealmResults getContactRef() {
        return getContactRefValue();
    }

    public RealmResults<Contact> getContactRefValue() {
        return contactRef;
    }

    public void setContactRefValue(RealmResults contactRef) {
        this.contactRef = contactRef;
    }

    /** True when an address-book contact is linked to this friend. */
    public boolean hasContactRef() {
        // True for any linked contact. hasContact is stricter: it also needs a managed object and
        // a non-empty value on the first contact.
        return contactRef != null && !contactRef.isEmpty();
    }

    public String getNickNameValue() {
        return realmGet$nickName();
    }

    /** The sort key is the toneless pinyin of the name, stored as displayName. */
    public String getSortKey() {
        return realmGet$displayName();
    }

    public void setSortKey(String sortKey) {
        realmSet$displayName(sortKey);
    }

    /**
     * Same effect as setSortKey and setNamePinyin: all three write displayName.
     */
    public void setSortName(String sortName) {
        setSortKey(sortName);
    }

    public void setNamePinyin(String namePinyin) {
        realmSet$displayName(namePinyin);
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    public void setCyvabexId(String cyvabexId) {
        realmSet$cyvabexId(cyvabexId);
    }

    /**
     * Returns the same value as getCyvabexId.
     */
    public String getCyvaBexId() {
        return realmGet$cyvabexId();
    }

    public void setPackageName(String packageName) {
        realmSet$packageName(packageName);
    }

    /**
     * Returns packageName.
     */
    public String getClientType() {
        return realmGet$packageName();
    }

    public void setFamilyDue(long familyDue) {
        realmSet$familyDue(familyDue);
    }

    public void setPremiumDue(long premiumDue) {
        realmSet$premiumDue(premiumDue);
    }

    public void setKidsPremiumDue(long kidsPremiumDue) {
        realmSet$kidsPremiumDue(kidsPremiumDue);
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSuspect() {
        return suspect;
    }

    public void setSuspect(String suspect) {
        this.suspect = suspect;
    }

    public long getBanEndTime() {
        return banEndTime;
    }

    public void setBanEndTime(long banEndTime) {
        this.banEndTime = banEndTime;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(long lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    /** The name given to the friend here; the nickname is the friend's own. */
    public String getAlias() {
        return realmGet$name();
    }

    /** A friend belongs to no group. */
    public String getGroupName() {
        return null;
    }

    /**
     * Returns onlineState.
     */
    public int getState() {
        return realmGet$onlineState();
    }

    /** The relation type, under the name the chats list's menu reads (13 a friend, 15 unset; see confirmDelete). */
    public int getNotificationMode() {
        return realmGet$relationType();
    }

    /** "1" while the premium membership runs (premiumDue, in ms), else "0". */
    public String getVipFlag() {
        // The comparison is strict, so a premiumDue equal to the current time already gives "0",
        // and so does the default of 0.
        return realmGet$premiumDue() > System.currentTimeMillis() ? "1" : "0";
    }

    public boolean isPinned() {
        // Only the value 1 counts as pinned. 0, 2 or any other value gives false.
        return realmGet$visibility() == 1;
    }

    /** The time the friend was added, kept as bonusTime. */
    public long getTimestamp() {
        return realmGet$bonusTime();
    }

    /**
     * Same value as getUserUri, so it follows the same phone, id, uid order.
     */
    public String getUri() {
        return getUserUri();
    }

    /**
     * Returns uid, the same key that equals and hashCode use.
     */
    public String getKey() {
        return realmGet$uid();
    }

    /** Derived fields and the extra JSON are made current before the friend goes to the server. */
    public void prepareSync() {
        // syncFromRelation runs first, so rating receives the previous lastSeenTime, before
        // refreshLastSeen replaces it with the current time.
        syncFromRelation();
        refreshLastSeen();
    }

    /** A friend can be added unless it is the current user. */
    public static Observable<ServerFriend> checkAddable(ServerFriend serverFriend) {
        // Compares the uid with the logged-in user's id. The failure is returned as an error
        // Observable rather than thrown, so it reaches the subscriber's error path.
        if (serverFriend.isSelf()) {
            return Observable.error(new IllegalArgumentException("cannot add yourself"));
        }
        return Observable.just(serverFriend);
    }

    /** The answer to a relation change carries the relation times; see handleRelationOk. */
    public static void onServerResult(String result) {
        handleRelationOk(result);
    }

    /** A request from this user was accepted: the user is a friend now. */
    public boolean isAccepted() {
        return isFriend();
    }

    /** A request from this user was declined by blocking the user. */
    public boolean isDeclined() {
        return isBlacklist();
    }

    public boolean isFriend() {
        return realmGet$relationType() == 13;
    }

    public boolean isUidValid() {
        // True exactly when MtcUserUtils.isReservedUnderscoreId accepts the stored uid.
        return MtcUserUtils.isReservedUnderscoreId(realmGet$uid());
    }

    public boolean hasContact() {
        // An unmanaged object has contactRef set to null by the constructors, so this returns
        // false before touching it.
        if (!isManaged()) {
            return false;
        }
        // first(null) returns null on an empty result instead of throwing. Only the first linked
        // contact is checked.
        Contact contact = getContactRefValue().first(null);
        return contact != null && !TextUtils.isEmpty(contact.getValue());
    }

    public boolean isSelf() {
        return TextUtils.equals(realmGet$uid(), JTProfileManager.getInstance().getUserId());
    }

    /**
     * Checked in this order, so a friend or a blacklisted user with a linked contact still gets
     * "friend" or "blacklist". For example, relationType 15 on a managed object whose first
     * contact has a non-empty value gives "contact".
     */
    public String getLabel() {
        if (isFriend()) {
            return "friend";
        } else if (isBlacklist()) {
            return "blacklist";
        } else if (hasContact()) {
            return "contact";
        } else {
            return "stranger";
        }
    }

    // Prefers the phone number, then the CyvaBex id, then the uid
    public String getUserUri() {
        // TextUtils.isEmpty treats null and "" alike. For example, a phone of "" and a cyvabexId
        // of "abc" gives buildUserUri("username", "abc").
        if (!TextUtils.isEmpty(realmGet$phone())) {
            return MtcUserUtils.buildUserUri("phone", realmGet$phone());
        }
        if (!TextUtils.isEmpty(realmGet$cyvabexId())) {
            return MtcUserUtils.buildUserUri("username", realmGet$cyvabexId());
        }
        return MtcUserUtils.buildUserUri("uid", realmGet$uid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass must match exactly. A managed proxy and a plain instance with the same uid are
        // different classes and so compare unequal.
        if (o != null && getClass() == o.getClass()) {
            ServerFriend friend = (ServerFriend) o;
            return Objects.equals(realmGet$uid(), friend.realmGet$uid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both use only uid. A null uid hashes to 0.
        return Objects.hashCode(realmGet$uid());
    }

    /**
     * The realmGet$/realmSet$ pairs from here on are the proxy interface's accessors. On an
     * unmanaged object they touch the plain fields only.
     */
    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public String realmGet$outPhone() {
        return outPhone;
    }

    @Override
    public void realmSet$outPhone(String outPhone) {
        this.outPhone = outPhone;
    }

    @Override
    public String realmGet$parentPhone() {
        return parentPhone;
    }

    @Override
    public void realmSet$parentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    @Override
    public int realmGet$relationType() {
        return relationType;
    }

    @Override
    public void realmSet$relationType(int relationType) {
        this.relationType = relationType;
    }

    @Override
    public String realmGet$relationship() {
        return relationship;
    }

    @Override
    public void realmSet$relationship(String relationship) {
        this.relationship = relationship;
    }

    @Override
    public String realmGet$cyvabexId() {
        return cyvabexId;
    }

    @Override
    public void realmSet$cyvabexId(String cyvabexId) {
        this.cyvabexId = cyvabexId;
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    @Override
    public void realmSet$version(String version) {
        this.version = version;
    }

    @Override
    public String realmGet$loginCountry() {
        return loginCountry;
    }

    @Override
    public void realmSet$loginCountry(String loginCountry) {
        this.loginCountry = loginCountry;
    }

    @Override
    public long realmGet$lastLoginTime() {
        return lastLoginTime;
    }

    @Override
    public void realmSet$lastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public int realmGet$onlineState() {
        return onlineState;
    }

    @Override
    public void realmSet$onlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    @Override
    public String realmGet$packageName() {
        return packageName;
    }

    @Override
    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public long realmGet$familyDue() {
        return familyDue;
    }

    @Override
    public void realmSet$familyDue(long familyDue) {
        this.familyDue = familyDue;
    }

    @Override
    public long realmGet$premiumDue() {
        return premiumDue;
    }

    @Override
    public void realmSet$premiumDue(long premiumDue) {
        this.premiumDue = premiumDue;
    }

    @Override
    public long realmGet$kidsPremiumDue() {
        return kidsPremiumDue;
    }

    @Override
    public void realmSet$kidsPremiumDue(long kidsPremiumDue) {
        this.kidsPremiumDue = kidsPremiumDue;
    }

    @Override
    public int realmGet$requireOrgInvite() {
        return requireOrgInvite;
    }

    @Override
    public void realmSet$requireOrgInvite(int requireOrgInvite) {
        this.requireOrgInvite = requireOrgInvite;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int realmGet$sortWeight() {
        return sortWeight;
    }

    @Override
    public void realmSet$sortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    @Override
    public int realmGet$visibility() {
        return visibility;
    }

    @Override
    public void realmSet$visibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public double realmGet$lastSeenTime() {
        return lastSeenTime;
    }

    @Override
    public void realmSet$lastSeenTime(double lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    @Override
    public String realmGet$verifiedCode() {
        return verifiedCode;
    }

    @Override
    public void realmSet$verifiedCode(String verifiedCode) {
        this.verifiedCode = verifiedCode;
    }

    @Override
    public int realmGet$quota() {
        return quota;
    }

    @Override
    public void realmSet$quota(int quota) {
        this.quota = quota;
    }

    @Override
    public int realmGet$allowance() {
        return allowance;
    }

    @Override
    public void realmSet$allowance(int allowance) {
        this.allowance = allowance;
    }

    @Override
    public long realmGet$bonusTime() {
        return bonusTime;
    }

    @Override
    public void realmSet$bonusTime(long bonusTime) {
        this.bonusTime = bonusTime;
    }

    @Override
    public double realmGet$rating() {
        return rating;
    }

    @Override
    public void realmSet$rating(double rating) {
        this.rating = rating;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public int realmGet$sortIndex() {
        return sortIndex;
    }

    @Override
    public void realmSet$sortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public String realmGet$pinyinIndex() {
        return pinyinIndex;
    }

    @Override
    public void realmSet$pinyinIndex(String pinyinIndex) {
        this.pinyinIndex = pinyinIndex;
    }
}
