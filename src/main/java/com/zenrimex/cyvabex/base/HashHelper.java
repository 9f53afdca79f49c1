/*
 * Combines an array hash and class hash: 31 * arrayHash + classHash.
 */
package com.zenrimex.cyvabex.base;

import java.util.Arrays;

public abstract class HashHelper {

    public static int hash(Class<?> clazz, Object[] set) {
        return 31 * Arrays.hashCode(set) + clazz.hashCode();
    }
}
