/*
 * Builds and caches the list of countries shown in a picker, with names localised to the system
 * locale, dial codes, flag drawables and alphabetical section markers. All data comes from one
 * string array of alternating ISO codes and calling codes, loaded lazily into countryPairs by
 * whichever lookup runs first. getCountryList sorts the countries with a Chinese collator and then
 * fills sectionTitles and sectionIndexes, which stay null until it has run. Lookups between ISO
 * and calling codes scan the same array, and getCountryCodeOfNumber derives the calling code from
 * an E.164 number through libphonenumber.
 */
package com.zenrimex.cyvabex.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.DeviceInfoKt;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import res.ArrayIds;

import app.system.LocaleUtils;

public abstract class CountryManager {

    public static class CountryNameComparator implements Comparator<Country> {

        /**
         * Uses Chinese collation rules whatever the system locale is, so the list order and the
         * section letters depend on them.
         */
        public Collator collator = Collator.getInstance(Locale.CHINESE);

        public int compareByName(Country lhs, Country rhs) {
            return collator.compare(lhs.displayName, rhs.displayName);
        }

        @Override
        public int compare(Country lhs, Country rhs) {
            return compareByName(lhs, rhs);
        }
    }

    public static class Carrier implements Parcelable {
        public static final Creator<Carrier> CREATOR = new Creator<Carrier>() {
            @Override
            public Carrier createFromParcel(Parcel source) {
                return new Carrier(source);
            }

            @Override
            public Carrier[] newArray(int size) {
                return new Carrier[size];
            }
        };
        public String name;
        public String code;
        public List numbers;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order name, code, numbers must match the reads in Carrier(Parcel).
            dest.writeString(name);
            dest.writeString(code);
            dest.writeStringList(numbers);
        }

        public Carrier(Parcel p) {
            name = p.readString();
            code = p.readString();
            numbers = p.createStringArrayList();
        }
    }

    public static class Country implements Parcelable {
        public String countryCode;
        public String dialCode;
        public String iconName;
        public int flagResId;
        public ArrayList carriers;
        public String displayName;
        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public Country createFromParcel(Parcel source) {
                return new Country(source);
            }

            @Override
            public Country[] newArray(int size) {
                return new Country[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            // The write order must match the reads in Country(Parcel); carriers are read back
            // through Carrier.CREATOR.
            dest.writeString(displayName);
            dest.writeString(countryCode);
            dest.writeString(dialCode);
            dest.writeString(iconName);
            dest.writeInt(flagResId);
            dest.writeTypedList(carriers);
        }

        /** The ISO code and flag under the names that the phone-number screens read. */
        public String getMCountryIso() {
            return countryCode;
        }

        public int getMFlagResId() {
            return flagResId;
        }

        public Country() {
        }

        public Country(Parcel p) {
            displayName = p.readString();
            countryCode = p.readString();
            dialCode = p.readString();
            iconName = p.readString();
            flagResId = p.readInt();
            carriers = p.createTypedArrayList(Carrier.CREATOR);
        }
    }

    /**
     * Flat array where each even index holds an ISO code and the next index its calling code; the
     * lookups below assume an even length.
     */
    public static String[] countryPairs;
    /**
     * Cached result of getCountryList; sectionIndexes and sectionTitles are filled in the same
     * call and refer to positions in this sorted list.
     */
    public static ArrayList countryList;
    public static int[] sectionIndexes;
    public static String[] sectionTitles;

    /**
     * Keyed by drawable name such as "ic_us"; a lookup that finds no drawable stores 0, so it is
     * not searched again.
     */
    public static final Map<String, Integer> drawableIdCache = new HashMap<String, Integer>();

    /**
     * The next getCountryList rebuilds names in the locale current at that time; the section
     * arrays keep their old values until then.
     */
    public static void clearCountryList() {
        if (null != countryList) {
            countryList = null;
        }
    }

    /**
     * Case-insensitive linear scan over the ISO entries, returning the entry after the match, so
     * "us" and "US" give the same code; key must not be null, and "" is returned when nothing
     * matches.
     */
    public static String getPairedValue(Context c, String key) {
        if (null == countryPairs) {
            countryPairs = c.getResources().getStringArray(ArrayIds.countryCodesArrayId);
        }
        for (int i = 0; i < countryPairs.length; i += 2) {
            if (0 == key.compareToIgnoreCase(countryPairs[i])) {
                return countryPairs[i + 1];
            }
        }
        return "";
    }

    public static int[] getSectionIndexes() {
        return sectionIndexes;
    }

    public static String[] getSectionTitles() {
        return sectionTitles;
    }

    /**
     * The name comes from a Locale built from the system language and the given region. With
     * display names A for CN and B for HK, a "zh" system gives "AB" and any other language gives
     * "B, A".
     */
    public static String getCountryName(String countryCode) {
        Locale current = LocaleUtils.getSystemLocale();
        Locale loc = new Locale(current.getLanguage(), countryCode);
        String result = loc.getDisplayCountry(current);
        // prefix HK, MO and TW with the name of China
        if ("HK".equalsIgnoreCase(countryCode) || "MO".equalsIgnoreCase(countryCode) || "TW".equalsIgnoreCase(countryCode)) {
            String language = current.getLanguage();
            loc = new Locale(language, "CN");
            String chinaName = loc.getDisplayCountry(current);
            result = String.format(current, "zh".equalsIgnoreCase(language) ? "%1$s%2$s" : "%2$s, %1$s", chinaName, result);
        }
        return result;
    }

    public static String getLocaleCountry() {
        Locale current = LocaleUtils.getSystemLocale();
        return current.getCountry();
    }

    public static ArrayList getCountryList(Context c) {
        if (null != countryList) {
            return countryList;
        }

        if (null == countryPairs) {
            countryPairs = c.getResources().getStringArray(ArrayIds.countryCodesArrayId);
        }

        Locale current = LocaleUtils.getSystemLocale();
        String language = current.getLanguage();
        int length = countryPairs.length;
        // Capacity is the number of pairs plus one.
        countryList = new ArrayList(1 + length / 2);
        // The China name is the same for every entry, so it is computed once before the loop.
        String chinaMainland = new Locale(language, "CN").getDisplayCountry(current);
        for (int i = 0; i < length; i = i + 2) {
            String iso = countryPairs[i];
            String code = countryPairs[i + 1];
            Locale loc = new Locale(language, iso);
            String subdivisionName = loc.getDisplayCountry(current);
            String name = subdivisionName;
            // prefix HK, MO and TW with the name of China
            if ("HK".equalsIgnoreCase(iso) || "MO".equalsIgnoreCase(iso) || "TW".equalsIgnoreCase(iso)) {
                name = String.format(loc, "zh".equalsIgnoreCase(language) ? "%1$s%2$s" : "%2$s, %1$s", chinaMainland, subdivisionName);
            }
            Country country = new Country();
            country.displayName = name;
            country.countryCode = iso;
            // A calling code of 44 is stored as "+44".
            country.dialCode = "+" + code;
            country.flagResId = getFlagResId(c, iso);
            countryList.add(country);
        }

        // The list must be sorted before the section passes, because sectionIndexes records
        // positions in the sorted order.
        Collections.sort(countryList, new CountryNameComparator());

        // The first pass only counts sections so both arrays can be sized; the second pass fills
        // them with the same rules. A section starts where a name's first character differs from
        // the last label, names that are null or empty are skipped, and "Å" never opens a section
        // or changes the label, so its names stay in the section before them. Sorted names
        // starting A, A, B give titles {"A","B"} and indexes {0,2}.
        String preSecLabel = " ";
        String curSecLabel = " ";
        int index = 0;
        for (int i = 0; i < countryList.size(); i++) {
            String fn = ((Country) countryList.get(i)).displayName;
            if (TextUtils.isEmpty(fn)) {
                continue;
            }

            curSecLabel = fn.substring(0, 1);
            if (!curSecLabel.equals(preSecLabel)) {
                if (!curSecLabel.equals("Å")) {
                    preSecLabel = curSecLabel;
                    index++;
                }
            }
        }

        sectionTitles = new String[index];
        sectionIndexes = new int[index];

        int curReadingSecIndex = 0;
        preSecLabel = " ";
        for (int i = 0; i < countryList.size(); i++) {
            String fn = ((Country) countryList.get(i)).displayName;
            if (TextUtils.isEmpty(fn)) {
                continue;
            }

            curSecLabel = fn.substring(0, 1);
            if (!curSecLabel.equals(preSecLabel)) {
                if (!curSecLabel.equals("Å")) {
                    // i counts skipped empty names too, so each index is a true position in
                    // countryList.
                    sectionIndexes[curReadingSecIndex] = i;
                    sectionTitles[curReadingSecIndex++] = curSecLabel;
                    preSecLabel = curSecLabel;
                }
            }
        }
        return countryList;
    }

    /**
     * One leading "+" is removed, so "+44" and "44" match alike; an empty or null input returns
     * "".
     */
    public static String getCountryCodeByDialCode(Context context, String phone) {
        String dialCode = phone;
        if (TextUtils.isEmpty(dialCode)) {
            return "";
        }
        if (dialCode.startsWith("+")) {
            dialCode = dialCode.substring(1);
        }
        // 44 is answered with GB before the scan, whatever other entries share that code.
        if (TextUtils.equals(dialCode, "44")) {
            return "GB";
        }
        if (countryPairs == null) {
            countryPairs = context.getResources().getStringArray(ArrayIds.countryCodesArrayId);
        }
        // Walks the calling-code entries from the end and returns the ISO code just before the
        // first match, so when several countries share a code, the one latest in the array wins.
        for (int i = countryPairs.length - 1; i > 0; i -= 2) {
            if (0 == dialCode.compareToIgnoreCase(countryPairs[i])) {
                return countryPairs[i - 1];
            }
        }
        return "";
    }

    public static int getFlagResId(Context context, String countryCode) {
        // "US" becomes "ic_us"; Locale.ROOT keeps the lowercasing free of locale-specific rules.
        String name = "ic_" + countryCode.toLowerCase(Locale.ROOT);
        if (drawableIdCache.containsKey(name)) {
            return drawableIdCache.get(name);
        } else {
            int resId = context.getResources().getIdentifier(name, "drawable", DeviceInfoKt.getPackageName(context));
            drawableIdCache.put(name, resId);
            return resId;
        }
    }

    /** getCountryCodeOfNumber under the name that the phone verification uses. */
    public static String getCountryCodeByPhone(String e164) {
        return getCountryCodeOfNumber(e164);
    }

    /**
     * Parsing with a null default region only succeeds for numbers written with a leading "+". The
     * result is the country calling code as digits, so "+44…" gives "44" rather than an ISO code,
     * and any parse failure or other Throwable yields "".
     */
    public static String getCountryCodeOfNumber(String e164) {
        String countryCode = "";
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            countryCode = String.valueOf(util.parse(e164, null).getCountryCode());
        } catch (Throwable t) {
            // number could not be parsed
        }
        return countryCode;
    }
    /** The calling code of an ISO country code (see getPairedValue); "" when unknown. */
    public static String getCallingCode(Context context, String countryIso) {
        return getPairedValue(context, countryIso);
    }

    /** The ISO country code of a calling code (see getCountryCodeByDialCode); "" when unknown. */
    public static String getRegionCode(Context context, String callingCode) {
        return getCountryCodeByDialCode(context, callingCode);
    }
}
