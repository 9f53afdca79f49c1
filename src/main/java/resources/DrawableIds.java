package resources;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class DrawableIds {
    public static final int vd_theme_dark_off = R.drawable.vd_theme_dark_off;
    public static final int vd_theme_dark_on = R.drawable.vd_theme_dark_on;
    public static final int vd_theme_light_off = R.drawable.vd_theme_light_off;
    public static final int vd_theme_light_on = R.drawable.vd_theme_light_on;

    private DrawableIds() {
    }
}
