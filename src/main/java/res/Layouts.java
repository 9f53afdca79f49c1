package res;

import com.zenrimex.cyvabex.R;

/** Layouts that the code reads through this class; each name is an alias of its R entry. */
public final class Layouts {
    public static final int confMiniFloatWindow = R.layout.conf_mini_float_window;
    public static final int confTimerFloatWindow = R.layout.conf_timer_float_window;
    public static final int homeSecondarySupportFragment = R.layout.home_secondary_support_fragment;

    private Layouts() {
    }
}
