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
import io.realm.v2_2;

import java.util.Objects;

import app.calllog2.ConversationManager;
import app.calllog2.Conversation;

import json.JsonParser;

import io.reactivex.rxjava3.core.Observable;

import app.util2.MtcUserUtils;

public class ServerFriend extends RealmObject implements Parcelable, v2_2 {

    /**
     * Rebuilds instances through the Parcel constructor, so only the fields that writeToParcel
     * writes survive the trip.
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

    public String uid;
    public String name;
    public String nickName;
    public String avatarUrl;
    public String phone;
    public String outPhone;
    public String parentPhone;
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
    public String displayName;
    public String remark;
    public long updateTime;

    public int sortWeight;
    public int visibility;
    public double lastSeenTime;
    public String verifiedCode;

    public int quota;
    public int allowance;
    public long bonusTime;

    public double rating;
    public int status;
    public int sortIndex;
    public String pinyinIndex;

    public RealmResults contactRef;

    /**
     * Any instance not filled from elsewhere starts with relationType and sortWeight at 15. That
     * is neither 13 (isFriend) nor 16 (isBlacklist), so getRelationLabel gives "contact" or
     * "stranger" for it.
     */
    public ServerFriend() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).F4();
        }
        J(15);
        D5(15);
        setContactRefValue(null);
    }

    @Override
    public String toString() {
        return "ServerFriend{" +
                "uid='" + a() + '\'' +
                ", name='" + d() + '\'' +
                ", nickName='" + d2() + '\'' +
                ", avatarUrl='" + F2() + '\'' +
                ", phone='" + t0() + '\'' +
                ", outPhone='" + b0() + '\'' +
                ", parentPhone='" + k1() + '\'' +
                ", relationType=" + R() +
                ", relationship='" + U3() + '\'' +
                ", cyvabexId='" + X1() + '\'' +
                ", version='" + V1() + '\'' +
                ", loginCountry='" + g4() + '\'' +
                ", onlineState=" + n2() +
                ", packageName='" + T0() + '\'' +

                ", familyDue=" + i1() +
                ", premiumDue=" + w1() +
                ", kidsPremiumDue=" + L4() +

                ", requireOrgInvite=" + R1() +
                '}';
    }

    /**
     * Derived values are copied from other fields. For example, relationType 13 gives sortWeight
     * 13, and a lastSeenTime of 12.345 gives a rating of 12.345. saveAndUpdate calls this before
     * storing, so stored rows carry these copies.
     */
    public void syncFromRelation() {
        setSortWeight(getRelationType());
        setRating(getLastSeenTime());
    }

    /**
     * The time is kept in seconds with a fraction: 12345 ms becomes 12.345. It is set before the
     * remark is rebuilt because buildExtraJson is handed this object.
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
     * The defaults are applied first. Fields not carried in the parcel keep them, such as
     * sortWeight 15. relationType is then overwritten by the value read from the parcel.
     */
    public ServerFriend(Parcel source) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).F4();
        }
        J(15);
        D5(15);
        setContactRefValue(null);
        b(source.readString());
        c(source.readString());
        C2(source.readString());
        J(source.readInt());
        M3(source.readString());
        r1(source.readString());
        l0(source.readString());
        h0(source.readString());
        G5(source.readString());
        k4(source.readLong());
        n4(source.readLong());
        U1(source.readLong());
        a5(source.readInt());
    }

    public ServerFriend withUid(String uid) {
        b(uid);
        return this;
    }

    public ServerFriend withName(String name) {
        c(name);
        return this;
    }

    public ServerFriend withNickName(String nickName) {
        C2(nickName);
        return this;
    }

    public ServerFriend withVisibility(int visibility) {
        I(visibility);
        return this;
    }

    public ServerFriend withAvatarUrl(String avatarUrl) {
        Z0(avatarUrl);
        return this;
    }

    public ServerFriend withFamilyDue(long familyDue) {
        k4(familyDue);
        return this;
    }

    public ServerFriend withCyvabexId(String cyvabexId) {
        i5(cyvabexId);
        return this;
    }

    public ServerFriend withKidsPremiumDue(long kidsPremiumDue) {
        U1(kidsPremiumDue);
        return this;
    }

    public ServerFriend withStatus(int status) {
        A(status);
        return this;
    }

    public ServerFriend withPackageName(String packageName) {
        I4(packageName);
        return this;
    }

    public ServerFriend withPhone(String phone) {
        l0(phone);
        return this;
    }

    public ServerFriend withPremiumDue(long premiumDue) {
        n4(premiumDue);
        return this;
    }

    public ServerFriend withRelationType(int relationType) {
        J(relationType);
        return this;
    }

    /**
     * Only profile fields are replaced. uid, name, phone, cyvabexId and relationType keep their
     * current values, so the friend's identity and relation survive a profile refresh.
     */
    public ServerFriend updateFrom(UserInfo userInfo) {
        C2(userInfo.getNickName());
        Z0(userInfo.getAvatarUrl());
        M3(userInfo.getVersion());
        r1(userInfo.getLoginCountry());
        k3(userInfo.getVerifiedCode());
        A1(userInfo.getUpdateTime());
        I4(userInfo.getPackageName());
        h0(userInfo.getOutPhone());
        G5(userInfo.getParentPhone());
        k4(userInfo.getFamilyDue());
        n4(userInfo.getPremiumDue());
        U1(userInfo.getKidsPremiumDue());
        a5(userInfo.getRequireOrgInvite());
        return this;
    }

    // A failure inside the transaction rolls it back and is not rethrown
    public static ServerFriend saveAndLink(ServerFriend serverFriend) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                linkRelations(realm, serverFriend);
                realm.p();
            } catch (Throwable e) {
                if (realm.K()) {
                    realm.a();
                }
            }
        }
        return serverFriend;
    }

    // A failure inside the transaction rolls it back and is not rethrown
    public static ServerFriend saveAndUpdate(ServerFriend serverFriend) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                serverFriend.syncFromRelation();
                realm.Y(serverFriend);
                realm.p();
            } catch (Throwable e) {
                if (realm.K()) {
                    realm.a();
                }
            }
        }
        return serverFriend;
    }

    public static Observable<ServerFriend> saveAsync(ServerFriend serverFriend) {
        return Observable.just(serverFriend)
                .map(ServerFriend::saveAndUpdate)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    /**
     * A missing or unparsable message stops here with a NullPointerException. No time is changed
     * when that happens.
     */
    public static void handleRelationOk(String message) {
        long serverFriendRefreshTime = JTProfileManager.getInstance().getServerFriendRefreshTime();
        BuddyRelationOkInfo info = (BuddyRelationOkInfo) JsonParser.fromJson(message, BuddyRelationOkInfo.class);
        Objects.requireNonNull(info);
        // A resync starts only when a refresh time is already stored and the message's base time
        // differs from it. A stored time of 0 always takes the else branch and just records the
        // new update time. In the resync branch the stored time is not changed here.
        if (serverFriendRefreshTime > 0 && info.getBaseTime() != serverFriendRefreshTime) {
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
        // The links below must point at the copy held by the Realm, not at the caller's instance.
        // That is why realmObj is used for every setter.
        ServerFriend realmObj = (ServerFriend) realm.Y(serverFriend);
        // Every member with the same uid is relinked, not only the first one.
        RealmResults<ServerMember> members = realm.w0(ServerMember.class).r("uid", realmObj.getUid()).t();
        for (ServerMember serverMember : members) {
            serverMember.setServerFriend(realmObj);
        }

        // backlink contact
        RealmResults<Contact> contacts = realm.w0(Contact.class)
                .K("serverFriend")
                .c()
                .r("value", realmObj.getUid())
                .d0()
                .r("value", realmObj.getPhone())
                .m()
                .t();
        // A contact can be matched through either the uid or the phone. With a null phone, only
        // the uid can match.
        for (Contact contact : contacts) {
            contact.setServerFriend(realmObj);
        }

        // ensure conversation has serverFriend
        Conversation serverConv = ConversationManager.INSTANCE.getConversation(realm, serverFriend.getUid());
        if (serverConv != null) {
            serverConv.setFriend(realmObj);
        }

        return realmObj;
    }

    public static Observable<ServerFriend> saveLinkedAsync(ServerFriend serverFriend) {
        return Observable.just(serverFriend)
                .map(ServerFriend::saveAndLink)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    public String getUid() {
        return a();
    }

    /**
     * 16 is compared directly against relationType. isFriend uses 13 in the same way, so an object
     * has at most one of these two states.
     */
    public boolean isBlacklist() {
        return R() == 16;
    }

    public int getRequireOrgInvite() {
        return R1();
    }

    public void setRequireOrgInvite(int requireOrgInvite) {
        a5(requireOrgInvite);
    }

    public String getAvatarUrl() {
        return F2();
    }

    public double getLastSeenTime() {
        return g();
    }

    public void setLastSeenTime(double lastSeenTime) {
        Y4(lastSeenTime);
    }

    public String getVerifiedCode() {
        return O4();
    }

    public void setVerifiedCode(String verifiedCode) {
        k3(verifiedCode);
    }

    public String getPinyinIndex() {
        return P2();
    }

    public void setPinyinIndex(String pinyinIndex) {
        w3(pinyinIndex);
    }

    public double getRating() {
        return z5();
    }

    public void setRating(double rating) {
        O2(rating);
    }

    public String getDisplayName() {
        return O();
    }

    public void setDisplayName(String displayName) {
        S(displayName);
    }

    /**
     * Only the exact string "1" counts. A null code or any other value means not verified.
     */
    public boolean isVerified() {
        return "1".equals(O4());
    }

    public int getSortIndex() {
        return e3();
    }

    public void setSortIndex(int sortIndex) {
        n5(sortIndex);
    }

    public String getVersion() {
        return V1();
    }

    public void setVersion(String version) {
        M3(version);
    }

    public String getCyvabexId() {
        return X1();
    }

    public long getBonusTime() {
        return S3();
    }

    public void setBonusTime(long bonusTime) {
        M1(bonusTime);
    }

    public String getOutPhone() {
        return b0();
    }

    public void setOutPhone(String outPhone) {
        h0(outPhone);
    }

    public String getPhone() {
        return t0();
    }

    public String getName() {
        return d();
    }

    public String getNickName() {
        return d2();
    }

    public String getRemark() {
        return c0();
    }

    public void setRemark(String remark) {
        L0(remark);
    }

    public String getRelationship() {
        return U3();
    }

    public void setRelationship(String relationship) {
        f3(relationship);
    }

    public int getRelationType() {
        return R();
    }

    public int getSortWeight() {
        return W0();
    }

    public void setSortWeight(int sortWeight) {
        D5(sortWeight);
    }

    public int getVisibility() {
        return F();
    }

    public int getStatus() {
        return K();
    }

    public int getQuota() {
        return G3();
    }

    public void setQuota(int quota) {
        d1(quota);
    }

    public int getAllowance() {
        return v1();
    }

    public void setAllowance(int allowance) {
        f4(allowance);
    }

    public long getUpdateTime() {
        return j2();
    }

    public void setUpdateTime(long updateTime) {
        A1(updateTime);
    }

    public long getLastLoginTime() {
        return R2();
    }

    public void setLastLoginTime(long lastLoginTime) {
        G4(lastLoginTime);
    }

    public String getLoginCountry() {
        return g4();
    }

    public void setLoginCountry(String loginCountry) {
        r1(loginCountry);
    }

    public int getOnlineState() {
        return n2();
    }

    public void setOnlineState(int onlineState) {
        y3(onlineState);
    }

    public String getPackageName() {
        return T0();
    }

    public String getParentPhone() {
        return k1();
    }

    public void setParentPhone(String parentPhone) {
        G5(parentPhone);
    }

    public long getFamilyDue() {
        return i1();
    }

    public long getPremiumDue() {
        return w1();
    }

    public long getKidsPremiumDue() {
        return L4();
    }

    public RealmResults getContactRef() {
        return getContactRefValue();
    }

    public RealmResults getContactRefValue() {
        return contactRef;
    }

    public void setContactRefValue(RealmResults contactRef) {
        this.contactRef = contactRef;
    }

    public boolean isFriend() {
        return R() == 13;
    }

    public boolean isUidValid() {
        return MtcUserUtils.isReservedUnderscoreId(a());
    }

    /**
     * An attached contact with a null or empty value counts as no contact.
     */
    public boolean hasContact() {
        if (!T5()) {
            return false;
        }
        Contact contact = (Contact) getContactRefValue().c(null);
        return contact != null && !TextUtils.isEmpty(contact.getValue());
    }

    /**
     * This comparison is null-safe. A null uid matches when the current user id is also null.
     */
    public boolean isSelf() {
        return TextUtils.equals(a(), JTProfileManager.getInstance().getUserId());
    }

    /**
     * The order of checks decides the label. A friend or blacklisted entry is never labelled
     * "contact", even if it has one.
     */
    public String getRelationLabel() {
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
        if (!TextUtils.isEmpty(t0())) {
            return MtcUserUtils.buildUserUri("phone", t0());
        }
        if (!TextUtils.isEmpty(X1())) {
            return MtcUserUtils.buildUserUri("username", X1());
        }
        return MtcUserUtils.buildUserUri("uid", a());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The runtime classes must be identical, so an instance is never equal to a subclass
        // instance, even one with the same uid.
        if (o != null && getClass() == o.getClass()) {
            ServerFriend friend = (ServerFriend) o;
            return Objects.equals(a(), friend.a());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(a());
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
    public String d() {
        return name;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public String d2() {
        return nickName;
    }

    @Override
    public void C2(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String F2() {
        return avatarUrl;
    }

    @Override
    public void Z0(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String t0() {
        return phone;
    }

    @Override
    public void l0(String phone) {
        this.phone = phone;
    }

    @Override
    public String b0() {
        return outPhone;
    }

    @Override
    public void h0(String outPhone) {
        this.outPhone = outPhone;
    }

    @Override
    public String k1() {
        return parentPhone;
    }

    @Override
    public void G5(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    @Override
    public int R() {
        return relationType;
    }

    @Override
    public void J(int relationType) {
        this.relationType = relationType;
    }

    @Override
    public String U3() {
        return relationship;
    }

    @Override
    public void f3(String relationship) {
        this.relationship = relationship;
    }

    @Override
    public String X1() {
        return cyvabexId;
    }

    @Override
    public void i5(String cyvabexId) {
        this.cyvabexId = cyvabexId;
    }

    @Override
    public String V1() {
        return version;
    }

    @Override
    public void M3(String version) {
        this.version = version;
    }

    @Override
    public String g4() {
        return loginCountry;
    }

    @Override
    public void r1(String loginCountry) {
        this.loginCountry = loginCountry;
    }

    @Override
    public long R2() {
        return lastLoginTime;
    }

    @Override
    public void G4(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public int n2() {
        return onlineState;
    }

    @Override
    public void y3(int onlineState) {
        this.onlineState = onlineState;
    }

    @Override
    public String T0() {
        return packageName;
    }

    @Override
    public void I4(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public long i1() {
        return familyDue;
    }

    @Override
    public void k4(long familyDue) {
        this.familyDue = familyDue;
    }

    @Override
    public long w1() {
        return premiumDue;
    }

    @Override
    public void n4(long premiumDue) {
        this.premiumDue = premiumDue;
    }

    @Override
    public long L4() {
        return kidsPremiumDue;
    }

    @Override
    public void U1(long kidsPremiumDue) {
        this.kidsPremiumDue = kidsPremiumDue;
    }

    @Override
    public int R1() {
        return requireOrgInvite;
    }

    @Override
    public void a5(int requireOrgInvite) {
        this.requireOrgInvite = requireOrgInvite;
    }

    @Override
    public String O() {
        return displayName;
    }

    @Override
    public void S(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String c0() {
        return remark;
    }

    @Override
    public void L0(String remark) {
        this.remark = remark;
    }

    @Override
    public long j2() {
        return updateTime;
    }

    @Override
    public void A1(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int W0() {
        return sortWeight;
    }

    @Override
    public void D5(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    @Override
    public int F() {
        return visibility;
    }

    @Override
    public void I(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public double g() {
        return lastSeenTime;
    }

    @Override
    public void Y4(double lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    @Override
    public String O4() {
        return verifiedCode;
    }

    @Override
    public void k3(String verifiedCode) {
        this.verifiedCode = verifiedCode;
    }

    @Override
    public int G3() {
        return quota;
    }

    @Override
    public void d1(int quota) {
        this.quota = quota;
    }

    @Override
    public int v1() {
        return allowance;
    }

    @Override
    public void f4(int allowance) {
        this.allowance = allowance;
    }

    @Override
    public long S3() {
        return bonusTime;
    }

    @Override
    public void M1(long bonusTime) {
        this.bonusTime = bonusTime;
    }

    @Override
    public double z5() {
        return rating;
    }

    @Override
    public void O2(double rating) {
        this.rating = rating;
    }

    @Override
    public int K() {
        return status;
    }

    @Override
    public void A(int status) {
        this.status = status;
    }

    @Override
    public int e3() {
        return sortIndex;
    }

    @Override
    public void n5(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public String P2() {
        return pinyinIndex;
    }

    @Override
    public void w3(String pinyinIndex) {
        this.pinyinIndex = pinyinIndex;
    }
}
