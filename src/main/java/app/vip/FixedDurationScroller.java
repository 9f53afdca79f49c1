/*
 * Scroller whose two startScroll overloads both ignore any requested duration and pass the same
 * fixed value to the base class.
 */
package app.vip;

import android.content.Context;
import android.widget.Scroller;

// Always scrolls with a fixed duration of 500 ms.
public class FixedDurationScroller extends Scroller {
    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, 500);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, 500);
    }
}
