package res;

import com.zenrimex.cyvabex.R;

/** String resources that the code reads through this class; each name is an alias of its R entry. */
public final class Strings {
    public static final int confTimerPendingText = R.string.confTimerPendingText;

    private Strings() {
    }
}
