/*
 * Holds the single resource id used as the grid's image placeholder.
 */
package ninegrid;

public abstract class PlaceholderResources {
    public static final int PLACEHOLDER_RES;

    static {
        PLACEHOLDER_RES = 2131231577;
    }
}
