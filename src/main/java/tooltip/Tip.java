/*
 * Describes a tooltip by the view it builds and by its placement gravity, margins and offsets.
 */
package tooltip;

import android.content.Context;
import android.view.View;

public interface Tip {

    View createView(Context context);

    float getHorizontalMargin();

    float getVerticalMargin();

    int getGravity();

    int getXOffset();

    int getYOffset();

}
