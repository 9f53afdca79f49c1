/*
 * Unregisters a broadcast receiver, returning early for null and swallowing the
 * IllegalArgumentException thrown for a receiver that is not registered.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context

fun Context.unregisterSafely(receiver: BroadcastReceiver?) {
    if (receiver == null) {
        return
    }
    try {
        this.unregisterReceiver(receiver)
    } catch (e: IllegalArgumentException) {
        // ignored
    }
}
