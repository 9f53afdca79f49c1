/*
 * Enum with the single constant A2, annotated @Keep so shrinking keeps it, and exposing Kotlin
 * EnumEntries built once from values().
 */
package com.zenrimex.cyvabex.bt;

import androidx.annotation.Keep;

@Keep
public enum JTBleModel {
    A2,
    ;

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
