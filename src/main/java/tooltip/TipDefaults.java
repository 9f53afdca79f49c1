/*
 * Supplies the placement that Tip's default methods fall back to: centered gravity with zero
 * margins and zero pixel offsets, whatever tip is passed.
 */
package tooltip;

import android.view.Gravity;

public abstract class TipDefaults {

    public static int getGravity(Tip tip) {
        return Gravity.CENTER;
    }

    public static float getHorizontalMargin(Tip tip) {
        return 0f;
    }

    public static float getVerticalMargin(Tip tip) {
        return 0f;
    }

    public static int getXOffset(Tip tip) {
        return 0;
    }

    public static int getYOffset(Tip tip) {
        return 0;
    }
}
