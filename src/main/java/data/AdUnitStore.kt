package data

import app.config.ConfigManager

/**
 * The launch ad units that the remote config sets; the splash screen loads a launch ad only when
 * there is one.
 */
object AdUnitStore {

    @JvmStatic
    fun getUnits(): List<String> = listOf(
        ConfigManager.getAdLaunchTier1(),
        ConfigManager.getAdLaunchTier2(),
        ConfigManager.getAdLaunchHighEcpm(),
        ConfigManager.getAdLaunchMediumEcpm(),
        ConfigManager.getAdLaunchAllPrices(),
        ConfigManager.getAdLaunchTp()
    ).filter { it.isNotEmpty() }
}
