package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * A friend request that was accepted (JSON): the applicant (rid), the invitee, and the relation
 * that they now have.
 */
@Keep
public class ImBuddyApplyCompletedInfo {

    private String rid;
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
        private int relationType;
        private String displayName;

        public int getRelationType() {
            return relationType;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
