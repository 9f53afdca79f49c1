/*
 * Turns Play services' activity and transition codes into fixed words; any code without a branch
 * becomes "UNKNOWN".
 */
package org.cyvabex.kotlin.stdlib.location.useractivityrecog

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.DetectedActivity

/**
 * Text names of the activity-recognition codes, as the receiver joins them into
 * "activity-transition" (for example "IN_VEHICLE-STARTED").
 */
object UserActivityTransitionNames {

    /**
     * Names six activity types, more than the three the recognizer asks for; ON_FOOT gives
     * "ON_FOOT".
     */
    fun activityName(activityType: Int): String = when (activityType) {
        DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
        DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
        DetectedActivity.ON_FOOT -> "ON_FOOT"
        DetectedActivity.RUNNING -> "RUNNING"
        DetectedActivity.STILL -> "STILL"
        DetectedActivity.WALKING -> "WALKING"
        else -> "UNKNOWN"
    }

    /**
     * Enter gives "STARTED" and exit "STOPPED", so walking's exit joins to "WALKING-STOPPED".
     */
    fun transitionName(transitionType: Int): String = when (transitionType) {
        ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "STARTED"
        ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "STOPPED"
        else -> "UNKNOWN"
    }
}
