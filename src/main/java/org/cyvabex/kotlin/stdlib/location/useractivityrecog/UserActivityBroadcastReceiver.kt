package org.cyvabex.kotlin.stdlib.location.useractivityrecog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.RestrictTo

import com.google.android.gms.location.ActivityTransitionResult

/**
 * Handles the Intent from the Android ActivityRecognition API. If there are activity
 * transitions, it formats them as "activity-transition" text and passes it to the callback.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class UserActivityBroadcastReceiver(systemEvent: (String) -> Unit) : BroadcastReceiver() {

    val callback: (String) -> Unit = systemEvent

    override fun onReceive(context: Context, intent: Intent?) {
        // Extract activity transition information from listener.
        if (intent != null) {
            // The callback runs only when a result comes back; other intents are dropped silently.
            ActivityTransitionResult.extractResult(intent)?.let { result ->
                var info = ""
                // Entries are appended with no separator, and an empty event list still sends "".
                for (event in result.getTransitionEvents()) {
                    info += UserActivityTransitionNames.activityName(event.activityType) +
                        "-" + UserActivityTransitionNames.transitionName(event.transitionType)
                }
                callback(info)
            }
        }
    }
}
