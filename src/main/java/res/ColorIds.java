package res;

import com.zenrimex.cyvabex.R;

/** Colours that the code reads through this class; each name is an alias of its R entry. */
public final class ColorIds {
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int dim_background = R.color.dim_background;
    public static final int dim_transparent = R.color.dim_transparent;
    public static final int red = R.color.red;
    public static final int text_hint = R.color.text_hint;
    public static final int text_primary = R.color.text_primary;
    public static final int y = R.color.y;

    private ColorIds() {
    }
}
