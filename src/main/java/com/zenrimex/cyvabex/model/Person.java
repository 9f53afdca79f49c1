/*
 * Person is a mutable value object that describes one chat partner, whether a friend, a group, a
 * group member or a bare number, and that screens pass to each other. Static factories build it
 * from many sources: each prefers a linked ServerFriend, group or member when there is one, and
 * otherwise falls back to create with just a uri, uid and name. Fluent setters return this so that
 * calls can be chained after a factory. A Person crosses component boundaries either as a
 * Parcelable, which carries most fields plus the userInfo string map, or as a Bundle, which
 * carries only six fields. Identity, as equals and hashCode see it, is the uid alone.
 */
package com.zenrimex.cyvabex.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.OutCallConversation;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.moment.db.MomentLog;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.friend2.FriendNames;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.calllog2.ConversationUtils;
import app.calllog2.CallConversation;
import app.calllog2.CallConversationNames;
import app.calllog2.SmsConversation;
import app.calllog2.Conversation;

import app.group2.GroupRelation;
import app.group2.MemberExtensionsKt;

import app.media3.MomentUser;
import app.media3.MomentItem;

import app.secondphone.ServerFriendNames;

import app.util2.LogUtil;

public class Person implements Parcelable, Cloneable {
    public String uid;
    public String uri;
    public String displayName;
    public String phone;
    public String outPhone;
    /**
     * This is the default for a Person built by hand or by create. fromBundle instead gives 0 when
     * the key is missing, and the parcel constructor always overwrites it with the parcelled
     * value.
     */
    public int relationType = 15;
    public String packageName;
    public String version;
    public String loginCountry;
    public String avatarUrl;
    public String remark;
    public boolean blocked;
    public int state;
    public String parentPhone;
    public long familyDue;
    public long premiumDue;
    public long kidsPremiumDue;
    public int requireOrgInvite;
    public String alias;
    public String cyvaBexId;
    public long timestamp;
    public boolean pinned;
    public boolean muted;
    public String vipFlag;
    /**
     * This is a raw map that the with* and putUserInfo* methods fill with String keys and values.
     * writeToParcel casts every key and value to String, so a non-String entry put here through
     * setUserInfo or getUserInfo would fail when the Person is parcelled.
     */
    public Map userInfo = new HashMap();

    public String groupName;

    public String memberNote;
    public boolean fromServer;

    /** Whether a group chat's group is stored locally; not parcelled, the chat screen sets it. */
    public boolean validGroup;

    public long updateTime;

    /** Not parceled: a person passed in arguments has no last online time. */
    public long lastOnlineTime;

    public String getCyvaBexId() {
        return cyvaBexId;
    }

    public Person setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public long getWeight() {
        return kidsPremiumDue;
    }

    public static Person fromCallLog(CallLog log) {
        return create(log.getUri(), log.getUid(), log.getName());
    }

    public static Person fromContact(Contact contact) {
        // For a contact with a linked friend, the contact's phone replaces the friend's phone,
        // because setPhone runs after fromServerFriend has copied the friend's fields.
        if (contact.getFriend() != null) {
            return fromServerFriend(contact.getFriend()).setPhone(contact.getPhone());
        } else {
            return create(contact.getUri(), contact.getUid(), contact.getDisplayName()).setPhone(contact.getPhone());
        }
    }

    public static Person fromServerGroup(ServerGroup group) {
        return create(null, group.getGroupId(), group.getName());
    }

    public static Person fromServerMember(ServerMember member) {
        Person person;
        // When the member is the signed-in user, the profile's own ServerFriend is used rather
        // than member.getFriend(). Either way, the shown name comes from the member's group
        // display name and not from the friend's name.
        if (TextUtils.equals(member.getUid(), JTProfileManager.getInstance().getUid())) {
            person = fromServerFriend(JTProfileManager.getInstance().getServerFriend()).setDisplayName(MemberExtensionsKt.getMemberDisplayName(member));
        } else {
            if (member.getFriend() != null) {
                person = fromServerFriend(member.getFriend()).setDisplayName(MemberExtensionsKt.getMemberDisplayName(member));
            } else {
                person = create(null, member.getUid(), MemberExtensionsKt.getMemberDisplayName(member));
            }
        }
        // The member note is set on every branch, so even a bare create-built member carries it.
        return person.setMemberNote(member.getMemberNote());
    }

    /** fromServerFriend and fromServerMember under the names that the chat screens use. */
    public static Person fromFriend(ServerFriend friend) {
        return fromServerFriend(friend);
    }

    public static Person fromMember(ServerMember member) {
        return fromServerMember(member);
    }

    public static Person fromServerFriend(ServerFriend friend) {
        // This copies every friend field that Person mirrors except remark, timestamp, muted and
        // memberNote, which keep their defaults. The shown name comes from FriendNames, not from a
        // single raw friend field. The factories for other sources call this method and then
        // override the name or phone where they need to.
        return create(friend.getUri(), friend.getUid(), FriendNames.getDisplayName(friend))
                .setAvatarUrl(friend.getAvatarUrl())
                .setPhone(friend.getPhone())
                .setOutPhone(friend.getOutPhone())
                .setParentPhone(friend.getParentPhone())
                .setCyvaBexId(friend.getCyvaBexId())
                .setAlias(friend.getAlias())
                .setRelationType(friend.getRelationType())
                .setGroupName(friend.getGroupName())
                .setPackageName(friend.getPackageName())
                .setVersion(friend.getVersion())
                .setLoginCountry(friend.getLoginCountry())
                .setState(friend.getState())
                .setUpdateTime(friend.getUpdateTime())
                .setVipFlag(friend.getVipFlag())
                .setFromServer(FriendNames.isFromServer(friend))
                .setBlocked(FriendNames.isBlocked(friend))
                .setFamilyDue(friend.getFamilyDue())
                .setPremiumDue(friend.getPremiumDue())
                .setKidsPremiumDue(friend.getKidsPremiumDue())
                .setRequireOrgInvite(friend.getRequireOrgInvite())
                .setPinned(friend.isPinned());
    }

    public static Person copyOf(Person person) {
        try {
            // Person implements Cloneable and does not override clone, so this is Object's shallow
            // copy. The copy and the original share the same userInfo map, so a with* call on one
            // is seen by the other.
            return (Person) person.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.d("JTError", "Person.create fail", e);
            // On the fallback path, only uid and displayName survive. Every other field has its
            // default, and userInfo is a new empty map.
            return new Person().setUid(person.getUid()).setDisplayName(person.getDisplayName());
        }
    }

    public static Person fromMomentLog(MomentLog log) {
        // If the log has a linked friend, the friend's name wins over the log's own display name,
        // because fromServerFriend's result is returned unchanged.
        if (log.getFriend() != null) {
            return fromServerFriend(log.getFriend());
        } else {
            return create(null, log.getUid(), log.getDisplayName());
        }
    }

    public static Person create(ServerFriend friend) {
        return fromServerFriend(friend);
    }

    public static Person create(ServerMember member) {
        return fromServerMember(member);
    }

    public static Person from(ServerFriend friend) {
        return fromServerFriend(friend);
    }

    /** A group person: the group id as uid (create). */
    public static Person fromGroup(String uri, String groupId, String name) {
        return create(uri, groupId, name);
    }

    /**
     * This is the base that every fallback branch uses. Only these three fields are set, and the
     * rest keep their field defaults, including relationType 15 and an empty userInfo.
     */
    public static Person create(String uri, String uid, String displayName) {
        Person person = new Person();
        person.uri = uri;
        person.uid = uid;
        person.displayName = displayName;
        return person;
    }

    // One create for each source, as the callers name it.
    public static Person create(Conversation conversation) {
        return fromInvite(conversation);
    }

    public static Person create(MomentItem item) {
        return fromNotification(item);
    }

    public static Person fromMessage(CallConversation conversation) {
        if (conversation.getFriend() != null) {
            // The checks run in order: friend first, then group, then the raw uri/uid. In every
            // case, the shown name is replaced by CallConversationNames, so for a friend the
            // conversation's name overrides the name from fromServerFriend.
            return fromServerFriend(conversation.getFriend()).setDisplayName(CallConversationNames.getDisplayName(conversation));
        } else if (conversation.getGroup() != null) {
            return fromServerGroup(conversation.getGroup()).setDisplayName(CallConversationNames.getDisplayName(conversation));
        } else {
            return create(conversation.getUri(), conversation.getUid(), CallConversationNames.getDisplayName(conversation));
        }
    }

    /** fromInvite under the name that the tab screens use. */
    public static Person fromConversation(Conversation conversation) {
        return fromInvite(conversation);
    }

    public static Person fromInvite(Conversation conversation) {
        // Unlike fromMessage, this method has no group branch. A conversation without a friend
        // always becomes a create-built Person from its uri and uid, named by ConversationUtils.
        if (conversation.getFriend() != null) {
            return fromServerFriend(conversation.getFriend()).setDisplayName(ConversationUtils.getDisplayName(conversation));
        } else {
            return create(conversation.getUri(), conversation.getUid(), ConversationUtils.getDisplayName(conversation));
        }
    }

    public static Person fromContactRecord(OutCallConversation callRecord) {
        if (callRecord.getFriend() != null) {
            return fromServerFriend(callRecord.getFriend());
        } else {
            return create(null, callRecord.getUid(), callRecord.getDisplayName());
        }
    }

    public static Person fromFriendInfo(SmsConversation smsConversation) {
        // This reads smsConversation.getFriend() with no null branch, so it expects the
        // conversation to have a linked friend. The name then comes from ServerFriendNames.
        return fromServerFriend(smsConversation.getFriend()).setDisplayName(ServerFriendNames.getDisplayName(smsConversation));
    }

    /** fromServerGroup and fromFriendInfo under the name that the VIP and second-phone screens call. */
    public static Person create(ServerGroup group) {
        return fromServerGroup(group);
    }

    public static Person create(SmsConversation smsConversation) {
        return fromFriendInfo(smsConversation);
    }

    // The media button's (talkie target) name for fromSearchResult.
    public static Person create(GroupRelation relation) {
        return fromSearchResult(relation);
    }

    // Use the linked friend, group or member only while it is unmanaged or still valid
    public static Person fromSearchResult(GroupRelation relation) {
        // The first usable link wins, so a relation that has both a valid friend and a group
        // becomes a friend Person. A managed link that is no longer valid is skipped, and the next
        // one is tried.
        if (relation.getFriend() != null && (!relation.getFriend().isManaged() || relation.getFriend().isValid())) {
            return fromServerFriend(relation.getFriend());
        } else if (relation.getGroup() != null && (!relation.getGroup().isManaged() || relation.getGroup().isValid())) {
            return fromServerGroup(relation.getGroup());
        } else if (relation.getMember() != null && (!relation.getMember().isManaged() || relation.getMember().isValid())) {
            return fromServerMember(relation.getMember());
        } else {
            // When no link can be used, the relation's own uid, name and avatar build the Person.
            // It has no uri.
            return create(null, relation.getUid(), relation.getDisplayName()).setAvatarUrl(relation.getAvatarUrl());
        }
    }

    public static Person fromNotification(MomentItem item) {
        if (item.getFriend() != null) {
            return fromServerFriend(item.getFriend());
        } else {
            return create(null, item.getUid(), item.getDisplayName());
        }
    }

    public static Person fromGroupMember(MomentUser groupMember) {
        if (groupMember.getFriend() != null) {
            return fromServerFriend(groupMember.getFriend());
        } else {
            return create(null, groupMember.getUid(), groupMember.getDisplayName());
        }
    }

    public static Person fromBundle(Bundle bundle) {
        // This reads the keys that toBundle writes. Bundle.getString gives null and getInt gives 0
        // for a missing key, so a Bundle from elsewhere yields relationType 0, not the field
        // default of 15. Every other field keeps its default.
        Person person = new Person();
        person.setUid(bundle.getString("person_uid"));
        person.setDisplayName(bundle.getString("person_display_name"));
        person.setAvatarUrl(bundle.getString("person_avatar_large"));
        person.setPhone(bundle.getString("person_phone"));
        person.setOutPhone(bundle.getString("person_out_phone"));
        person.setRelationType(bundle.getInt("person_relation_type"));
        return person;
    }

    public Person setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public Person withFrom(String value) {
        // withFrom, putUserInfoAddFrom, setSource and setTrackFrom all write this one key, so the
        // last call wins; getSource reads it back. setTrackSource writes the separate
        // "arg_from_path" key instead.
        userInfo.put("arg_from", value);
        return this;
    }

    public Person withFromPage(String value) {
        userInfo.put("arg_from_page", value);
        return this;
    }

    public Person putUserInfoFromPath(String value) {
        userInfo.put("arg_from_path", value);
        return this;
    }

    public Person withAction(String value) {
        userInfo.put("arg_action", value);
        return this;
    }

    public Person withGroupName(String value) {
        userInfo.put("arg_group_name", value);
        return this;
    }

    public Person withGroupMemberName(String value) {
        userInfo.put("arg_group_member_name", value);
        return this;
    }

    public Person putUserInfoMemberName(String value) {
        return withGroupMemberName(value);
    }

    public Person withPreviousPage(String value) {
        userInfo.put("arg_previous_page", value);
        return this;
    }

    /** Where the add-friend action came from ("QR Code", "Contacts", ...), as withFrom. */
    public Person putUserInfoAddFrom(String value) {
        return withFrom(value);
    }

    public Person putUserInfoPreviousPage(String value) {
        return withPreviousPage(value);
    }

    /** Where the screen was opened from, kept in userInfo as withFrom writes it. */
    public String getSource() {
        // This returns null when nothing has been stored under "arg_from".
        return (String) userInfo.get("arg_from");
    }

    public Person setSource(String value) {
        return withFrom(value);
    }

    public Person setTrackFrom(String value) {
        return withFrom(value);
    }

    public Person setTrackSource(String value) {
        return putUserInfoFromPath(value);
    }

    /** A person known only by a phone number. */
    public static Person fromNumber(String uri, String phone, String displayName) {
        // The uid stays null. Because equals compares only uid, two number-only Persons, such as
        // one for 555-0100 and one for 555-0199, compare equal and have the same hash.
        return create(uri, null, displayName).setPhone(phone);
    }

    public Person setNumber(String phone) {
        return setPhone(phone);
    }

    public static Person getPerson(MomentLog log) {
        return fromMomentLog(log);
    }


    public long getUpdateTime() {
        return updateTime;
    }

    public Person setUserInfo(Map userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public String getLoginCountry() {
        return loginCountry;
    }

    public Person setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * This maps the fields back onto a new ServerFriend. It narrows the copy: alias, state,
     * groupName, vipFlag, pinned, blocked, fromServer, updateTime and uri are not carried.
     * timestamp goes to setBonusTime and remark goes to setPinyinIndex, as written.
     */
    public ServerFriend toServerFriend() {
        ServerFriend f = new ServerFriend();
        f.withUid(uid);
        f.withNickName(displayName);
        f.withAvatarUrl(avatarUrl);
        f.withCyvabexId(cyvaBexId);
        f.withPhone(phone);
        f.setOutPhone(outPhone);
        f.setParentPhone(parentPhone);
        f.withPackageName(packageName);
        f.setVersion(version);
        f.setLoginCountry(loginCountry);
        f.withRelationType(relationType);
        f.setBonusTime(timestamp);
        f.setPinyinIndex(remark);
        f.withFamilyDue(familyDue);
        f.withPremiumDue(premiumDue);
        f.withKidsPremiumDue(kidsPremiumDue);
        f.setRequireOrgInvite(requireOrgInvite);
        return f;
    }

    public int getState() {
        return state;
    }

    /** The online state, kept in state as ServerFriend keeps it in onlineState. */
    public int getOnlineState() {
        return state;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    /** The relationship that add, block and remove write to the friend (alias); null clears it. */
    public Person withExtra(String extra) {
        return setAlias(extra);
    }

    public Bundle toBundle() {
        // Only these six fields travel, under the keys that fromBundle reads. Anything else,
        // userInfo included, is lost on a Bundle round trip, so use the Parcelable path when more
        // is needed.
        Bundle bundle = new Bundle();
        bundle.putString("person_uid", uid);
        bundle.putString("person_display_name", displayName);
        bundle.putString("person_avatar_large", avatarUrl);
        bundle.putString("person_phone", phone);
        bundle.putString("person_out_phone", outPhone);
        bundle.putInt("person_relation_type", relationType);
        return bundle;
    }

    public String getDisplayPhone() {
        // outPhone wins when it is non-empty. For example, phone "100" with outPhone "" gives
        // "100", while outPhone "200" gives "200" whatever phone holds.
        return TextUtils.isEmpty(outPhone) ? phone : outPhone;
    }

    public String getOutPhone() {
        return outPhone;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public String getPhone() {
        return phone;
    }

    public long getPremiumDue() {
        return premiumDue;
    }

    /** For a group chat: whether its group is stored locally (the chat screen keeps it up to date). */
    public boolean isValidGroup() {
        return validGroup;
    }

    public void setValidGroup(boolean validGroup) {
        this.validGroup = validGroup;
    }

    public boolean isGroupValid() {
        return validGroup;
    }

    /** A friend's relation is 13, as ServerFriend.isFriend tells. */
    public boolean isFriend() {
        return relationType == 13;
    }

    /** The shown name, under the name that the chat screen reads and sets. */
    public String getName() {
        return getDisplayName();
    }

    public Person setName(String name) {
        return setDisplayName(name);
    }

    public int getRelationType() {
        return relationType;
    }

    public String getAlias() {
        return alias;
    }

    public String getUid() {
        return uid;
    }

    public String getUri() {
        return uri;
    }

    public Map getUserInfo() {
        return userInfo;
    }

    /** Whether the person came from the phone's contacts, which give a phone number. */
    public boolean isContact() {
        return !TextUtils.isEmpty(phone);
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isVip() {
        // The constant is the receiver, so a null vipFlag gives false instead of throwing. Only
        // the exact string "1" counts as VIP.
        return "1".equals(vipFlag);
    }

    public Person setMemberNote(String memberNote) {
        this.memberNote = memberNote;
        return this;
    }

    public Person setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public Person setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Person setPinned(boolean pinned) {
        this.pinned = pinned;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain Person. After that check, only uid is compared, so two Persons with null uids are
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        Person person = (Person) o;
        return Objects.equals(uid, person.uid);
    }

    public Person setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public Person setFamilyDue(long familyDue) {
        this.familyDue = familyDue;
        return this;
    }

    public Person setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public Person setCyvaBexId(String cyvaBexId) {
        this.cyvaBexId = cyvaBexId;
        return this;
    }

    @Override
    public int hashCode() {
        // This hashes the uid alone, which keeps it consistent with equals. A null uid hashes to
        // 0.
        return Objects.hashCode(uid);
    }

    public Person setKidsPremiumDue(long kidsPremiumDue) {
        this.kidsPremiumDue = kidsPremiumDue;
        return this;
    }

    public Person setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public Person setLoginCountry(String loginCountry) {
        this.loginCountry = loginCountry;
        return this;
    }

    public Person setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
        return this;
    }

    public Person setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public Person setState(int state) {
        this.state = state;
        return this;
    }

    public Person setOutPhone(String outPhone) {
        this.outPhone = outPhone;
        return this;
    }

    public Person setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Person setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
        return this;
    }

    public Person setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getMemberNote() {
        return memberNote;
    }

    public Person setPremiumDue(long premiumDue) {
        this.premiumDue = premiumDue;
        return this;
    }

    /** The avatar, under the name of the name-card JSON key (ThumbnailUrl). */
    public String getThumbnailUrl() {
        return avatarUrl;
    }

    public Person setThumbnailUrl(String thumbnailUrl) {
        return setAvatarUrl(thumbnailUrl);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Person setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Person setRelationType(int relationType) {
        this.relationType = relationType;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Person setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public Person setRequireOrgInvite(int requireOrgInvite) {
        this.requireOrgInvite = requireOrgInvite;
        return this;
    }

    public long getFamilyDue() {
        return familyDue;
    }

    public Person setBlocked(boolean blocked) {
        this.blocked = blocked;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public Person setVipFlag(String vipFlag) {
        this.vipFlag = vipFlag;
        return this;
    }

    @Override
    public String toString() {
        // userInfo is printed through the map's own toString, so all of its entries appear in the
        // output.
        return "Person{" +
                "uid='" + uid + '\'' +
                ", uri='" + uri + '\'' +
                ", displayName='" + displayName + '\'' +
                ", phone='" + phone + '\'' +
                ", outPhone='" + outPhone + '\'' +
                ", parentPhone='" + parentPhone + '\'' +
                ", cyvaBexId='" + cyvaBexId + '\'' +
                ", relationType=" + relationType +
                ", packageName='" + packageName + '\'' +
                ", version='" + version + '\'' +
                ", loginCountry='" + loginCountry + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", familyDue=" + familyDue +
                ", premiumDue=" + premiumDue +
                ", kidsPremiumDue=" + kidsPremiumDue +
                ", requireOrgInvite=" + requireOrgInvite +
                ", userInfo=" + userInfo +
                '}';
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and primitives, with no file descriptors, so no content
        // flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Person(Parcel) exactly. Inserting,
        // removing or reordering a write without doing the same in the constructor shifts every
        // later value.
        dest.writeString(uri);
        dest.writeString(uid);
        dest.writeString(displayName);
        dest.writeString(avatarUrl);
        dest.writeString(phone);
        dest.writeString(outPhone);
        dest.writeString(parentPhone);
        dest.writeString(cyvaBexId);
        dest.writeString(alias);
        dest.writeInt(relationType);
        dest.writeString(packageName);
        dest.writeString(version);
        dest.writeString(loginCountry);
        dest.writeString(vipFlag);
        dest.writeLong(familyDue);
        dest.writeLong(premiumDue);
        dest.writeLong(kidsPremiumDue);
        dest.writeInt(requireOrgInvite);

        dest.writeString(groupName);
        dest.writeString(memberNote);
        // Booleans go over as single bytes, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
        // The map is written as a count followed by that many key/value string pairs, in the map's
        // iteration order.
        dest.writeInt(userInfo.size());
        for (Map.Entry entry : (Set<Map.Entry>) userInfo.entrySet()) {
            dest.writeString((String) entry.getKey());
            dest.writeString((String) entry.getValue());
        }
    }

    /**
     * remark, blocked, state, timestamp, fromServer, validGroup, updateTime and lastOnlineTime are
     * not read here, so they hold their defaults after unparcelling.
     */
    public Person(Parcel parcel) {
        uri = parcel.readString();
        uid = parcel.readString();
        displayName = parcel.readString();
        avatarUrl = parcel.readString();
        phone = parcel.readString();
        outPhone = parcel.readString();
        parentPhone = parcel.readString();
        cyvaBexId = parcel.readString();
        alias = parcel.readString();
        relationType = parcel.readInt();
        packageName = parcel.readString();
        version = parcel.readString();
        loginCountry = parcel.readString();
        vipFlag = parcel.readString();
        familyDue = parcel.readLong();
        premiumDue = parcel.readLong();
        kidsPremiumDue = parcel.readLong();
        requireOrgInvite = parcel.readInt();

        groupName = parcel.readString();
        memberNote = parcel.readString();
        pinned = parcel.readByte() != 0;
        muted = parcel.readByte() != 0;
        // A negative count is clamped to 0. The map then starts empty, and no pairs are read.
        int size = Math.max(parcel.readInt(), 0);
        // This allocates a new HashMap for each parcelled Person, so an unparcelled copy never
        // shares userInfo with the sender.
        userInfo = new HashMap(size);
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            userInfo.put(key, value);
        }
    }

    public Person() {

    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a Person from a
     * Parcel. It delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Person> CREATOR
            = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
