/*
 * Carries one system message: time, label, sender uid, integer message id and category, info type
 * and content. Nested beans hold a list of file and tag attachments and a set of display
 * parameters. Every field is reached through a plain getter and setter, and nothing checks values
 * between them. Apart from the info type, all fields stay null or zero until set.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

@Keep
public class ImSystemInfo {
    private long MtcImTimeKey;

    private String MtcImLabelKey;

    private String MtcImSenderUidKey;

    private int MtcImMsgIdKey;

    private int MtcImCategoryKey;

    /**
     * Starts as an empty string rather than null, so a reader gets "" until a setter stores
     * something else, null included.
     */
    private String MtcImInfoTypeKey = "";
    /**
     * Has no default, so the getter returns null until a list is set.
     */
    private List<MtcImAttachmentKeyBean> MtcImAttachmentKey;

    private String MtcImInfoContentKey;

    private MtcImParametersKeyBean MtcImParametersKey;

    /**
     * Display and routing parameters of the message, all of them strings that stay null until set.
     */
    @Keep
    public static class MtcImParametersKeyBean {
        private String MtcImImdnIdKey;

        /**
         * Link and summary are marked deprecated but can still be read and written through their
         * getters and setters.
         */
        @Deprecated
        private String link;
        private String button;
        private String cover;
        private String title;
        private String tag;
        @Deprecated
        private String summary;

        /**
         * The three nullable fields are the ones a caller must check before use; the others carry
         * no annotation either way.
         */
        @Nullable
        private String infoKey;
        @Nullable
        private String MtcImDisplayNameKey;
        /**
         * Stored apart from the outer sender uid, and nothing here keeps the two in step.
         */
        @Nullable
        private String MtcImSenderUidKey;

        public String getButton() {
            return button;
        }

        /**
         * Returns this so that calls chain, e.g. params.setButton(b).setCover(c).setTitle(t);
         * link, summary and title setters do the same.
         */
        public MtcImParametersKeyBean setButton(String button) {
            this.button = button;
            return this;
        }

        public String getCover() {
            return cover;
        }

        public MtcImParametersKeyBean setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public String getLink() {
            return link;
        }

        public MtcImParametersKeyBean setLink(String link) {
            this.link = link;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public MtcImParametersKeyBean setTitle(String title) {
            this.title = title;
            return this;
        }

        public MtcImParametersKeyBean setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public String getSummary() {
            return summary;
        }

        public String getTag() {
            return tag;
        }

        /**
         * Returns void, unlike the button, cover, link, title and summary setters, so it cannot
         * sit inside a chain of calls.
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getMtcImImdnIdKey() {
            return MtcImImdnIdKey;
        }

        public void setMtcImImdnIdKey(String mtcImImdnIdKey) {
            MtcImImdnIdKey = mtcImImdnIdKey;
        }

        @Nullable
        public String getInfoKey() {
            return infoKey;
        }

        public void setInfoKey(@Nullable String infoKey) {
            this.infoKey = infoKey;
        }

        @Nullable
        public String getMtcImDisplayNameKey() {
            return MtcImDisplayNameKey;
        }

        public void setMtcImDisplayNameKey(@Nullable String mtcImDisplayNameKey) {
            MtcImDisplayNameKey = mtcImDisplayNameKey;
        }

        @Nullable
        public String getMtcImSenderUidKey() {
            return MtcImSenderUidKey;
        }

        public void setMtcImSenderUidKey(@Nullable String mtcImSenderUidKey) {
            MtcImSenderUidKey = mtcImSenderUidKey;
        }
    }

    /**
     * One attachment, made of a file key and a tag key.
     */
    @Keep
    public static class MtcImAttachmentKeyBean {

        private String MtcImAttachmentFileKey;
        private String MtcImAttachmentTagKey;

        public String getMtcImAttachmentFileKey() {
            return MtcImAttachmentFileKey;
        }

        public void setMtcImAttachmentFileKey(String MtcImAttachmentFileKey) {
            this.MtcImAttachmentFileKey = MtcImAttachmentFileKey;
        }

        public String getMtcImAttachmentTagKey() {
            return MtcImAttachmentTagKey;
        }

        public void setMtcImAttachmentTagKey(String MtcImAttachmentTagKey) {
            this.MtcImAttachmentTagKey = MtcImAttachmentTagKey;
        }
    }

    public long getMtcImTimeKey() {
        return MtcImTimeKey;
    }

    public void setMtcImTimeKey(long MtcImTimeKey) {
        this.MtcImTimeKey = MtcImTimeKey;
    }

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }

    public void setMtcImLabelKey(String MtcImLabelKey) {
        this.MtcImLabelKey = MtcImLabelKey;
    }

    public String getMtcImSenderUidKey() {
        return MtcImSenderUidKey;
    }

    public void setMtcImSenderUidKey(String MtcImSenderUidKey) {
        this.MtcImSenderUidKey = MtcImSenderUidKey;
    }

    public int getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public void setMtcImMsgIdKey(int MtcImMsgIdKey) {
        this.MtcImMsgIdKey = MtcImMsgIdKey;
    }

    public int getMtcImCategoryKey() {
        return MtcImCategoryKey;
    }

    public void setMtcImCategoryKey(int MtcImCategoryKey) {
        this.MtcImCategoryKey = MtcImCategoryKey;
    }

    public String getMtcImInfoTypeKey() {
        return MtcImInfoTypeKey;
    }

    public void setMtcImInfoTypeKey(String MtcImInfoTypeKey) {
        this.MtcImInfoTypeKey = MtcImInfoTypeKey;
    }

    /**
     * Returns the stored list itself, so a caller who changes it changes this message too; it may
     * be null.
     */
    public List<MtcImAttachmentKeyBean> getMtcImAttachmentKey() {
        return MtcImAttachmentKey;
    }

    public void setMtcImAttachmentKey(List<MtcImAttachmentKeyBean> MtcImAttachmentKey) {
        this.MtcImAttachmentKey = MtcImAttachmentKey;
    }

    public String getMtcImInfoContentKey() {
        return MtcImInfoContentKey;
    }

    public void setMtcImInfoContentKey(String MtcImInfoContentKey) {
        this.MtcImInfoContentKey = MtcImInfoContentKey;
    }


    /**
     * Null until set, so callers reading parameters must check for that first.
     */
    public MtcImParametersKeyBean getMtcImParametersKey() {
        return MtcImParametersKey;
    }

    public void setMtcImParametersKey(MtcImParametersKeyBean MtcImParametersKey) {
        this.MtcImParametersKey = MtcImParametersKey;
    }
}
