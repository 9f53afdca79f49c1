/*
 * Describes a group refresh: group name, Rid and RidType, the invoker's name and uid, BaseTime and
 * UpdateTime, and RemovedType. It also carries the full relation list plus added, updated and
 * removed relations. Added, updated and full lists hold RelationListBean entries, while the
 * removed list holds plain strings. Unlike most beans here, setters return void and there is no
 * toString.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
@SuppressWarnings(value = {"unused", "CanBeFinal", "MissingLanguageProperty"})
public class GroupRefreshInfo {
    // Defaults to true, so isIsPartialUpdate reports a partial update unless
    // setIsPartialUpdate(false) is called.
    private boolean IsPartialUpdate = true;
    // All lists have no default and stay null until set; check them before iterating.
    private List<RelationListBean> AddedRelationList;
    // BaseTime and UpdateTime are longs that read 0 until set.
    private long BaseTime;
    private String GroupName;
    private String InvokerName;
    private String InvokerUid;
    private List<RelationListBean> RelationList;
    // Plain strings rather than RelationListBean entries, so removed relations carry no display
    // name, type or tag.
    private List<String> RemovedRelationList;
    // RemovedType and RidType are ints that read 0 until set.
    private int RemovedType;
    private String Rid;
    private int RidType;
    private long UpdateTime;
    private List<RelationListBean> UpdatedRelationList;

    public List<RelationListBean> getAddedRelationList() {
        return AddedRelationList;
    }

    public long getBaseTime() {
        return BaseTime;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getInvokerName() {
        return InvokerName;
    }

    public String getInvokerUid() {
        return InvokerUid;
    }

    public List<RelationListBean> getRelationList() {
        return RelationList;
    }

    public List<String> getRemovedRelationList() {
        return RemovedRelationList;
    }

    public int getRemovedType() {
        return RemovedType;
    }

    public String getRid() {
        return Rid;
    }

    public int getRidType() {
        return RidType;
    }

    public long getUpdateTime() {
        return UpdateTime;
    }

    public List<RelationListBean> getUpdatedRelationList() {
        return UpdatedRelationList;
    }

    public boolean isIsPartialUpdate() {
        return IsPartialUpdate;
    }

    public void setAddedRelationList(List<RelationListBean> addedRelationList) {
        AddedRelationList = addedRelationList;
    }

    public void setBaseTime(long baseTime) {
        BaseTime = baseTime;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public void setInvokerName(String invokerName) {
        InvokerName = invokerName;
    }

    public void setInvokerUid(String invokerUid) {
        InvokerUid = invokerUid;
    }

    public void setIsPartialUpdate(boolean isPartialUpdate) {
        IsPartialUpdate = isPartialUpdate;
    }

    public void setRelationList(List<RelationListBean> relationList) {
        RelationList = relationList;
    }

    public void setRemovedRelationList(List<String> removedRelationList) {
        RemovedRelationList = removedRelationList;
    }

    public void setRemovedType(int removedType) {
        RemovedType = removedType;
    }

    public void setRid(String rid) {
        Rid = rid;
    }

    public void setRidType(int ridType) {
        RidType = ridType;
    }

    public void setUpdateTime(long updateTime) {
        UpdateTime = updateTime;
    }

    public void setUpdatedRelationList(List<RelationListBean> updatedRelationList) {
        UpdatedRelationList = updatedRelationList;
    }


    // Entry of the added, updated and full relation lists; it has no toString, so printing one
    // gives the default Object text.
    @Keep
    public static class RelationListBean {
        private String DisplayName;
        private int RelationType;
        private String Rid;
        private int RidType;
        /**
         * Null until setTag is called, like the other string fields here.
         */
        private String Tag;

        public String getDisplayName() {
            return DisplayName;
        }

        public int getRelationType() {
            return RelationType;
        }

        public String getRid() {
            return Rid;
        }

        public int getRidType() {
            return RidType;
        }

        public String getTag() {
            return Tag;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        public void setRelationType(int relationType) {
            RelationType = relationType;
        }

        public void setRid(String rid) {
            Rid = rid;
        }

        public void setRidType(int ridType) {
            RidType = ridType;
        }

        public void setTag(String tag) {
            Tag = tag;
        }
    }
}
