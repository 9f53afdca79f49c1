/*
 * Names R.id values for code that looks views up through this class, one static field per id, each
 * equal to its R entry; with a private constructor the class is used only for its constants.
 */
package resources;

import com.zenrimex.cyvabex.R;

/** View and item ids that the code reads through this class; each name is an alias of its R entry. */
public final class ViewIds {
    public static final int apply_theme = R.id.apply_theme;
    public static final int cute_preview_image = R.id.cute_preview_image;
    public static final int fill_preview_drawable = R.id.fill_preview_drawable;
    /**
     * guideline_badge, guideline_icon and guideline_label share their endings with iv_badge,
     * iv_icon and the three iv_label_ ids below, but each is still its own R.id entry and must be
     * looked up separately.
     */
    public static final int guideline_badge = R.id.guideline_badge;
    public static final int guideline_icon = R.id.guideline_icon;
    public static final int guideline_label = R.id.guideline_label;
    public static final int iv_badge = R.id.iv_badge;
    public static final int iv_icon = R.id.iv_icon;
    public static final int iv_label_center = R.id.iv_label_center;
    public static final int iv_label_end = R.id.iv_label_end;
    public static final int iv_label_start = R.id.iv_label_start;
    public static final int left_preview = R.id.left_preview;
    public static final int list_item_theme_cute = R.id.list_item_theme_cute;
    public static final int list_item_theme_mask = R.id.list_item_theme_mask;
    public static final int list_item_theme_picture = R.id.list_item_theme_picture;
    /**
     * mTabIcon, mTabLight and mTabVip keep the m prefix of their R.id entries, so they are spelled
     * here exactly as R names them.
     */
    public static final int mTabIcon = R.id.mTabIcon;
    public static final int mTabLight = R.id.mTabLight;
    public static final int mTabVip = R.id.mTabVip;
    public static final int multi_preview_bottom = R.id.multi_preview_bottom;
    public static final int multi_preview_middle = R.id.multi_preview_middle;
    public static final int multi_preview_top = R.id.multi_preview_top;
    public static final int preview_dark_button = R.id.preview_dark_button;
    public static final int preview_light_button = R.id.preview_light_button;
    public static final int preview_pager = R.id.preview_pager;
    public static final int right_preview = R.id.right_preview;
    public static final int single_preview = R.id.single_preview;
    public static final int theme_list = R.id.theme_list;

    private ViewIds() {
    }
}
