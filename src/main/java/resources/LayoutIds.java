/*
 * Exposes layout resource ids from R.layout under this class for inflation calls; fields equal
 * their R entries, and the class cannot be instantiated because its constructor is private.
 */
package resources;

import com.zenrimex.cyvabex.R;

/** Layouts that the code reads through this class; each name is an alias of its R entry. */
public final class LayoutIds {
    public static final int activity_theme_preview = R.layout.activity_theme_preview;
    public static final int fragment_support_notification_guide = R.layout.fragment_support_notification_guide;
    public static final int fragment_support_theme_guide = R.layout.fragment_support_theme_guide;
    /**
     * Four item_theme_guide_ layouts and three item_theme_preview_ layouts (cute, fill, multi)
     * follow in alphabetical order; badge and badge_label are distinct entries.
     */
    public static final int item_theme_guide_badge = R.layout.item_theme_guide_badge;
    public static final int item_theme_guide_badge_label = R.layout.item_theme_guide_badge_label;
    public static final int item_theme_guide_label_icon = R.layout.item_theme_guide_label_icon;
    public static final int item_theme_guide_tab = R.layout.item_theme_guide_tab;
    public static final int item_theme_preview_cute = R.layout.item_theme_preview_cute;
    public static final int item_theme_preview_fill = R.layout.item_theme_preview_fill;
    public static final int item_theme_preview_multi = R.layout.item_theme_preview_multi;
    public static final int list_item_theme = R.layout.list_item_theme;

    private LayoutIds() {
    }
}
