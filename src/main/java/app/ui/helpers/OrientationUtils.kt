/*
 * Pins an activity's orientation and later returns it to its preferred one. Both functions act
 * only on a BaseActionBarActivity and return at once for any other activity.
 */
package app.ui.helpers

import android.app.Activity
import android.content.pm.ActivityInfo
import com.zenrimex.cyvabex.common.BaseActionBarActivity

fun Activity.lockOrientationIfUnspecified() {
    if (this !is BaseActionBarActivity) return
    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        // Only an unspecified orientation is replaced, so one set explicitly is kept; LOCKED holds
        // the screen in its current orientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }
}

fun Activity.restoreOrientation() {
    if (this !is BaseActionBarActivity) return
    // preferredOrientation is written back only when it differs from the requested one.
    if (requestedOrientation != preferredOrientation) {
        requestedOrientation = preferredOrientation
    }
}

/** The same two calls under the object and the names that the purchase screens use. */
object OrientationUtils {
    @JvmStatic
    fun lockOrientationIfUnspecified(activity: Activity) = activity.lockOrientationIfUnspecified()

    @JvmStatic
    fun restoreOrientation(activity: Activity) = activity.restoreOrientation()

    /**
     * lockOrientation, unlockOrientation, lock and unlock behave exactly like the two calls above.
     */
    @JvmStatic
    fun lockOrientation(activity: Activity) = activity.lockOrientationIfUnspecified()

    @JvmStatic
    fun unlockOrientation(activity: Activity) = activity.restoreOrientation()

    @JvmStatic
    fun lock(activity: Activity) = activity.lockOrientationIfUnspecified()

    @JvmStatic
    fun unlock(activity: Activity) = activity.restoreOrientation()
}
