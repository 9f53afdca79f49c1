/*
 * Captures the current user's phone, nickname, id and upload-contact version from JTProfileManager
 * when built. It then carries a contact list supplied afterwards, each entry a name and phone
 * pair.
 */
package com.zenrimex.cyvabex.http.model;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import java.util.List;

public class UploadContactBody extends BaseBody {

    private final String userPhone;
    private final int version;
    private final String userName;
    private final String uid;
    private List<ContactListBean> contactList;

    /**
     * Profile values are read only once here, so a body built before a profile change keeps the
     * old values; contactList stays null until setContactList is called.
     */
    public UploadContactBody() {
        userPhone = JTProfileManager.getInstance().getPhone();
        userName = JTProfileManager.getInstance().getNickName();
        uid = JTProfileManager.getInstance().getUserId();
        this.version = JTProfileManager.getInstance().getUploadContactVersion();
    }

    public List<ContactListBean> getContactList() {
        return contactList;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Stores the given list as is without copying it, so later changes to that list show up in
     * this body.
     */
    public void setContactList(List<ContactListBean> contactList) {
        this.contactList = contactList;
    }

    /**
     * userName and uid are left out of this text.
     */
    @Override
    public String toString() {
        return "{" +
                "userPhone='" + userPhone + '\'' +
                ", version=" + version +
                ", contactList=" + contactList +
                '}';
    }

    /**
     * A single contact entry; both fields are null until set.
     */
    public static class ContactListBean {

        private String name;
        private String phone;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        @Override
        public String toString() {
            return "{" +
                    "name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }
}
