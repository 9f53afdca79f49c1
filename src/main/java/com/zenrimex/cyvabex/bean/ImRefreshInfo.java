package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * An IM refresh notice (JSON): per conversation label, the id of the last message the peer read
 * (-1 when none).
 */
@Keep
public class ImRefreshInfo {

    private List<StatusInfo> MtcImStatusKey;

    public List<StatusInfo> getMtcImStatusKey() {
        return MtcImStatusKey;
    }

    @Keep
    public static class StatusInfo {
        private String MtcImLabelKey;
        private int MtcImLastReadMessageIdKey = -1;

        public String getMtcImLabelKey() {
            return MtcImLabelKey;
        }

        public int getMtcImLastReadMessageIdKey() {
            return MtcImLastReadMessageIdKey;
        }
    }
}
