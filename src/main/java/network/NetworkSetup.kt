package network

import android.content.Context
import app.system.MtcDelegate

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: loads the communications
 * engine that the client's network runs on.
 */
object NetworkSetup {

    fun initialize(context: Context) {
        MtcDelegate.initLogging(context)
    }
}
