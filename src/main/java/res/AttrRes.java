package res;

import com.zenrimex.cyvabex.R;

/** Theme attributes that the code reads through this class; each name is an alias of its R entry. */
public final class AttrRes {
    public static final int chatDialogPositiveColor = R.attr.chatDialogPositiveColor;
    public static final int chatMenuCopyIcon = R.attr.chatMenuCopyIcon;
    public static final int chatMenuDeleteIcon = R.attr.chat_menu_delete_icon;
    public static final int chatMenuForwardIcon = R.attr.chat_menu_forward_icon;
    public static final int chatMenuMultiSelectIcon = R.attr.chatMenuMultiSelectIcon;
    public static final int chatMenuRecallIcon = R.attr.chat_menu_recall_icon;
    public static final int chatMenuReplyIcon = R.attr.chat_menu_reply_icon;
    public static final int chatMenuSelectAllIcon = R.attr.chatMenuSelectAllIcon;
    public static final int chatMenuTranslateIcon = R.attr.chatMenuTranslateIcon;

    private AttrRes() {
    }
}
