/*
 * Reads and sets the app's per-app language through AppCompatDelegate and lists the languages
 * offered for choosing. Each option's code is "auto" or "language;COUNTRY", the form setAppLocale
 * parses, so a chosen option's code can be passed straight to it.
 */
package app.system;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.res.StringIds;

public abstract class LocaleUtils {

    /**
     * The first locale of the per-app list wins. An empty list, which is what "auto" stores, falls
     * back to the JVM default locale.
     */
    public static Locale getAppLocale() {
        LocaleListCompat list = AppCompatDelegate.getApplicationLocales();
        Locale locale;
        if (!list.isEmpty()) {
            locale = list.get(0);
        } else {
            locale = getSystemLocale();
        }
        return locale;
    }

    public static Locale getSystemLocale() {
        return Locale.getDefault();
    }

    /**
     * "auto" stores an empty list, so the app follows the system language. Any other code must
     * contain ';' followed by a country, or indexing codes[1] throws
     * ArrayIndexOutOfBoundsException. For example, "zh;TW" becomes Locale("zh", "TW") with the tag
     * "zh-TW".
     */
    public static void setAppLocale(String code) {
        LocaleListCompat list;
        if ("auto".equals(code)) {
            list = LocaleListCompat.create();
        } else {
            String[] codes = code.split(";");
            Locale locale = new Locale(codes[0], codes[1]);
            list = LocaleListCompat.forLanguageTags(locale.toLanguageTag());
        }
        AppCompatDelegate.setApplicationLocales(list);
    }

    /**
     * Builds a new list of 18 options on each call, with "auto" first. Labels are read from string
     * resources, so they appear in the context's current language.
     */
    public static List<LanguageOption> getLanguageOptions(Context context) {
        List<LanguageOption> list = new ArrayList<>();
        list.add(new LanguageOption("auto", context.getString(StringIds.languageAuto)));
        list.add(new LanguageOption("de;DE", context.getString(StringIds.languageGerman)));
        list.add(new LanguageOption("en;US", context.getString(StringIds.languageEnglish)));
        list.add(new LanguageOption("es;ES", context.getString(StringIds.languageSpanish)));
        list.add(new LanguageOption("fr;FR", context.getString(StringIds.languageFrench)));
        list.add(new LanguageOption("it;IT", context.getString(StringIds.languageItalian)));
        list.add(new LanguageOption("nl;NL", context.getString(StringIds.languageDutch)));
        list.add(new LanguageOption("pt;PT", context.getString(StringIds.languagePortuguese)));
        list.add(new LanguageOption("ru;RU", context.getString(StringIds.languageRussian)));
        list.add(new LanguageOption("ar;EG", context.getString(StringIds.languageArabic)));
        list.add(new LanguageOption("zh;CN", context.getString(StringIds.languageSimplifiedChinese)));
        list.add(new LanguageOption("zh;TW", context.getString(StringIds.languageTraditionalChinese)));
        list.add(new LanguageOption("ja;JP", context.getString(StringIds.languageJapanese)));
        list.add(new LanguageOption("ko;KR", context.getString(StringIds.languageKorean)));
        list.add(new LanguageOption("hi;IN", context.getString(StringIds.languageHindi)));
        list.add(new LanguageOption("tr;TR", context.getString(StringIds.languageTurkish)));
        list.add(new LanguageOption("vi;VN", context.getString(StringIds.languageVietnamese)));
        list.add(new LanguageOption("id;ID", context.getString(StringIds.languageIndonesian)));
        return list;
    }

    /**
     * One selectable language: a code in the form setAppLocale accepts and a label for display.
     * Both fields are public and mutable.
     */
    public static class LanguageOption {
        public String code;
        public String label;

        public LanguageOption(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        /** The code under the name that the language screens read. */
        public String getLocale() {
            return code;
        }
    }
    /** The device's locale, as the system sets it. */
    public static Locale getLocale() {
        return getSystemLocale();
    }
}
