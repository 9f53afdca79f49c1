package ids;

import com.zenrimex.cyvabex.R;

/** Layouts that the code reads through this class; each name is an alias of its R entry. */
public final class LayoutIds {
    public static final int baseTextView = R.layout.base_text_view;
    public static final int fragmentSupportChatPublicAccount = R.layout.fragment_support_chat_public_account;

    private LayoutIds() {
    }
}
