package lifecycle

import android.content.Context
import app.analytics.events.AnalyticsTracker

/**
 * Startup steps of [com.zenrimex.cyvabex.initializer.AppInitializer] around the app session:
 * analytics is prepared first and started last.
 */
object AppLifecycle {

    fun prepare(context: Context) {
        AnalyticsTracker.trackPageResume(context)
    }

    fun start(context: Context) {
        AnalyticsTracker.trackSessionStart(context)
    }
}
