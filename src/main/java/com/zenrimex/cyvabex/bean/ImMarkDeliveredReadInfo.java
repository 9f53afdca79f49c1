/*
 * Holds a label string and an integer message id, with value equality over both, so two instances
 * carrying the same pair are equal and hash alike, for example as set members or map keys.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class ImMarkDeliveredReadInfo {
    private String MtcImLabelKey;

    private int MtcImMsgIdKey;

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }

    public int getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public void setMtcImLabelKey(String MtcImLabelKey) {
        this.MtcImLabelKey = MtcImLabelKey;
    }

    public void setMtcImMsgIdKey(int MtcImMsgIdKey) {
        this.MtcImMsgIdKey = MtcImMsgIdKey;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ImMarkDeliveredReadInfo other = (ImMarkDeliveredReadInfo) obj;
        // TextUtils.equals counts two null labels as equal, which matches hashCode turning a null
        // label into 0.
        return MtcImMsgIdKey == other.MtcImMsgIdKey
                && TextUtils.equals(MtcImLabelKey, other.MtcImLabelKey);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Worked case: id 5 and a null label give 31 * (31 * 1 + 5) + 0 = 1116.
        result = prime * result + MtcImMsgIdKey;
        result = prime * result + ((MtcImLabelKey == null) ? 0 : MtcImLabelKey.hashCode());
        return result;
    }
}
