package resources;

import com.zenrimex.cyvabex.R;

/** Dimensions that the code reads through this class; each name is an alias of its R entry. */
public final class DimenIds {
    public static final int theme_card_width = R.dimen.theme_card_width;

    private DimenIds() {
    }
}
