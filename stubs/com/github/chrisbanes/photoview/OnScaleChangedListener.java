/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which the registry doesn't serve.
 * Told of each pinch step: the step's factor and its focus point.
 */
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
