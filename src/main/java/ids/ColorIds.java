/*
 * Gives named int aliases for colour resource entries, kept in alphabetical order, in a final
 * class whose private constructor stops instantiation. Each value is a resource id, not a packed
 * ARGB colour, so it has to be resolved through a Context's resources before it can be drawn.
 */
package ids;

import com.zenrimex.cyvabex.R;

/** Colours that the code reads through this class; each name is an alias of its R entry. */
public final class ColorIds {
    /**
     * The five banner names here also appear in IconRes, where they point at drawable entries
     * rather than colours.
     */
    public static final int bannerFive = R.color.bannerFive;
    public static final int bannerFour = R.color.bannerFour;
    public static final int bannerOne = R.color.bannerOne;
    public static final int bannerThree = R.color.bannerThree;
    public static final int bannerTwo = R.color.bannerTwo;
    public static final int disabledTextColor = R.color.disabledTextColor;
    public static final int familyPlanAccent = R.color.familyPlanAccent;
    public static final int familyPlanPrimary = R.color.familyPlanPrimary;
    public static final int familyPlanSecondary = R.color.familyPlanSecondary;
    public static final int launchHighlight1 = R.color.launchHighlight1;
    public static final int launchHighlight2 = R.color.launchHighlight2;
    public static final int launchHighlight3 = R.color.launchHighlight3;
    public static final int liveLocationBanner = R.color.liveLocationBanner;

    private ColorIds() {
    }
}
