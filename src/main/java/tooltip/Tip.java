package tooltip;

import android.content.Context;
import android.view.View;

/**
 * Describes a tip's view and where it is placed: gravity, margins and pixel offsets, which default
 * to TipDefaults.
 */
public interface Tip {

    // Placement that an implementation leaves out is TipDefaults'.

    View createView(Context context);

    default float getHorizontalMargin() { return TipDefaults.getHorizontalMargin(this); }

    default float getVerticalMargin() { return TipDefaults.getVerticalMargin(this); }

    default int getGravity() { return TipDefaults.getGravity(this); }

    default int getXOffset() { return TipDefaults.getXOffset(this); }

    default int getYOffset() { return TipDefaults.getYOffset(this); }

}
