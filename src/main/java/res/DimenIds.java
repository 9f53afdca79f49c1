package res;

import com.zenrimex.cyvabex.R;

/** Dimensions that the code reads through this class; each name is an alias of its R entry. */
public final class DimenIds {
    public static final int media_placeholder = R.dimen.media_placeholder;

    private DimenIds() {
    }
}
