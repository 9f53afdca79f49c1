/*
 * Drives a compass button over a Google map. A click animates the camera back to north, camera
 * movement shows the button and turns it against the bearing, and camera idle fades it out.
 * updateRotation sets the activated flag that fadeOut checks, so a fade starts only once the map
 * was last seen facing north.
 */
package app.livelocation

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import android.view.View
import com.google.android.gms.maps.model.CameraPosition

class CompassButtonController(
    private val view: View,
    private val map: GoogleMap
) {


    init {
        view.setOnClickListener { resetBearing() }
    }

    private fun resetBearing() {
        // Skips the animation when the map already faces north.
        if (map.getCameraPosition().bearing != 0f) {
            map.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder(map.getCameraPosition()).bearing(0f).build()
                )
            )
        }
    }

    fun fadeOut() {
        if (view.visibility == View.VISIBLE && view.isActivated) {
            // Dropping alpha just below 1 makes the next updateRotation cancel this fade, even
            // during its one-second start delay.
            view.alpha = 0.99f
            view.animate()
                .alpha(0f)
                .setStartDelay(1000)
                .setDuration(1500)
                .withEndAction { hideView() }
        }
    }

    fun updateRotation() {
        val bearing = map.getCameraPosition().bearing
        // A zero bearing never reveals a hidden button; only a turned map does.
        if (bearing > 0 && view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        if (view.visibility == View.VISIBLE) {
            // Counter-rotates the icon, e.g. a bearing of 90 gives a rotation of 270.
            view.rotation = 360f - bearing
            view.isActivated = bearing == 0f
            if (view.alpha != 1f) {
                // An alpha other than 1 means a fade is pending or running, so it is stopped and
                // the button is made opaque.
                view.animate().cancel()
                view.alpha = 1f
            }
        }
    }

    /** The camera callbacks as the location picker forwards them, and the map's hide. */
    fun onCameraIdle() = fadeOut()

    fun onCameraMove() = updateRotation()

    fun hide() = hideView()

    private fun hideView() {
        view.visibility = View.GONE
    }
}
