package app.res;

import com.zenrimex.cyvabex.R;

/** Booleans that the code reads through this class; each name is an alias of its R entry. */
public final class BoolRes {
    public static final int defaultCircleCentered = R.bool.defaultCircleCentered;
    public static final int defaultCircleLoop = R.bool.defaultCircleLoop;
    public static final int defaultCircleSnap = R.bool.defaultCircleSnap;
    public static final int flagE = R.bool.flagE;
    public static final int flagG = R.bool.flagG;
    public static final int is_light_theme = R.bool.is_light_theme;
    public static final int is_night_mode = R.bool.is_night_mode;
    public static final int lightTheme = R.bool.lightTheme;
    public static final int small_screen = R.bool.small_screen;
    public static final int USE_THEME_COLOR = R.bool.USE_THEME_COLOR;

    private BoolRes() {
    }
}
