/*
 * Holds one received IM entry. It carries a time, a content type, a label, the sender uid, a user
 * URI, a display name, a numeric message id, an Imdn id, content, user data, an attachment list, a
 * category and a from value. Every field has a plain getter and a setter that returns void, and
 * toString prints all of them. Each nested attachment pairs a tag string with a file string.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
@SuppressWarnings(value = {"CanBeFinal", "MissingLanguageProperty"})
public class ImInfoReceiveInfo {
    // A long that reads 0 until setMtcImTimeKey is called.
    private long MtcImTimeKey; // 时间戳
    private String MtcImInfoTypeKey;// 内容类型
    private String MtcImLabelKey;
    private String MtcImSenderUidKey; // 发信人uid
    private String MtcImUserUriKey;
    private String MtcImDisplayNameKey;
    // An int, unlike MtcImImdnIdKey which is a String; it reads 0 until set.
    private int MtcImMsgIdKey;
    private String MtcImImdnIdKey;
    private String MtcImInfoContentKey;
    private String MtcImUserDataKey;
    // Null until set; toString prints it through List.toString, which uses each attachment's
    // toString.
    private List<MtcImAttachmentKeyBean> MtcImAttachmentKey;
    // A primitive int, so it reads 0 until set.
    private int MtcImCategoryKey;
    // Explicitly starts at 0, the same as the int default; getFrom returns 0 until setFrom is
    // called.
    private int from = 0;

    public int getFrom() {
        return from;
    }

    public List<MtcImAttachmentKeyBean> getMtcImAttachmentKey() {
        return MtcImAttachmentKey;
    }

    public int getMtcImCategoryKey() {
        return MtcImCategoryKey;
    }

    public String getMtcImDisplayNameKey() {
        return MtcImDisplayNameKey;
    }

    public String getMtcImImdnIdKey() {
        return MtcImImdnIdKey;
    }

    public String getMtcImInfoContentKey() {
        return MtcImInfoContentKey;
    }

    public String getMtcImInfoTypeKey() {
        return MtcImInfoTypeKey;
    }

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }

    public int getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public String getMtcImSenderUidKey() {
        return MtcImSenderUidKey;
    }

    public long getMtcImTimeKey() {
        return MtcImTimeKey;
    }

    public String getMtcImUserDataKey() {
        return MtcImUserDataKey;
    }

    public String getMtcImUserUriKey() {
        return MtcImUserUriKey;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setMtcImAttachmentKey(List<MtcImAttachmentKeyBean> MtcImAttachmentKey) {
        this.MtcImAttachmentKey = MtcImAttachmentKey;
    }

    public void setMtcImCategoryKey(int MtcImCategoryKey) {
        this.MtcImCategoryKey = MtcImCategoryKey;
    }

    public void setMtcImDisplayNameKey(String MtcImDisplayNameKey) {
        this.MtcImDisplayNameKey = MtcImDisplayNameKey;
    }

    public void setMtcImImdnIdKey(String MtcImImdnIdKey) {
        this.MtcImImdnIdKey = MtcImImdnIdKey;
    }

    public void setMtcImInfoContentKey(String MtcImInfoContentKey) {
        this.MtcImInfoContentKey = MtcImInfoContentKey;
    }

    public void setMtcImInfoTypeKey(String MtcImInfoTypeKey) {
        this.MtcImInfoTypeKey = MtcImInfoTypeKey;
    }

    public void setMtcImLabelKey(String MtcImLabelKey) {
        this.MtcImLabelKey = MtcImLabelKey;
    }

    public void setMtcImMsgIdKey(int MtcImMsgIdKey) {
        this.MtcImMsgIdKey = MtcImMsgIdKey;
    }

    public void setMtcImSenderUidKey(String MtcImSenderUidKey) {
        this.MtcImSenderUidKey = MtcImSenderUidKey;
    }

    public void setMtcImTimeKey(long MtcImTimeKey) {
        this.MtcImTimeKey = MtcImTimeKey;
    }

    public void setMtcImUserDataKey(String MtcImUserDataKey) {
        this.MtcImUserDataKey = MtcImUserDataKey;
    }

    public void setMtcImUserUriKey(String MtcImUserUriKey) {
        this.MtcImUserUriKey = MtcImUserUriKey;
    }

    @Override
    public String toString() {
        // Prints every field, including the content and user data strings, so the output grows
        // with the content.
        return "ImInfoReceiveInfo{" +
                "MtcImTimeKey=" + MtcImTimeKey +
                ", MtcImInfoTypeKey='" + MtcImInfoTypeKey + '\'' +
                ", MtcImLabelKey='" + MtcImLabelKey + '\'' +
                ", MtcImSenderUidKey='" + MtcImSenderUidKey + '\'' +
                ", MtcImUserUriKey='" + MtcImUserUriKey + '\'' +
                ", MtcImDisplayNameKey='" + MtcImDisplayNameKey + '\'' +
                ", MtcImMsgIdKey=" + MtcImMsgIdKey +
                ", MtcImImdnIdKey='" + MtcImImdnIdKey + '\'' +
                ", MtcImInfoContentKey='" + MtcImInfoContentKey + '\'' +
                ", MtcImUserDataKey='" + MtcImUserDataKey + '\'' +
                ", MtcImAttachmentKey=" + MtcImAttachmentKey +
                ", MtcImCategoryKey=" + MtcImCategoryKey +
                ", from=" + from +
                '}';
    }

    // One attachment: a tag and a file string, both null until set; the outer toString prints each
    // of these with this class's toString.
    @Keep
    @SuppressWarnings(value = "MissingLanguageProperty")
    public static class MtcImAttachmentKeyBean {

        private String MtcImAttachmentTagKey;
        private String MtcImAttachmentFileKey;

        public String getMtcImAttachmentFileKey() {
            return MtcImAttachmentFileKey;
        }

        public String getMtcImAttachmentTagKey() {
            return MtcImAttachmentTagKey;
        }

        public void setMtcImAttachmentFileKey(String MtcImAttachmentFileKey) {
            this.MtcImAttachmentFileKey = MtcImAttachmentFileKey;
        }

        public void setMtcImAttachmentTagKey(String MtcImAttachmentTagKey) {
            this.MtcImAttachmentTagKey = MtcImAttachmentTagKey;
        }

        @Override
        public String toString() {
            return "MtcImAttachmentKeyBean{" +
                    "MtcImAttachmentTagKey='" + MtcImAttachmentTagKey + '\'' +
                    ", MtcImAttachmentFileKey='" + MtcImAttachmentFileKey + '\'' +
                    '}';
        }
    }
}
