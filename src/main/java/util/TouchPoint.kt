package util

/** Where a touch fell: in the view (x, y) and on the screen (rawX, rawY), kept to anchor a popup. */
data class TouchPoint(val x: Float, val y: Float, val rawX: Float, val rawY: Float)
