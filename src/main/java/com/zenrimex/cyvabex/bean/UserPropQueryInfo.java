/*
 * Gson model of a user-property query result: a resource id, a user URI and a nested bean of user
 * properties. The nested bean has getters only, so its values come from Gson's reflective
 * deserialization, and absent keys leave fields at 0 or null. Fields with SerializedName read the
 * given key; the rest read a key spelled exactly like the field.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UserPropQueryInfo {

    @Keep
    public static class MtcBuddyPropertyKeyBean {

        /**
         * The dotted name is one literal JSON key, not a nested object path; the same holds for
         * the other dotted keys below.
         */
        @SerializedName(value = "SysSetting.BanEndTime")
        private long banEndTime;
        /**
         * The JSON key and the field name differ here, so renaming this field does not change the
         * key it reads.
         */
        @SerializedName(value = "hdAvatarUrl")
        private String avatarLarge;
        @SerializedName(value = "cyvabexId")
        private String cyvaBexId;
        @SerializedName(value = "Public.Version")
        private String version;

        /**
         * Has no annotation, so it binds to the JSON key "familyDue" exactly; the same holds for
         * suspect, requireOrgInvite, loginCountry, the two block fields, premiumDue and
         * parentPhone.
         */
        private long familyDue;

        private String suspect;

        @SerializedName(value = "SessionsStatus")
        private String sessionsStatus;

        /**
         * Reads the "app" key into packageName, so a search for the JSON name will not find this
         * field by its own name.
         */
        @SerializedName(value = "app")
        private String packageName;

        private int requireOrgInvite;

        private String loginCountry;

        private String blockAddingFroms;

        private String blockStrangers;


        private long premiumDue;

        /**
         * The JSON key "kidsVipDue" fills kidsPremiumDue; like the other due fields, it stays 0
         * when the key is missing.
         */
        @SerializedName(value = "kidsVipDue")
        private long kidsPremiumDue;

        /**
         * Reads the "phone" key, which is distinct from the unannotated parentPhone.
         */
        @SerializedName(value = "phone")
        private String outPhone;

        private String parentPhone;

        @SerializedName(value = "Basic.NickName")
        private String nickName;

        @SerializedName(value = "Basic.Gender")
        private String gender;

        @SerializedName(value = "Basic.Birthday")
        private String birthday;

        public long getBanEndTime() {
            return banEndTime;
        }

        public String getAvatarLarge() {
            return avatarLarge;
        }

        public String getCyvaBexId() {
            return cyvaBexId;
        }

        public String getVersion() {
            return version;
        }

        public String getSuspect() {
            return suspect;
        }

        public String getSessionsStatus() {
            return sessionsStatus;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getLoginCountry() {
            return loginCountry;
        }

        public long getPremiumDue() {
            return premiumDue;
        }

        public String getNickName() {
            return nickName;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getRequireOrgInvite() {
            return requireOrgInvite;
        }

        public String getBlockAddingFroms() {
            return blockAddingFroms;
        }

        public String getBlockStrangers() {
            return blockStrangers;
        }

        public String getOutPhone() {
            return outPhone;
        }

        public String getParentPhone() {
            return parentPhone;
        }

        public long getKidsPremiumDue() {
            return kidsPremiumDue;
        }

        public long getFamilyDue() {
            return familyDue;
        }
    }

    /**
     * The outer fields have no annotations, so the keys must match "MtcBuddyPropertyKey", "Rid"
     * and "UserUri" exactly, case included.
     */
    private MtcBuddyPropertyKeyBean MtcBuddyPropertyKey;

    private String Rid;

    public MtcBuddyPropertyKeyBean getMtcBuddyPropertyKey() {
        return MtcBuddyPropertyKey;
    }

    public void setMtcBuddyPropertyKey(MtcBuddyPropertyKeyBean MtcBuddyPropertyKey) {
        this.MtcBuddyPropertyKey = MtcBuddyPropertyKey;
    }

    public String getRid() {
        return Rid;
    }

    public void setRid(String Rid) {
        this.Rid = Rid;
    }

    /**
     * Declared after the other members but deserialized the same way; it stays null if the key is
     * missing.
     */
    private String UserUri;

    public String getUserUri() {
        return UserUri;
    }

    public void setUserUri(String UserUri) {
        this.UserUri = UserUri;
    }
}
