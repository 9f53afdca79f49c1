/*
 * Cleans strings of characters unfit for text, and builds upper-case toneless pinyin sort keys for
 * names.
 */
package app.util2;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public abstract class StringUtil {
    public static String stripInvalidChars(String input) {
        StringBuilder filtered = new StringBuilder();
        for (int index = 0; index < input.length(); index++) {
            char ch = input.charAt(index);
            // A char holds 16 bits, so this is the char value itself, and the check drops U+FFFE
            // and U+FFFF.
            int lowWord = ch % 65536;
            boolean invalid = lowWord == 65535 || lowWord == 65534;
            // Both bounds are exclusive, so U+FDD0 and U+FDEF themselves are kept.
            invalid |= ch > '\ufdd0' && ch < '\ufdef';
            invalid |= ch <= 31 && ch != 9 && ch != 10 && ch != 13;
            if (!invalid) {
                filtered.append(ch);
            }
        }
        return filtered.toString();
    }

    /** The sort key of a name: its toneless pinyin, upper-cased. */
    public static String toSortKey(String value) {
        return toPinyinNoTone(value);
    }

    public static String toPinyinNoTone(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return PinyinHelper.convertToPinyinString(value, "", PinyinFormat.WITHOUT_TONE).toUpperCase();
        } catch (Throwable ignored) {
            // On any failure the input comes back as it was, without upper-casing.
            return value;
        }
    }
}
