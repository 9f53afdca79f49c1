package util

import app.config.ConfigManager

/**
 * Features that the remote config turns on.
 */
object FeatureSwitch {

    @JvmStatic
    fun isGroupVipEnabled(): Boolean = ConfigManager.getBoolean("groupVipEnabled", false)
}
