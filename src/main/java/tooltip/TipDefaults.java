package tooltip;

import android.view.Gravity;

/**
 * Fallback placement that ignores its Tip argument: centered, with zero margins and offsets.
 */
public abstract class TipDefaults {

    public static int getDefaultGravity(Tip tip) {
        return Gravity.CENTER;
    }

    public static float getDefaultHorizontalMargin(Tip tip) {
        return 0f;
    }

    public static float getDefaultVerticalMargin(Tip tip) {
        return 0f;
    }

    public static int getDefaultXOffset(Tip tip) {
        return 0;
    }

    public static int getDefaultYOffset(Tip tip) {
        return 0;
    }

    // The same placement under the names of Tip's getters, as implementations defer to it.
    public static int getGravity(Tip tip) { return getDefaultGravity(tip); }
    public static float getHorizontalMargin(Tip tip) { return getDefaultHorizontalMargin(tip); }
    public static float getVerticalMargin(Tip tip) { return getDefaultVerticalMargin(tip); }
    public static int getXOffset(Tip tip) { return getDefaultXOffset(tip); }
    public static int getYOffset(Tip tip) { return getDefaultYOffset(tip); }
}
