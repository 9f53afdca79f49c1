/*
 * Logs an app event to Firebase Analytics under its name and parameters, using the application
 * context's analytics instance.
 */
package tracking

import analytics.FirebasePurchaseEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.zenrimex.cyvabex.JTApp

/** Sends the app's own analytics events. */
object FirebaseTracker {
    @JvmStatic
    fun logEvent(event: FirebasePurchaseEvent) {
        FirebaseAnalytics.getInstance(JTApp.context).logEvent(event.name, event.params)
    }
}
