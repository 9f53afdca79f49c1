/*
 * Builds a text like Point[x=1, y=2] by pairing semicolon-separated names with values by index.
 */
package com.zenrimex.cyvabex.base;

@SuppressWarnings("DuplicateStringLiteralInspection")
public abstract class ObjectStringHelper {

    public static String formatObject(Object[] valueSet, Class<?> clazz, String nameSet) {
        int nameCount = nameSet.length();
        // An empty nameSet yields no pairs, e.g. Point[]. "x;y" yields two names, so valueSet
        // needs at least two entries.
        String[] propertyArr = nameCount == 0 ? new String[]{} : nameSet.split(";");
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getSimpleName()).append('[');
        for (int i = 0; i < propertyArr.length; ++i) {
            sb.append(propertyArr[i]).append("=").append(valueSet[i]);
            if (i != propertyArr.length - 1) {
                sb.append(", ");
            }
        }
        return sb.append(']').toString();
    }
}
