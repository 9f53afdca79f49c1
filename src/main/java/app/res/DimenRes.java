/*
 * Each value is a dimension id, not a size. Resources.getDimensionPixelSize turns it into whole
 * pixels for the current density, and getDimension into an unrounded float, so one id gives
 * different pixel counts on different screens.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/** Dimensions that the code reads through this class; each name is an alias of its R entry. */
public final class DimenRes {
    /**
     * The minimum and maximum call pager widths are two independent resources. Nothing in this
     * class keeps the minimum at or below the maximum, so a change to one should be checked
     * against the other.
     */
    public static final int call_pager_max_width = R.dimen.call_pager_max_width;
    public static final int call_pager_min_width = R.dimen.call_pager_min_width;
    public static final int cardMaxWidth = R.dimen.cardMaxWidth;
    public static final int chat_popup_reaction_margin = R.dimen.chat_popup_reaction_margin;
    public static final int cornerRadius = R.dimen.cornerRadius;
    public static final int defaultCircleRadius = R.dimen.defaultCircleRadius;
    public static final int defaultCircleStrokeWidth = R.dimen.defaultCircleStrokeWidth;
    public static final int dialog_horizontal_margin = R.dimen.dialog_horizontal_margin;
    public static final int dialog_width = R.dimen.dialog_width;
    public static final int doodle_size = R.dimen.doodle_size;
    public static final int doodle_sticker_sheet_peek_height = R.dimen.doodle_sticker_sheet_peek_height;
    public static final int doodle_text_size = R.dimen.doodle_text_size;
    public static final int doodleMarkMarginBottom = R.dimen.doodleMarkMarginBottom;
    public static final int doodleMarkMarginLeft = R.dimen.doodleMarkMarginLeft;
    public static final int doodleStickerSize = R.dimen.doodleStickerSize;
    public static final int gif_item_height = R.dimen.gif_item_height;
    /**
     * Like the call pager pair, these operation layout bounds are separate entries, ordered only
     * by whatever values the resources hold.
     */
    public static final int operation_layout_max_width = R.dimen.operation_layout_max_width;
    public static final int operation_layout_min_width = R.dimen.operation_layout_min_width;
    public static final int quotePreviewRadius = R.dimen.quotePreviewRadius;
    public static final int quotePreviewSize = R.dimen.quotePreviewSize;
    public static final int recordVoiceDragRange = R.dimen.recordVoiceDragRange;
    public static final int scheduledItemCornerRadius = R.dimen.scheduledItemCornerRadius;
    public static final int screenMargin = R.dimen.screenMargin;
    public static final int sideMargin = R.dimen.sideMargin;
    public static final int singleSelectBottomMargin = R.dimen.singleSelectBottomMargin;
    public static final int slideButtonOverlap = R.dimen.slideButtonOverlap;
    public static final int tab_ad_bottom_margin = R.dimen.tab_ad_bottom_margin;
    /**
     * themeItemMargin is the only alias here whose name differs from its resource's name,
     * theme_item_margin. A search for one of the two names alone finds only one side.
     */
    public static final int themeItemMargin = R.dimen.theme_item_margin;
    public static final int themeItemWidth = R.dimen.themeItemWidth;
    public static final int themeListPadding = R.dimen.themeListPadding;
    public static final int thumbnail_max_size = R.dimen.thumbnail_max_size;
    /**
     * The watermark margins are entries separate from the two doodleMark margins above, so
     * changing one pair leaves the other as it was.
     */
    public static final int watermark_margin_bottom = R.dimen.watermark_margin_bottom;
    public static final int watermark_margin_left = R.dimen.watermark_margin_left;

    private DimenRes() {
    }
}
