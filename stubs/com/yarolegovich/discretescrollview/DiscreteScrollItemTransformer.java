/*
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which the registry doesn't serve.
 * Changes an item by its place: 0 at the centre, -1 and 1 one item to either side.
 */
package com.yarolegovich.discretescrollview;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
