package com.zenrimex.cyvabex.bt;

import androidx.annotation.Keep;

@Keep
public enum JTBleModel {
    A2,
    ;

    public static km.a_2 getEntries() {
        return ENTRIES;
    }

    /**
     * Built once from values(), so every caller shares one entry list.
     */
    private static final km.a_2 ENTRIES = km.b_2.a(values());
}
