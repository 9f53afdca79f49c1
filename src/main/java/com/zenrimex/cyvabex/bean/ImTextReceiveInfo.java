/*
 * Holds one received text message: time, label, sender uid and user URI, display name, integer
 * message id, IMDN id, text, user data, category and an integer from value. Display name and text
 * start as empty strings and from as 0; every other field stays null or zero until set. Each field
 * has a plain getter and setter.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

@Keep
public class ImTextReceiveInfo {

    private long MtcImTimeKey;
    private String MtcImLabelKey;
    private String MtcImSenderUidKey;
    private String MtcImUserUriKey;
    /**
     * Starts as an empty string, so the getter gives "" rather than null until a setter replaces
     * it.
     */
    private String MtcImDisplayNameKey = "";
    private int MtcImMsgIdKey;
    private String MtcImImdnIdKey;
    /**
     * Also starts as an empty string, so an unset text reads as "" and not null.
     */
    private String MtcImTextKey = "";
    private String MtcImUserDataKey;
    private int MtcImCategoryKey;

    public long getMtcImTimeKey() {
        return MtcImTimeKey;
    }

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }

    public String getMtcImSenderUidKey() {
        return MtcImSenderUidKey;
    }

    public String getMtcImUserUriKey() {
        return MtcImUserUriKey;
    }

    public String getMtcImDisplayNameKey() {
        return MtcImDisplayNameKey;
    }

    public int getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public String getMtcImImdnIdKey() {
        return MtcImImdnIdKey;
    }

    public String getMtcImTextKey() {
        return MtcImTextKey;
    }

    public String getMtcImUserDataKey() {
        return MtcImUserDataKey;
    }

    public int getMtcImCategoryKey() {
        return MtcImCategoryKey;
    }

    public void setMtcImCategoryKey(int MtcImCategoryKey) {
        this.MtcImCategoryKey = MtcImCategoryKey;
    }

    /**
     * Reads a field that is declared just below this getter; its initialiser still runs at
     * construction, so an unset value reads 0.
     */
    public int getFrom() {
        return from;
    }

    private int from = 0;

    public void setFrom(int from) {
        this.from = from;
    }

    public void setMtcImTimeKey(long MtcImTimeKey) {
        this.MtcImTimeKey = MtcImTimeKey;
    }

    public void setMtcImLabelKey(String MtcImLabelKey) {
        this.MtcImLabelKey = MtcImLabelKey;
    }

    public void setMtcImSenderUidKey(String MtcImSenderUidKey) {
        this.MtcImSenderUidKey = MtcImSenderUidKey;
    }

    public void setMtcImUserUriKey(String MtcImUserUriKey) {
        this.MtcImUserUriKey = MtcImUserUriKey;
    }

    public void setMtcImDisplayNameKey(String MtcImDisplayNameKey) {
        this.MtcImDisplayNameKey = MtcImDisplayNameKey;
    }

    public void setMtcImMsgIdKey(int MtcImMsgIdKey) {
        this.MtcImMsgIdKey = MtcImMsgIdKey;
    }

    public void setMtcImImdnIdKey(String MtcImImdnIdKey) {
        this.MtcImImdnIdKey = MtcImImdnIdKey;
    }

    public void setMtcImTextKey(String MtcImTextKey) {
        this.MtcImTextKey = MtcImTextKey;
    }

    public void setMtcImUserDataKey(String MtcImUserDataKey) {
        this.MtcImUserDataKey = MtcImUserDataKey;
    }

    /**
     * Prints every field, text and user data included, so wherever this string is logged, message
     * content appears in the log.
     */
    @Override
    public String toString() {
        return "ImTextReceiveInfo{" +
                "MtcImTimeKey=" + MtcImTimeKey +
                ", MtcImLabelKey='" + MtcImLabelKey + '\'' +
                ", MtcImSenderUidKey='" + MtcImSenderUidKey + '\'' +
                ", MtcImUserUriKey='" + MtcImUserUriKey + '\'' +
                ", MtcImDisplayNameKey='" + MtcImDisplayNameKey + '\'' +
                ", MtcImMsgIdKey=" + MtcImMsgIdKey +
                ", MtcImImdnIdKey='" + MtcImImdnIdKey + '\'' +
                ", MtcImTextKey='" + MtcImTextKey + '\'' +
                ", MtcImUserDataKey='" + MtcImUserDataKey + '\'' +
                ", MtcImCategoryKey=" + MtcImCategoryKey +
                ", from=" + from +
                '}';
    }
}
