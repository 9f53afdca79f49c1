package util

import app.config.ConfigManager

/**
 * Call features that the remote config turns on.
 */
object CallFeatures {

    /** Multi-call; the call screen's speaker button goes with it. */
    @JvmStatic
    fun isMultiCallEnabled(): Boolean = ConfigManager.getBoolean("multiCallEnabled", false)
}
