/*
 * Each value is the id of an XML resource, which Resources.getXml reads as a parser over the
 * compiled file. The id alone says nothing of the file's root element.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/** XML resources that the code reads through this class; each name is an alias of its R entry. */
public final class RemoteConfigDefaults {
    public static final int accountPreferences = R.xml.account_preferences;
    public static final int advancedSettingsPreferences = R.xml.advanced_settings_preferences;
    public static final int appearance_preferences = R.xml.appearance_preferences;
    public static final int callPreferences = R.xml.call_preferences;
    public static final int chatsPreferences = R.xml.chats_preferences;
    /**
     * DEFAULTS is the only all-capitals alias, and its resource is named defaults. The other
     * entries mix camelCase aliases with snake_case ones such as appearance_preferences.
     */
    public static final int DEFAULTS = R.xml.defaults;
    public static final int environmentPreferences = R.xml.environment_preferences;
    public static final int privacyPreferences = R.xml.privacy_preferences;
    public static final int settings_preferences = R.xml.settings_preferences;
    public static final int socialAccounts = R.xml.social_accounts;
    public static final int stickers = R.xml.stickers;

    private RemoteConfigDefaults() {
    }
}
