/*
 * Gson model of a group's server-side properties: resource id and its type, base and update times,
 * and a nested bean of property settings. Only the tag field has an explicit JSON key. Every other
 * field maps to a key spelled exactly like the field name, capital letter included, under Gson's
 * default naming.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class JTServerGroupProperties {

    /**
     * Public so other code can refer to the same JSON key the tag field is bound to.
     */
    public static final String TAG_KEY = "Group.Sync.Tag";

    /**
     * Property settings of the group; all numbers are plain ints, and the code puts no limits on
     * their range.
     */
    @Keep
    public static class PropertiesBean {
        private String Name;
        private int Type;
        private boolean Linked;
        private int Permission;
        private int PropertyControl;
        private int UpdateMethod;
        /**
         * The dotted key is matched as one literal JSON name, not as a nested path.
         */
        @SerializedName(TAG_KEY)
        private String tag;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public boolean isLinked() {
            return Linked;
        }

        public void setLinked(boolean linked) {
            Linked = linked;
        }

        public int getPermission() {
            return Permission;
        }

        public void setPermission(int permission) {
            Permission = permission;
        }

        public int getPropertyControl() {
            return PropertyControl;
        }

        public void setPropertyControl(int propertyControl) {
            PropertyControl = propertyControl;
        }

        public int getUpdateMethod() {
            return UpdateMethod;
        }

        public void setUpdateMethod(int updateMethod) {
            UpdateMethod = updateMethod;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Rid and RidType stay null and 0 when their keys are missing from the JSON.
     */
    private String Rid;
    private int RidType;
    private PropertiesBean Properties;
    /**
     * Both times are longs that stay 0 when their keys are missing.
     */
    private long BaseTime;
    private long UpdateTime;

    public String getRid() {
        return Rid;
    }

    public void setRid(String rid) {
        Rid = rid;
    }

    public int getRidType() {
        return RidType;
    }

    public void setRidType(int ridType) {
        RidType = ridType;
    }

    public PropertiesBean getProperties() {
        return Properties;
    }

    public void setProperties(PropertiesBean properties) {
        Properties = properties;
    }

    public long getBaseTime() {
        return BaseTime;
    }

    public void setBaseTime(long baseTime) {
        BaseTime = baseTime;
    }

    public long getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        UpdateTime = updateTime;
    }
}
