package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A friend request that was accepted (JSON): the applicant (rid), the invitee, and the relation
 * that they now have. In MtcBuddyApplyCompletedNotification, Uid is the invitee who accepted.
 */
@Keep
public class ImBuddyApplyCompletedInfo {

    @SerializedName("Rid")
    private String rid;
    @SerializedName("Uid")
    private String inviteeUid;
    private UpdatedRelation MtcBuddyUpdatedRelationKey;

    public String getRid() {
        return rid;
    }

    public String getInviteeUid() {
        return inviteeUid;
    }

    public UpdatedRelation getMtcBuddyUpdatedRelationKey() {
        return MtcBuddyUpdatedRelationKey;
    }

    @Keep
    public static class UpdatedRelation {
        @SerializedName("RelationType")
        private int relationType;
        @SerializedName("DisplayName")
        private String displayName;

        public int getRelationType() {
            return relationType;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
