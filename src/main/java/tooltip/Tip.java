package tooltip;

import android.content.Context;
import android.view.View;

/**
 * Describes a tip's view and where it is placed: gravity, margins and pixel offsets.
 */
public interface Tip {

    // Placement that an implementation leaves out is TipDefaults'.

    View createView(Context context);

    default float getHorizontalMargin() { return TipDefaults.getDefaultHorizontalMargin(this); }

    default float getVerticalMargin() { return TipDefaults.getDefaultVerticalMargin(this); }

    default int getGravity() { return TipDefaults.getDefaultGravity(this); }

    default int getXOffset() { return TipDefaults.getDefaultXOffset(this); }

    default int getYOffset() { return TipDefaults.getDefaultYOffset(this); }

}
