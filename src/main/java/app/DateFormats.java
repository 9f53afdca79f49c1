package app;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date format utilities.
 */
public abstract class DateFormats {

    /**
     * Date to string, convert a numeric date value into a string formatted in order to make the date human readable
     *
     * @param date    Date to convert, in milliseconds
     * @param format  Date format pattern
     * @param locale  Locale
     * @return Specified date format to the date, using the locale
     */
    public static String formatDate(long date, String format, Locale locale) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe. An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, locale).format(new Date(date));
    }

    /**
     * String to date, parses specified date.
     *
     * @param source Date to parse
     * @param format  Date format pattern
     * @param locale  Locale
     * @return the time in milliseconds, or -1 if the source is empty or cannot be parsed
     */
    public static long parseDate(String source, String format, Locale locale) {
        long date = -1;
        // Null and empty sources both return -1 without parsing.
        if (!TextUtils.isEmpty(source)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
                // parse reads from the start of the source and may ignore trailing text.
                date = sdf.parse(source).getTime();
            } catch (ParseException e) {
                // default value: -1
            }
        }
        return date;
    }
}
