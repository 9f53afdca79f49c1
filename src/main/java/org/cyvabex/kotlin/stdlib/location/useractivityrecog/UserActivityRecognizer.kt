/*
 * Registers a receiver for one app-scoped broadcast action, then has Play services' activity
 * recognition send transitions to it through a pending broadcast. Unregister undoes both and
 * clears the two fields, which are set and cleared together, so a later register can run again.
 */
package org.cyvabex.kotlin.stdlib.location.useractivityrecog

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

/**
 * Asks the activity-recognition API for the start and stop of driving, cycling and walking, and
 * hands each transition's text ("IN_VEHICLE-STARTED", ...) to the registered callback through a
 * UserActivityBroadcastReceiver.
 */
class UserActivityRecognizer(private val context: Context) {

    private var receiver: UserActivityBroadcastReceiver? = null
    private var pendingIntent: PendingIntent? = null

    @SuppressLint("MissingPermission")
    fun register(callback: (String) -> Unit) {
        // A second register while one is active does nothing, and its callback is never used.
        if (receiver != null) return
        val action = context.packageName + ".USER_ACTIVITY_TRANSITION"
        val newReceiver = UserActivityBroadcastReceiver(callback)
        // The receiver is not exported; the intent names the app's own package so the broadcast
        // still reaches it.
        ContextCompat.registerReceiver(context, newReceiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across registrations;
        // it is mutable so the system can add the transition results to it.
        val intent = PendingIntent.getBroadcast(
            context, 0, Intent(action).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        receiver = newReceiver
        pendingIntent = intent
        // Updates are requested only after the receiver is registered.
        ActivityRecognition.getClient(context).requestActivityTransitionUpdates(ActivityTransitionRequest(transitions()), intent)
    }

    @SuppressLint("MissingPermission")
    fun unregister() {
        // Updates stop before the receiver goes; with nothing registered both calls are skipped.
        pendingIntent?.let { ActivityRecognition.getClient(context).removeActivityTransitionUpdates(it) }
        receiver?.let { context.unregisterReceiver(it) }
        pendingIntent = null
        receiver = null
    }

    /**
     * Three activities times enter and exit give six transitions.
     */
    private fun transitions(): List<ActivityTransition> =
        listOf(DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.WALKING).flatMap { type ->
            listOf(ActivityTransition.ACTIVITY_TRANSITION_ENTER, ActivityTransition.ACTIVITY_TRANSITION_EXIT).map {
                ActivityTransition.Builder().setActivityType(type).setActivityTransition(it).build()
            }
        }
}
