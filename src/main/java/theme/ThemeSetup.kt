package theme

import app.util2.DayNightUtils

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: the saved day or night mode.
 */
object ThemeSetup {

    fun initialize() {
        DayNightUtils.applyDayNightMode()
    }
}
