package app.ui.helpers

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * Holds the screen orientation while a purchase runs, so the screen is not recreated under the
 * billing flow, and gives it back afterwards.
 */
object OrientationUtils {

    /** Locks the current orientation, only when the activity asks for none of its own. */
    @JvmStatic
    fun lockOrientationIfUnspecified(activity: Activity) {
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    /** Undoes lockOrientationIfUnspecified; an orientation that the activity asked for stays. */
    @JvmStatic
    fun restoreOrientation(activity: Activity) {
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    @JvmStatic
    fun lockOrientation(activity: Activity) = lockOrientationIfUnspecified(activity)

    @JvmStatic
    fun unlockOrientation(activity: Activity) = restoreOrientation(activity)

    @JvmStatic
    fun lock(activity: Activity) = lockOrientationIfUnspecified(activity)

    @JvmStatic
    fun unlock(activity: Activity) = restoreOrientation(activity)
}
