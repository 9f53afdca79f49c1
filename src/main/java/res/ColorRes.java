package res;

import com.zenrimex.cyvabex.R;

/** Colours that the code reads through this class; each name is an alias of its R entry. */
public final class ColorRes {
    public static final int ad_background = R.color.ad_background;

    private ColorRes() {
    }
}
