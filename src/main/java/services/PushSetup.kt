package services

import android.content.Context
import notification.NotificationHelper2

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: the notification channels
 * that pushes are shown on.
 */
object PushSetup {

    fun initialize(context: Context) {
        NotificationHelper2.initChannels(context)
    }
}
