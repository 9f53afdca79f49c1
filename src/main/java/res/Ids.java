package res;

import com.zenrimex.cyvabex.R;

/** View and item ids that the code reads through this class; each name is an alias of its R entry. */
public final class Ids {
    public static final int confTimerArrow = R.id.confTimerArrow;
    public static final int confTimerChronometer = R.id.confTimerChronometer;
    public static final int confTimerContainer = R.id.confTimerContainer;

    private Ids() {
    }
}
