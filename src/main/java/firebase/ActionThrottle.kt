package firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's door to Firebase Analytics: events, the user id, user properties and the collection
 * switch all go to the application's FirebaseAnalytics instance.
 */
object ActionThrottle {

    fun logEvent(context: Context, eventName: String, bundle: Bundle?) {
        FirebaseAnalytics.getInstance(context.applicationContext).logEvent(eventName, bundle)
    }

    /** An event given by its name alone, with no parameters. */
    fun logEventJson(context: Context, eventJson: String) {
        logEvent(context, eventJson, null)
    }

    fun setUserId(context: Context, userId: String) {
        FirebaseAnalytics.getInstance(context.applicationContext).setUserId(userId)
    }

    fun setUserProperty(context: Context, name: String, value: String?) {
        FirebaseAnalytics.getInstance(context.applicationContext).setUserProperty(name, value)
    }

    fun setCollectionEnabled(context: Context, enabled: Boolean) {
        FirebaseAnalytics.getInstance(context.applicationContext).setAnalyticsCollectionEnabled(enabled)
    }
}
