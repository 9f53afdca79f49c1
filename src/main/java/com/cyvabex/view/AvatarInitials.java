/*
 * Derives a one-character avatar label and a color resource from a display name. getInitial strips
 * punctuation and symbols, then returns the last digit for digit-and-space strings, the first
 * character for names the script checker reports as Latin, and the last character otherwise.
 * getAvatarColor maps the sum of the name's characters onto a fixed palette. Both methods are
 * static and share no state beyond the palette array.
 */
package com.cyvabex.view;

import android.text.TextUtils;

import app.res.ResourceIdsSecondary;

import text.TextScriptChecker;

import java.util.regex.Pattern;

public abstract class AvatarInitials {

    public static int[] avatarColors = new int[] {
            ResourceIdsSecondary.avatarColor1,
            ResourceIdsSecondary.avatarColor2,
            ResourceIdsSecondary.avatarColor3,
            ResourceIdsSecondary.avatarColor4,
            ResourceIdsSecondary.avatarColor5,
            ResourceIdsSecondary.avatarColor6,
            ResourceIdsSecondary.avatarColor7,
            ResourceIdsSecondary.avatarColor8,
            ResourceIdsSecondary.avatarColor9,

            ResourceIdsSecondary.avatarColor10,
            ResourceIdsSecondary.avatarColor11,
            ResourceIdsSecondary.avatarColor12,
            ResourceIdsSecondary.avatarColor13};

    public static String getInitial(String name) {
        if (name != null) {
            name = name.trim();
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // Taken before punctuation is stripped, so an all-symbol name such as "!!" still returns
        // "!" below instead of an empty string.
        String initial = name.substring(name.length() - 1);
        name = name.replaceAll("\\p{P}|\\p{S}", "");
        name = name.trim();
        if (TextUtils.isEmpty(name)) {
            return initial;
        }

        // After stripping, only digits and spaces remain for a number, e.g. "555 12" returns its
        // last digit "2".
        if (isPhoneNumber(name)) {
            return findLastDigit(name, initial);
        }

        boolean isLatin;
        // Any exception or error from the checker falls back to the non-Latin rule, the last
        // character.
        try {
            isLatin = TextScriptChecker.isLatin(name);
        } catch (Throwable e) {
            isLatin = false;
        }
        // Latin names use their first character, others their last.
        if (isLatin) {
            return name.substring(0, 1);
        } else {
            return name.substring(name.length() - 1);
        }
    }

    public static int getAvatarColor(String name) {
        int sum = 0;
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < name.length(); i++) {
                sum += name.charAt(i);
            }
        }
        // Example: "Ab" sums 65 + 98 = 163, and 163 % 13 = 7, giving avatarColor8; a null or empty
        // name sums to 0 and gets the first color.
        return avatarColors[sum % avatarColors.length];
    }

    public static String findLastDigit(String v, String def) {
        // Scans from the end for an ASCII digit; returns def when there is none.
        for (int i = v.length() - 1; i >= 0; i--) {
            if (v.charAt(i) >= '0' && v.charAt(i) <= '9') {
                return v.substring(i, i + 1);
            }
        }
        return def;
    }

    public static boolean isPhoneNumber(String v) {
        return Pattern.compile("^[+]?[0-9 ]+$").matcher(v).matches();
    }

}
