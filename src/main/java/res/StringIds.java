/*
 * Gives string resource ids under this class's names, each field equal to its R.string entry; the
 * private constructor leaves only the static fields, so the class works as a lookup table and
 * holds no state.
 */
package res;

import com.zenrimex.cyvabex.R;

/** String resources that the code reads through this class; each name is an alias of its R entry. */
public final class StringIds {
    /**
     * Field names match their R.string entry names here, so a text in the string resources can be
     * traced to its alias by name alone; the list is in alphabetical order.
     */
    public static final int addressWithTime = R.string.addressWithTime;
    public static final int cyvabex_out_title = R.string.cyvabex_out_title;
    public static final int info_settings_call_by_phone_subtitle = R.string.info_settings_call_by_phone_subtitle;
    public static final int info_settings_call_by_phone_title = R.string.info_settings_call_by_phone_title;
    public static final int locationNoAddress = R.string.locationNoAddress;
    public static final int nameWithSuffix = R.string.nameWithSuffix;
    public static final int noLocation = R.string.noLocation;
    public static final int noLocationYet = R.string.noLocationYet;
    public static final int private_number_subtitle = R.string.private_number_subtitle;
    public static final int selfLabel = R.string.selfLabel;
    public static final int setting_cute_theme_header = R.string.setting_cute_theme_header;
    public static final int setting_pro_theme = R.string.setting_pro_theme;
    public static final int setting_theme_header = R.string.setting_theme_header;
    public static final int sharingNotStarted = R.string.sharingNotStarted;
    public static final int theme_title = R.string.theme_title;

    private StringIds() {
    }
}
