package config

import app.config.ConfigManager

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: every config key reads its
 * default until the first fetch.
 */
object ConfigSetup {

    fun initialize() {
        ConfigManager.resetConfig()
    }
}
