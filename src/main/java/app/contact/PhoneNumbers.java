/*
 * Normalises and formats phone numbers: extracting digits, turning local numbers into +country
 * form with the user's calling code, and building display strings with libphonenumber's parser and
 * as-you-type formatter. formatForDefaultCountry chains getDefaultCountry into toInternational,
 * and formatForDisplay parses a +number and hands its national part to formatAsYouType.
 */
package app.contact;

import android.content.Context;
import android.text.TextUtils;

import app.PhoneNumberFormatter;
import app.system.AppUtils;
import app.system.LocaleUtils;

import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * 电话号码相关操作静态工具
 * <p>
 */

public abstract class PhoneNumbers {

    public static boolean isDigitChar(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * 判断是否只有数字。
     *
     * @param phone 电话号码。
     * @return True 表示是否只有数字。
     */
    public static boolean isDigits(String phone) {
        // An empty string contains no non-digit and so returns true, which makes toInternational
        // return "" unchanged.
        if (phone == null)
            return false;
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (!isDigitChar(c))
                return false;
        }
        return true;
    }

    /**
     * 格式化一个非国际电话格式的号码为国际电话格式。
     *
     * @param context 上下文。
     * @param value   手机号码。
     * @return 国际电话格式号码。
     */
    public static String formatForDefaultCountry(Context context, String value) {
        return toInternational(getDefaultCountry(context), value);
    }

    /**
     * As-you-type 格式化。
     *
     * @param country 国家码。
     * @param value   电话号码。
     * @return 格式化之后的号码。
     */
    public static String formatAsYouType(String country, String value) {
        try {
            AsYouTypeFormatter asYouTypeFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(country);
            // Regions flagged by PhoneNumberFormatter.isLeadingZeroRegion get a '0' fed first so
            // the formatter applies its national layout; that extra leading character is cut off
            // again below.
            boolean isLeadingZeroCountry = PhoneNumberFormatter.isLeadingZeroRegion(country);
            if (isLeadingZeroCountry) {
                asYouTypeFormatter.inputDigit('0');
            }

            int i;
            StringBuilder sb = new StringBuilder();
            for (i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(value.charAt(i));
                }
            }
            value = sb.toString();

            String result = "";

            // Only the last return of inputDigit is kept, since each call returns the whole number
            // formatted so far.
            for (i = 0; i < value.length(); i++) {
                result = asYouTypeFormatter.inputDigit(value.charAt(i));
            }
            if (!TextUtils.isEmpty(result)) {
                if (isLeadingZeroCountry) {
                    result = result.substring(1);
                }
                // A trailing space left by the formatter is removed.
                if (result.endsWith(" "))  {
                    result = result.substring(0, result.length() - 1);
                }
            }


            return result;
        } catch (Exception e) {
        }

        // Reached only on an exception: the original input if it happened before digit extraction,
        // otherwise the extracted digits.
        return value;
    }

    /**
     * 转化为国际格式号码。
     *
     * @param country 国家码。
     * @param value   电话号码。
     * @return 转换之后的国际格式号码。
     */
    public static String toInternational(String country, String value) {
        // Values of at most four digits and the empty string come back unchanged, and null returns
        // null.
        if (value == null || (value.length() <= 4 && isDigits(value))) {
            // 短的纯数字号码不转换。
            return value;
        }

        StringBuilder sb = new StringBuilder();
        int startIndex = 0;
        if (TextUtils.isEmpty(country)) {
            country = "";
        } else {
            // The country code may arrive with or without '+'; it is kept bare from here on.
            if (country.startsWith("+")) {
                country = country.substring(1);
            }
        }
        // Example: "0044 7911 123456" keeps '+' plus the digits after "00", giving
        // "+447911123456".
        if (value.startsWith("00")) {
            sb.append("+");
            startIndex = 2;
        } else if (value.startsWith("+")) {
            sb.append("+");
            startIndex = 1;
        } else {
            if (country.length() > 0) {
                sb.append("+");
                sb.append(country);
                // For calling code 1 a leading national 1 is skipped: country "+1" and "1
                // 415-555-0100" give "+14155550100". A leading trunk '0' is skipped too, and with
                // no country no '+' is added, so only digits remain.
                if ("1".equals(country) && value.startsWith("1")) {
                    startIndex = 1;
                }
            }
            if (value.startsWith("0")) {
                startIndex = 1;
            }
        }
        for (int i = startIndex; i < value.length(); i++) {
            char c = value.charAt(i);
            if (isDigitChar(c)) {
                sb.append(c);
            }
        }
        value = sb.toString();
        // If the result is invalid and starts with the calling code twice, one copy is dropped:
        // country "86" and "+8686..." becomes "+86...". With an empty country this leaves the
        // value unchanged.
        if (!AppUtils.isValidPhoneNumber(value)) {
            if (value.startsWith("+" + country + country)) {
                value = "+" + value.substring(country.length() + 1);
            }
        }
        return value;
    }

    /**
     * 获取默认国家码。
     *
     * @param context 上下文。
     * @return 国家码。
     */
    public static String getDefaultCountry(Context context) {
        // A signed-in phone's country code takes precedence; otherwise the profile ISO country,
        // then the locale's, is mapped to a calling code by CountryManager.
        if (!TextUtils.isEmpty(JTProfileManager.getInstance().getPhone())) {
            String signedUeCountry = JTProfileManager.getInstance().getPhoneCountryCode();
            if (!TextUtils.isEmpty(signedUeCountry)) {
                return signedUeCountry;
            }
        }
        String country = JTProfileManager.getInstance().getCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = LocaleUtils.getLocale().getCountry();
        }
        return CountryManager.getCallingCode(context, country);
    }

    /**
     * 从号码字符串中取出全部数字，保留开头的 "+"。
     *
     * @param phone 电话。
     * @return 纯数字电话。
     */
    public static String normalizeDialable(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            if (isDigitChar(phone.charAt(i))) {
                sb.append(phone.charAt(i));
            } else if (sb.length() == 0 && phone.charAt(i) == '+') {
                sb.append(phone.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * 格式化电话号码用于显示。
     *
     * @param context 上下文。
     * @param phone   原始电话号码。
     * @return 显示用电话号码。
     */
    public static String formatForDisplay(Context context, String phone) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        PhoneNumber phoneNumber;
        try {
            // With a null region libphonenumber parses only numbers written in + form; anything
            // else comes back unchanged.
            phoneNumber = phoneNumberUtil.parse(phone, null);
        } catch (NumberParseException ignore) {
            return phone;
        }
        String callingCode = String.valueOf(phoneNumber.getCountryCode());
        String region = CountryManager.getRegionCode(context, callingCode);
        String asYouType = formatAsYouType(region, phoneNumberUtil.getNationalSignificantNumber(phoneNumber));

        // Output is '+', the calling code, a space and the as-you-type national part, for example
        // "+44 " followed by the formatted national number.
        return "+" + callingCode + " " + asYouType;
    }

}
