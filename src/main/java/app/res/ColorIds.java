/*
 * Each value is a colour id, not a colour. A caller turns it into an ARGB int with
 * ContextCompat.getColor or Resources.getColor before drawing. Passing the raw id where a colour
 * is expected paints an arbitrary colour instead of failing.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/** Colours that the code reads through this class; each name is an alias of its R entry. */
public final class ColorIds {
    public static final int familyPlanAccentColor = R.color.familyPlanAccentColor;
    public static final int familyPlanBackgroundColor = R.color.familyPlanBackgroundColor;
    public static final int familyPlanHighlightColor = R.color.familyPlanHighlightColor;
    public static final int kidsFriendsBannerColor = R.color.kidsFriendsBannerColor;
    /**
     * Each ...BannerColor here has a same-named banner in DrawableIds, such as kidsFriendsBanner.
     * Each is still its own resource, so changing a colour never changes the drawable it sits
     * with.
     */
    public static final int liveLocationBannerColor = R.color.liveLocationBannerColor;
    public static final int location_circle = R.color.location_circle;
    public static final int parentPhoneBannerColor = R.color.parentPhoneBannerColor;
    public static final int planAccentColor = R.color.planAccentColor;
    public static final int premiumAccountsBannerColor = R.color.premiumAccountsBannerColor;
    public static final int premiumPlanHighlightColor = R.color.premiumPlanHighlightColor;
    public static final int search_highlight = R.color.search_highlight;
    public static final int sensitiveContentBannerColor = R.color.sensitiveContentBannerColor;

    private ColorIds() {
    }
}
