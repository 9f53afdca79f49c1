package app.gesture2

/**
 * Maps a counter-clockwise angle in degrees, with 0 pointing right, to one of four 90° sectors
 * centred on the axes.
 */
enum class Direction {
    NOT_DETECTED, UP, DOWN, LEFT, RIGHT;

    companion object {

        fun fromAngle(angle: Double): Direction {
            // Bounds are inclusive and earlier branches win, so 45 gives RIGHT and 135 gives UP;
            // values outside [0, 360] and NaN give NOT_DETECTED.
            return if (inRange(angle, 0f, 45f)) {
                RIGHT
            } else if (inRange(angle, 45f, 135f)) {
                UP
            } else if (inRange(angle, 135f, 225f)) {
                LEFT
            } else if (inRange(angle, 225f, 315f)) {
                DOWN
            } else if (inRange(angle, 315f, 360f)) {
                RIGHT
            } else {
                NOT_DETECTED
            }
        }

        private fun inRange(angle: Double, init: Float, end: Float): Boolean {
            return angle in init.toDouble()..end.toDouble()
        }
    }
}
