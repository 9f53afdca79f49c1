/*
 * Holds conference details: display name, content, number, a video flag string and a list of
 * candidates. includeMyself gets the current user id from JTProfileManager and scans the candidate
 * list for an entry with the same user id. isConfVideo turns the confVideo string into a boolean.
 * Each nested bean carries one candidate's display name and user id.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.zenrimex.cyvabex.profile.JTProfileManager;

import java.util.List;

@Keep
@SuppressWarnings({"CanBeFinal", "unused", "MissingLanguageProperty"})
public class ConfContentInfo {
    private String MtcConfDisplayNameKey;
    private String MtcConfInfoContentKey;
    private String MtcConfNumberKey;
    private String confVideo; // 0 为语音群组，1 为视频群组
    // May be null; includeMyself then returns false.
    private List<MtcConfCandListKeyBean> MtcConfCandListKey;

    public List<MtcConfCandListKeyBean> getMtcConfCandListKey() {
        return MtcConfCandListKey;
    }

    public String getMtcConfDisplayNameKey() {
        return MtcConfDisplayNameKey;
    }

    public String getMtcConfInfoContentKey() {
        return MtcConfInfoContentKey;
    }

    public String getMtcConfNumberKey() {
        return MtcConfNumberKey;
    }

    public boolean includeMyself() {
        // Read on every call, so the result follows the profile manager's user id at that moment.
        String uid = JTProfileManager.getInstance().getUserId();
        // Because the null check sits in the loop condition, a null list returns false without
        // throwing. A list of two entries is scanned at most twice.
        for (int i = 0; MtcConfCandListKey != null && i < MtcConfCandListKey.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a candidate with no user id matches
            // when uid is null too.
            if (TextUtils.equals(MtcConfCandListKey.get(i).getMtcConfInfoUserIdKey(), uid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isConfVideo() {
        // Only the exact string "1" counts as video; null, "0" or any other value gives false. The
        // literal comes first, so a null confVideo does not throw.
        return "1".equals(confVideo);
    }

    public void setConfVideo(String confVideo) {
        this.confVideo = confVideo;
    }

    public void setMtcConfCandListKey(List<MtcConfCandListKeyBean> MtcConfCandListKey) {
        this.MtcConfCandListKey = MtcConfCandListKey;
    }

    public void setMtcConfDisplayNameKey(String MtcConfDisplayNameKey) {
        this.MtcConfDisplayNameKey = MtcConfDisplayNameKey;
    }

    public void setMtcConfInfoContentKey(String MtcConfInfoContentKey) {
        this.MtcConfInfoContentKey = MtcConfInfoContentKey;
    }

    public void setMtcConfNumberKey(String MtcConfNumberKey) {
        this.MtcConfNumberKey = MtcConfNumberKey;
    }

    @Override
    public String toString() {
        // The candidate list is printed through List.toString, and the bean has no toString, so
        // each entry shows the default Object text.
        return "ConfContentInfo{" +
                "confVideo='" + confVideo + '\'' +
                ", MtcConfDisplayNameKey='" + MtcConfDisplayNameKey + '\'' +
                ", MtcConfInfoContentKey='" + MtcConfInfoContentKey + '\'' +
                ", MtcConfNumberKey='" + MtcConfNumberKey + '\'' +
                ", MtcConfCandListKey=" + MtcConfCandListKey +
                '}';
    }

    // One candidate; includeMyself compares its user id with the current user's.
    @Keep
    public static class MtcConfCandListKeyBean {
        private String MtcConfDisplayNameKey;
        private String MtcConfInfoUserIdKey;

        public String getMtcConfDisplayNameKey() {
            return MtcConfDisplayNameKey;
        }

        public String getMtcConfInfoUserIdKey() {
            return MtcConfInfoUserIdKey;
        }

        public void setMtcConfDisplayNameKey(String MtcConfDisplayNameKey) {
            this.MtcConfDisplayNameKey = MtcConfDisplayNameKey;
        }

        public void setMtcConfInfoUserIdKey(String MtcConfInfoUserIdKey) {
            this.MtcConfInfoUserIdKey = MtcConfInfoUserIdKey;
        }


    }
}
