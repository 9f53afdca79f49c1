/*
 * Formats phone number text into 3-3-4 dash groups and checks digit length after dashes are
 * removed. format keeps whatever sits at positions 3 and 7 and drops other dashes, inserting a
 * dash before the fourth and eighth output characters when none is there.
 */
package app.callui.util;

import android.text.TextUtils;

public abstract class PhoneNumberFormat {

    public static String format(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        // Trace of "1234567890": appending '4' makes the length 4, so a dash goes before it,
        // giving "123-4". Later '7' makes the length 8 and gives "123-456-7", ending as
        // "123-456-7890".
        for (int i = 0; i < charSequence.length(); i++) {
            if (i == 3 || i == 7) {
                result.append(charSequence.charAt(i));
            } else if (charSequence.charAt(i) != '-') {
                result.append(charSequence.charAt(i));
            }

            if ((result.length() == 4 || result.length() == 8) && result.charAt(result.length() - 1) != '-') {
                result.insert(result.length() - 1, '-');
            }
        }
        // Removes a dangling dash kept from the input, for example "123-" becomes "123".
        if (result.length() > 0 && result.charAt(result.length() - 1) == '-') {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Null input becomes "" through stripDashes and returns false. Any text with ten or more
     * non-dash characters passes.
     */
    public static boolean isFullNumber(String inputStr) {
        String str = stripDashes(inputStr);
        return str.length() >= 10;
    }

    public static String stripDashes(String str) {
        return str != null ? str.replace("-", "") : "";
    }
}
