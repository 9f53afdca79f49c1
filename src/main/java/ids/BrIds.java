package ids;

import com.zenrimex.cyvabex.R;

/**
 * Layout ids under the names that the family screens and a few lists use for them.
 */
public final class BrIds {

    public static final int baseTextView = R.layout.base_text_view;
    public static final int fragmentSupportChatPublicAccount = R.layout.fragment_support_chat_public_account;
    public static final int fragmentSupportFamilyAddOthers = R.layout.fragment_support_family_add_others;
    public static final int fragmentSupportFamilySetFamilyName = R.layout.fragment_support_family_set_family_name;
    public static final int fragment_support_family_add_kids_guide = R.layout.fragment_support_family_add_kids_guide;
    public static final int fragment_support_family_add_others_guide = R.layout.fragment_support_family_add_others_guide;
    public static final int fragment_support_family_jushopping_guide = R.layout.fragment_support_family_jushopping_guide;
    public static final int fragment_support_family_signup_create_or_join_guide = R.layout.fragment_support_family_signup_create_or_join_guide;
    /** The launch screen; the family build shows the same layout as ProHelper's. */
    public static final int launch = R.layout.activity_launch;
    /** The frame that the family create and join activities load their first fragment into. */
    public static final int insetsFrame = R.layout.insets_frame;
    /** One sensitive group row of the family tab list. */
    public static final int sensitiveGroupHeaderItem = R.layout.sensitive_group_header_item;

    private BrIds() {
    }
}
