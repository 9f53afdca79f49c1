/*
 * Holds a category and a list of related users, each with a relation type, a user URI and a
 * display name. Every setter in both classes returns the same instance, so calls can be chained,
 * as in new RelationListBean().setRelationType(1).setUserUri(uri). The @Keep annotations stop code
 * shrinking from removing or renaming these classes.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

@Keep
@SuppressWarnings(value = {"MissingLanguageProperty", "AssignmentToMemberFromMethod", "MissingLanguageProperty"})
public class GroupMemberInfo {

    private String category;
    // The setter stores the list reference it is given and the getter returns that same reference,
    // so later changes to the list show through here.
    private List<RelationListBean> RelationList;


    public String getCategory() {
        return category;
    }

    public List<RelationListBean> getRelationList() {
        return RelationList;
    }

    public GroupMemberInfo setCategory(String category) {
        this.category = category;
        return this;
    }

    public GroupMemberInfo setRelationList(List<RelationListBean> relationList) {
        RelationList = relationList;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // This converts RelationList to an array; a null list is printed as "null".
        // The category is not printed.
        return "GroupMemberInfo{" +
                "RelationList=" + (RelationList == null ? "null" : Arrays.toString(RelationList.toArray(new RelationListBean[]{}))) +
                '}';
    }

    @Keep
    @SuppressWarnings(value = "MissingLanguageProperty")
    public static class RelationListBean {
        /**
         * Stays 0 until setRelationType is called, since an int field has no null state.
         */
        private int RelationType;
        private String UserUri;
        private String DisplayName;

        public String getDisplayName() {
            return DisplayName;
        }

        public int getRelationType() {
            return RelationType;
        }

        public String getUserUri() {
            return UserUri;
        }

        public RelationListBean setDisplayName(String displayName) {
            DisplayName = displayName;
            return this;
        }

        public RelationListBean setRelationType(int relationType) {
            RelationType = relationType;
            return this;
        }

        public RelationListBean setUserUri(String userUri) {
            UserUri = userUri;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            // A null UserUri or DisplayName is printed as null between the quotes.
            return "RelationListBean{" +
                    "RelationType=" + RelationType +
                    ", UserUri='" + UserUri + '\'' +
                    ", DisplayName='" + DisplayName + '\'' +
                    '}';
        }
    }
}
