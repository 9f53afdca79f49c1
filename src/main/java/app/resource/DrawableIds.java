/*
 * Exposes two drawable resource ids as constants assigned in a static initializer.
 */
package app.resource;

public abstract class DrawableIds {

    public static final int icon;
    public static final int background;

    static {
        icon = 2131230868;
        background = 2131230890;
    }

}
