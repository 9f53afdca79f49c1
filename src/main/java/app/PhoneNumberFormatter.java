/*
 * Reformats a phone-number field as the user types, using libphonenumber's AsYouTypeFormatter for
 * a fixed region. On each change, afterTextChanged feeds every digit of the text through
 * formatInput, swaps in the result and moves the cursor to the position the formatter remembered
 * for the last digit before the old cursor. The selfEditing flag makes the watcher ignore the
 * change caused by its own replace.
 */
package app;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats phone number input as it is typed.
 */
public class PhoneNumberFormatter implements TextWatcher {
    /**
     * For these regions a 0 is fed before the user's digits and then cut from the output, and the
     * remembered cursor position is moved back by one to match.
     */
    public final static String[] LEADING_ZERO_REGIONS = {"GB", "SA", "AE", "BR", "IN",
            "FR", "VN", "TH", "IQ", "IT", "DE", "KR", "PK", "TW", "NL",
            "GG", "IM", "JE"};
    public final String regionCode;

    public boolean selfEditing = false;

    public AsYouTypeFormatter formatter;

    public PhoneNumberFormatter(String region) {
        if (region == null) {
            throw new IllegalArgumentException();
        }
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(region);
        regionCode = region;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    synchronized public void afterTextChanged(Editable s) {
        if (selfEditing) {
            return;
        }

        String sformatted = formatInput(s, Selection.getSelectionEnd(s));
        if (sformatted != null) {
            selfEditing = true;
            int rememberedPos = formatter.getRememberedPosition();
            if (isLeadingZeroRegion(regionCode)) {
                rememberedPos--;
            }
            s.replace(0, s.length(), sformatted, 0, sformatted.length());
            // The check skips moving the cursor when the decrement leaves a negative position.
            if (rememberedPos >= 0) {
                Selection.setSelection(s, rememberedPos);
            }
            selfEditing = false;
        }
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** A full number formatted for display, as {@link app.contact.PhoneNumbers#formatForDisplay} does. */
    public static String format(android.content.Context context, String phone) {
        return app.contact.PhoneNumbers.formatForDisplay(context, phone);
    }

    public static boolean isLeadingZeroRegion(String region) {
        for (String leadingZeroRegion : LEADING_ZERO_REGIONS) {
            if (TextUtils.equals(leadingZeroRegion, region)) {
                return true;
            }
        }
        return false;
    }

    public final String formatInput(CharSequence s, int selectionEnd) {
        formatter.clear();
        boolean firstOutIsZero = isLeadingZeroRegion(regionCode);
        String formatString = null;

        // Finds the last digit before the cursor so its position can be remembered. Example: text
        // "12 3" with the cursor at 3 skips the space at index 2 and remembers the digit at index
        // 1; with the cursor at 0 no position is remembered.
        int lastNonSeparator = selectionEnd - 1;
        while (lastNonSeparator >= 0 && !isDigit(s.charAt(lastNonSeparator))) {
            lastNonSeparator--;
        }
        if (firstOutIsZero) {
            formatter.inputDigit('0');
        }

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isDigit(c)) {
                formatString =
                        (i == lastNonSeparator) ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
            }
        }

        // Text without digits returns null, and afterTextChanged then leaves the field untouched;
        // a trailing space in the formatter's output is trimmed.
        if (!TextUtils.isEmpty(formatString)) {
            if (firstOutIsZero) {
                formatString = formatString.substring(1);
            }
            if (formatString.endsWith(" ")) {
                formatString = formatString.substring(0, formatString.length() - 1);
            }
        }
        return formatString;
    }
}
