package res;

import com.zenrimex.cyvabex.R;

/** Colours that the code reads through this class; each name is an alias of its R entry. */
public final class Colors {
    public static final int confTimerArrowTint = R.color.confTimerArrowTint;

    private Colors() {
    }
}
