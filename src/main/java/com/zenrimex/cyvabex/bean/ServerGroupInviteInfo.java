/*
 * Builds a group invitation from a ServerGroup: id, name, category, total member count, a fresh
 * random id, an expiry seven days past the synced server time, and a short preview list of
 * members. ServerMemberTrim reduces each member to a name, avatar URL, uid and a derived role.
 * getServerGroupCopy goes the other way and rebuilds a ServerGroup from these fields. Only name,
 * avatar and uid survive that trip for each member.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jd.TimestampSync;

import app.group2.ServerGroupUtilsKt;
import app.group2.MemberExtensionsKt;

@Keep
public class ServerGroupInviteInfo {

    /**
     * String constants spelled the same as the sender uid, sender display name, category and
     * expiry fields.
     */
    public static final String SENDER_UID = "senderUid";
    public static final String SENDER_DISPLAY_NAME = "senderDisplayName";
    public static final String CATEGORY = "category";
    public static final String EXPIRED_DATE = "expiredDate";

    private String groupId;
    private String groupName;
    private String MtcImImdnIdKey;
    /**
     * The full member count of the source group, which for a non-family group can be larger than
     * the preview list.
     */
    private int count;
    /**
     * Starts empty and is never reassigned, so it is never null.
     */
    private List<ServerMemberTrim> memberList = new ArrayList<>();
    private long ApplyId;
    private long expiredDate;

    private String senderUid;
    private String senderDisplayName;
    private String category;

    /**
     * False until setInvitationAccept is called.
     */
    private boolean isInvitationAccept = false;

    public long getApplyId() {
        return ApplyId;
    }

    public void setApplyId(long applyId) {
        ApplyId = applyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public String getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the live list, so a caller who changes it changes this invite.
     */
    public List<ServerMemberTrim> getMemberList() {
        return memberList;
    }

    public String getMtcImImdnIdKey() {
        return MtcImImdnIdKey;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }

    public boolean isInvitationAccept() {
        return isInvitationAccept;
    }

    public void setInvitationAccept(boolean isInvitationAccept) {
        this.isInvitationAccept = isInvitationAccept;
    }

    @Override
    public String toString() {
        return "ServerGroupInviteInfo{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", MtcImImdnIdKey='" + MtcImImdnIdKey + '\'' +
                ", count=" + count +
                ", memberList=" + memberList +
                ", ApplyId=" + ApplyId +
                ", expiredDate=" + expiredDate +
                ", isInvitationAccept=" + isInvitationAccept +
                '}';
    }

    @Keep
    public static class ServerMemberTrim {

        /**
         * The only two role values the constructor can assign; any other member gets a null role.
         */
        public static final String ROLE_OWNER = "owner";
        public static final String ROLE_KIDS = "kids";

        private String name;
        private String thumbnailUrl;
        /**
         * Uid and role are final and set only by the constructor, so they have no setters.
         */
        private final String uid;
        private final String role;
        private String relationship;

        /**
         * The role is worked out once here: an owner gets "owner"; anyone else gets "kids" if
         * their note contains that substring (e.g. a note of "kids group" matches); everyone else
         * gets null.
         */
        public ServerMemberTrim(ServerMember member) {
            uid = member.getUid();
            name = MemberExtensionsKt.getMemberDisplayName(member);
            thumbnailUrl = MemberExtensionsKt.getMemberAvatarUrl(member);
            if (MemberExtensionsKt.isOwner(member)) {
                role = ROLE_OWNER;
            } else {
                String note = MemberExtensionsKt.getMemberNote(member);
                role = note != null && note.contains(ROLE_KIDS) ?
                        ROLE_KIDS : null;
            }
        }

        /**
         * The static extractors read the private fields directly and return the same values as the
         * matching getters.
         */
        public static String extractName(ServerMemberTrim member) {
            return member.name;
        }

        public static String extractThumbnailUrl(ServerMemberTrim member) {
            return member.thumbnailUrl;
        }

        public static String extractUid(ServerMemberTrim member) {
            return member.uid;
        }

        public String getRole() {
            return role;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getUid() {
            return uid;
        }

        public String getRelationship() {
            return relationship;
        }

        public void setRelationship(String relationship) {
            this.relationship = relationship;
        }

        @NonNull
        @Override
        public String toString() {
            return "ServerMemberTrim{" +
                    "groupName='" + name + '\'' +
                    ", thumbnailUrl='" + thumbnailUrl + '\'' +
                    ", uid='" + uid + '\'' +
                    ", role='" + role + "'" +
                    ", relationship='" + relationship + "'" +
                    '}';
        }
    }

    /**
     * Only the id, name and category carry over, plus each member's name, avatar and uid; role,
     * relationship, count, expiry and invite id are dropped. With an empty preview list, members
     * is set to null, not to an empty list.
     */
    public ServerGroup getServerGroupCopy() {
        ServerGroup copy = new ServerGroup();
        copy.setGroupId(groupId);
        copy.setGroupName(groupName);
        copy.setCategory(category);
        List<ServerMember> memberListCopy = null;
        for (ServerMemberTrim memberTrim : memberList) {
            if (memberListCopy == null) {
                memberListCopy = new ArrayList<>();
            }
            ServerMember member = new ServerMember();
            member.setName(ServerMemberTrim.extractName(memberTrim));
            member.setThumbnailUrl(ServerMemberTrim.extractThumbnailUrl(memberTrim));
            member.setUid(ServerMemberTrim.extractUid(memberTrim));
            memberListCopy.add(member);
        }
        copy.setMembers(memberListCopy);
        return copy;
    }

    public ServerGroupInviteInfo(ServerGroup serverGroup) {
        // 7 * 24 * 60 * 60 gives 604800 as an int, and * 1000L widens it to the long 604,800,000,
        // which is seven days in milliseconds.
        expiredDate = TimestampSync.INSTANCE.getServerTime2() + 7 * 24 * 60 * 60 * 1000L;
        groupId = serverGroup.getGroupId();
        groupName = serverGroup.getGroupName();
        // Each constructed invite gets a new random id, so two invites made from the same group
        // never share one.
        MtcImImdnIdKey = java.util.UUID.randomUUID().toString();
        // A null member list gives a count of 0, so the loop below never runs.
        count = serverGroup.getMembers() != null ? serverGroup.getMembers().size() : 0;
        category = serverGroup.getCategory();

        // Outside family groups keep at most two preview members, preferring ones with an avatar
        for (int i = 0; i < count; i++) {
            ServerMember member = serverGroup.getMembers().get(i);
            ServerMemberTrim memberTrim = new ServerMemberTrim(member);
            // A family group copies every member in order; only non-family groups go through the
            // two-slot logic below.
            if (ServerGroupUtilsKt.isFamily(serverGroup)) {
                memberList.add(memberTrim);
            } else {
                // Only the second slot ever changes. For members A and B without an avatar and C
                // with one, A and B fill both slots, B is skipped past, then C replaces B, giving
                // [A, C], and the constructor returns.
                if (memberList.size() < 2) {
                    memberList.add(memberTrim);
                } else if (TextUtils.isEmpty(ServerMemberTrim.extractThumbnailUrl(memberTrim))) {
                    continue;
                } else {
                    memberList.remove(memberList.size() - 1);
                    memberList.add(memberTrim);
                }
                if (memberList.size() < 2 || TextUtils.isEmpty(ServerMemberTrim.extractThumbnailUrl(memberTrim))) {
                    continue;
                } else {
                    // This return ends the constructor early; it is safe only because the loop is
                    // its last statement, so every field is already set.
                    return;
                }
            }
        }
    }
}
