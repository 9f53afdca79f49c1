package app.res;

import com.zenrimex.cyvabex.R;

/** Layouts that the code reads through this class; each name is an alias of its R entry. */
public final class LayoutIds {
    public static final int callIncomingSlideView = R.layout.call_incoming_slide_view;
    public static final int fragment_conf_incoming = R.layout.fragment_conf_incoming;
    public static final int fragment_conf_info = R.layout.fragment_conf_info;
    public static final int game_flappy = R.layout.game_flappy;
    public static final int include_item_chat_reply_in = R.layout.include_item_chat_reply_in;
    public static final int include_item_chat_reply_out = R.layout.include_item_chat_reply_out;
    public static final int item_choice_bottom_sheet = R.layout.item_choice_bottom_sheet;
    public static final int item_choose_wallpaper = R.layout.item_choose_wallpaper;
    public static final int item_search_global_contact = R.layout.item_search_global_contact;
    public static final int momentCommentItem = R.layout.moment_detail_comment_item;
    public static final int momentDetailEmpty = R.layout.moment_detail_empty;
    public static final int momentDetailFragment = R.layout.moment_detail_fragment;
    public static final int momentDetailLoadFailed = R.layout.moment_detail_load_failed;
    public static final int momentHeaderLink = R.layout.moment_header_link;
    public static final int momentHeaderMovie = R.layout.moment_header_movie;
    public static final int momentHeaderPhotos = R.layout.moment_header_photos;
    public static final int momentHeaderText = R.layout.moment_header_text;
    public static final int nameCardPreviewLayout = R.layout.name_card_preview_layout;
    public static final int tab_contacts_item_header = R.layout.tab_contacts_item_header;
    public static final int toastLayout = R.layout.toast_layout;

    private LayoutIds() {
    }
}
