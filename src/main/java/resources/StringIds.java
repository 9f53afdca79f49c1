package resources;

import com.zenrimex.cyvabex.R;

/** String resources that the code reads through this class; each name is an alias of its R entry. */
public final class StringIds {
    public static final int onboarding_guide_allow_notifications = R.string.onboarding_guide_allow_notifications;
    public static final int theme_guide_applied = R.string.theme_guide_applied;
    public static final int theme_guide_item_height_percent = R.string.theme_guide_item_height_percent;
    public static final int theme_guide_preview_height_percent = R.string.theme_guide_preview_height_percent;
    public static final int theme_guide_tab_height_percent = R.string.theme_guide_tab_height_percent;

    private StringIds() {
    }
}
