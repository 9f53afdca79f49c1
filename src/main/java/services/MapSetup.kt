package services

import android.app.Application
import com.google.android.gms.maps.MapsInitializer

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: the maps of live location.
 */
object MapSetup {

    fun initialize(application: Application) {
        MapsInitializer.initialize(application)
    }
}
