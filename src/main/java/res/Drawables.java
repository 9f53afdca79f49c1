package res;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class Drawables {
    public static final int confTimerArrowIcon = R.drawable.conf_timer_arrow_icon;
    public static final int confTimerBackground = R.drawable.conf_timer_background;
    public static final int confTimerBackgroundOutgoing = R.drawable.conf_timer_background_outgoing;

    private Drawables() {
    }
}
