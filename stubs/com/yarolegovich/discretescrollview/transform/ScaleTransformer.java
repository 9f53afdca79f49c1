/*
 * Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which the registry doesn't serve.
 * Scales items down from full size at the centre to the minimum scale one item away.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

import com.yarolegovich.discretescrollview.DiscreteScrollItemTransformer;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private float maxMinDiff = 0.2f;
    private float minScale = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        // The pivot is always the item's centre in this stub, while the library's builder lets
        // callers choose another pivot, with centre as its default.
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        float closeness = 1 - Math.min(Math.abs(position), 1f);
        float scale = minScale + maxMinDiff * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();
        private float maxScale = 1f;

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public Builder setMaxScale(float scale) {
            maxScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            transformer.maxMinDiff = maxScale - transformer.minScale;
            return transformer;
        }
    }
}
