/*
 * Each value is a string id. Context.getString turns it into text for the current locale.
 * getString(id, args) fills format placeholders, and a string whose text has a placeholder throws
 * if it is formatted with too few arguments.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/** String resources that the code reads through this class; each name is an alias of its R entry. */
public final class StringRes {
    public static final int actionDefault = R.string.actionDefault;
    public static final int actionInConf = R.string.actionInConf;
    /**
     * cancelLabel and confirmLabel are entries separate from AppStrings' Cancel and OK, so the
     * same button text can come from two resources and be changed in one without the other.
     */
    public static final int cancelLabel = R.string.cancelLabel;
    /**
     * The four channel_ strings are distinct resources, so each can be translated or changed on
     * its own.
     */
    public static final int channel_incoming_calls = R.string.channel_incoming_calls;
    public static final int channel_messages = R.string.channel_messages;
    public static final int channel_ongoing_call = R.string.channel_ongoing_call;
    public static final int channel_silent = R.string.channel_silent;
    public static final int conf_default_title = R.string.conf_default_title;
    public static final int confirmLabel = R.string.confirmLabel;
    public static final int confRemindNotification = R.string.confRemindNotification;
    public static final int confStartNotification = R.string.confStartNotification;
    public static final int enterNameTitle = R.string.enterNameTitle;
    public static final int enterNameTitleWithName = R.string.enterNameTitleWithName;
    public static final int react_notice = R.string.react_notice;
    public static final int registered_notice = R.string.registered_notice;
    public static final int screenShareContent = R.string.screenShareContent;
    public static final int screenShareTitle = R.string.screenShareTitle;
    public static final int stranger_label = R.string.stranger_label;
    public static final int stranger_react_notice = R.string.stranger_react_notice;
    public static final int title_count_suffix = R.string.title_count_suffix;

    private StringRes() {
    }
}
