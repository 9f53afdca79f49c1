/*
 * Maps string resource names to their R.string ids for the code that reads text through this
 * class; the values are taken from R as the class initialises, and the private constructor means
 * nothing creates an instance.
 */
package res;

import com.zenrimex.cyvabex.R;

/** String resources that the code reads through this class; each name is an alias of its R entry. */
public final class StringRes {
    public static final int add_friend = R.string.add_friend;
    public static final int cancel = R.string.cancel;
    /**
     * The chat_menu_ ids, copy through translate, sit together in alphabetical order like the rest
     * of the class.
     */
    public static final int chat_menu_copy = R.string.chat_menu_copy;
    public static final int chat_menu_delete = R.string.chat_menu_delete;
    public static final int chat_menu_forward = R.string.chat_menu_forward;
    public static final int chat_menu_multi_select = R.string.chat_menu_multi_select;
    public static final int chat_menu_recall = R.string.chat_menu_recall;
    public static final int chat_menu_reply = R.string.chat_menu_reply;
    public static final int chat_menu_select_all = R.string.chat_menu_select_all;
    public static final int chat_menu_translate = R.string.chat_menu_translate;
    /**
     * emojiRecent is the one alias here whose name differs from its entry, R.string.emoji_recent;
     * search for that entry name when tracing where the text is defined.
     */
    public static final int emojiRecent = R.string.emoji_recent;
    public static final int family_apply_accepted = R.string.family_apply_accepted;
    /**
     * Eleven live_location_ ids follow: four named for states (address unknown, locating, no
     * location, not sharing), then start and stop, each with plain, _confirm and _message entries,
     * and stop with an extra _message_kids.
     */
    public static final int live_location_address_unknown = R.string.live_location_address_unknown;
    public static final int live_location_locating = R.string.live_location_locating;
    public static final int live_location_no_location = R.string.live_location_no_location;
    public static final int live_location_not_sharing = R.string.live_location_not_sharing;
    public static final int live_location_start_sharing = R.string.live_location_start_sharing;
    public static final int live_location_start_sharing_confirm = R.string.live_location_start_sharing_confirm;
    public static final int live_location_start_sharing_message = R.string.live_location_start_sharing_message;
    public static final int live_location_stop_sharing = R.string.live_location_stop_sharing;
    public static final int live_location_stop_sharing_confirm = R.string.live_location_stop_sharing_confirm;
    public static final int live_location_stop_sharing_message = R.string.live_location_stop_sharing_message;
    public static final int live_location_stop_sharing_message_kids = R.string.live_location_stop_sharing_message_kids;
    public static final int moreComments = R.string.moreComments;
    public static final int ok = R.string.ok;
    public static final int request_failed = R.string.request_failed;
    public static final int send_name_card = R.string.send_name_card;
    public static final int stranger_message_content = R.string.stranger_message_content;
    public static final int stranger_message_title = R.string.stranger_message_title;

    private StringRes() {
    }
}
