/*
 * Checks a proposed account name and reports the outcome as an integer code, which getErrorMessage
 * or getResultString turn into a localized message. validate runs the checks in a fixed order.
 * With allowUnderscore set, it also applies the length limits and the banned and reserved word
 * lists, which are read from app resources on first use and cached in fields.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;

import java.util.regex.Pattern;

import res.R;

import kotlin.text.StringsKt;

public class AccountNameValidator {
    public String[] bannedNames;
    public String[] reservedNames;

    public static boolean isLetters(String name) {
        Pattern pattern = Pattern.compile("^[a-zA-Z]+$");
        return pattern.matcher(name).matches();
    }

    public static boolean isAlphanumeric(String name) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]+$");
        return pattern.matcher(name).matches();
    }

    public static boolean isValidChars(String name) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z_\\-.]+$");
        return pattern.matcher(name).matches();
    }

    /**
     * Returns the first failing code. For example, with allowUnderscore true, "ab" passes the
     * character and first-letter checks and then returns 2 for being under 6 characters, and
     * "_abcdef" returns 5. With allowUnderscore false, only characters and the first character are
     * checked, so "9x" returns 0.
     */
    public int validate(String name, boolean allowUnderscore) {
        if (TextUtils.isEmpty(name)) return -1;
        if (!isValidChars(name)) return 4;
        String firstChar = String.valueOf(name.charAt(0));
        if (allowUnderscore) {
            if (!isLetters(firstChar)) return 5;
        } else {
            if (!isAlphanumeric(firstChar)) return 5;
        }
        if (allowUnderscore) {
            if (name.length() < 6) return 2;
            if (name.length() > 16) return 3;
            if (containsBannedWord(name)) return 7;
            if (containsReservedWord(name)) return 7;
        }
        return 0;
    }

    /** The same as getErrorMessage, and an empty name (-1) asks for the id. */
    public String getResultString(Context context, int validationResult, String originalValue) {
        if (validationResult == -1) return context.getString(R.string.input_empty_format, context.getString(R.string.cyvabex_id));
        return getErrorMessage(context, validationResult, originalValue);
    }

    public String getErrorMessage(Context context, int validationResult, String originalValue) {
        switch (validationResult) {
            case 0:
                return context.getString(R.string.account_name_valid);
            case 1:
                return context.getString(R.string.account_name_invalid, originalValue);
            case 2:
                return context.getString(R.string.account_name_too_short);
            case 3:
                // The 16 here must match the maximum length checked in validate.
                return context.getString(R.string.account_name_too_long, "16");
            case 4:
                return context.getString(R.string.account_name_invalid_chars);
            case 5:
                return context.getString(R.string.account_name_invalid_first_char);
            case 6:
                return context.getString(R.string.account_name_check_failed);
            case 7:
                return context.getString(R.string.account_name_not_allowed);
            // Unknown codes, including -1, give null, so callers needing the empty-name message
            // use getResultString.
            default:
                return null;
        }
    }

    public boolean containsReservedWord(String name) {
        // Loaded once through JTApp.instance, which must be set before the first call.
        if (reservedNames == null) {
            reservedNames = JTApp.instance.getResources().getStringArray(R.array.reserved_words);
        }
        // Whitespace, hyphens, em dashes, underscores, periods and the ideographic full stop are
        // removed before the case-insensitive substring search, so separators cannot split a
        // reserved word apart.
        String sanitized = name.replaceAll("[\\s\\-—_.。]", "");
        for (String reserved : reservedNames) {
            if (StringsKt.contains(sanitized, reserved, true)) return true;
        }
        return false;
    }

    public boolean containsBannedWord(String name) {
        if (bannedNames == null) {
            bannedNames = JTApp.instance.getResources().getStringArray(R.array.banned_names);
        }
        for (String banned : bannedNames) {
            // Banned names match only the whole name, ignoring case, unlike reserved words, which
            // match anywhere inside it.
            if (StringsKt.equals(banned, name, true)) return true;
        }
        return false;
    }
}
