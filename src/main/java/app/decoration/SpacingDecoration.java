/*
 * Adds a 4 dp right gap, converted to pixels once, after every item except the first and the last
 * in the adapter. It does this through RecyclerView's position-based offset callback.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.DensityUtils;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingDecoration(Context context) {
        super();
        spacing = DensityUtils.dip2px(context, 4.0F);
    }

    /**
     * Compares with the layout manager's total item count, not a per-row span, so only the
     * adapter's final position matches. Example: with 5 items, position 4 gives 5 % 5 == 0, so it
     * matches; position 2 gives 3, so it does not.
     */
    public final boolean isLastInRow(int position, RecyclerView parent) {
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        final int childCount = lm.getItemCount();
        return (position + 1) % childCount == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        super.getItemOffsets(outRect, position, parent);
        int right = 0;
        // Example with 5 items: positions 1, 2 and 3 get the right gap, while 0 and 4 get none;
        // the other three edges are always 0.
        if (position != 0 && !isLastInRow(position, parent)) {
            right = spacing;
        }
        outRect.set(0, 0, right, 0);
    }
}
