package app.config

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's remote settings. Every value is read from the [OnlineConfig] that the helper gives, as
 * text; a key the source lacks, or a value that does not parse as the asked type, gives the
 * caller's default. Lists are ';'-separated.
 */
object ConfigManager {

    /** Told the keys that changed; an empty set means that everything may have changed. */
    fun interface Listener {
        fun onConfigChanged(keys: Set<String>)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    /** Where the values come from: the app hands its helper's source in at start; none until then. */
    @JvmStatic
    @Volatile
    var source: OnlineConfig? = null

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun notifyListeners(keys: Set<String>) {
        listeners.forEach { it.onConfigChanged(keys) }
    }

    /** Fetches the values again. */
    @JvmStatic
    fun reloadConfig() {
        source?.fetchConfig()
    }

    /** Drops the values held, so that every key reads its default until the next fetch. */
    @JvmStatic
    fun resetConfig() {
        source?.clear()
        notifyListeners(emptySet())
    }

    private fun value(key: String): String? = source?.getValue(key)?.trim()?.takeIf { it.isNotEmpty() }

    /** The value, or "" when there is none. */
    @JvmStatic
    fun getString(key: String): String = value(key) ?: ""

    @JvmStatic
    fun getStringByKey(key: String): String = getString(key)

    @JvmStatic
    fun getStringOrDefault(key: String, defaultValue: String): String = value(key) ?: defaultValue

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = value(key)?.toIntOrNull() ?: defaultValue

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = value(key)?.toLongOrNull() ?: defaultValue

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float): Float = value(key)?.toFloatOrNull() ?: defaultValue

    /** "true" or "false" in any case; anything else gives the default. */
    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = when (value(key)?.lowercase()) {
        "true" -> true
        "false" -> false
        else -> defaultValue
    }

    /** The ';'-separated entries of a value, trimmed, without empty ones. */
    @JvmStatic
    fun getList(key: String): List<String> =
        getString(key).split(';').map { it.trim() }.filter { it.isNotEmpty() }

    /** Seconds that a sign-up waits for the list of free ids. */
    @JvmStatic
    fun getAvailableCyvaBexIdsTimeout(): Int = getInt("availableCyvaBexIdsTimeout", 10)

    @JvmStatic
    fun getWaitMsBeforeSuspend(): Int = getInt("waitMsBeforeSuspend", 10_000)

    /** Whether a return from the background shows the launch ad. */
    @JvmStatic
    fun isBgLaunchAdLoad(): Boolean = getBoolean("bgLaunchAdLoad", false)

    /** How long the app must have been in the background before the launch ad shows again. */
    @JvmStatic
    fun getBgLaunchAdShowInMillis(): Long = getLong("bgLaunchAdShowInMillis", 300_000L)

    @JvmStatic
    fun shouldDisableFbLaunchAdClick(): Boolean = getBoolean("disableFbLaunchAdClick", false)

    /** Manufacturers whose launchers can't take another app icon. */
    @JvmStatic
    fun getAppIconUnsupportedManufacturers(): List<String> = getList("appIconUnSupportManufacturer")

    @JvmStatic
    fun isCallAV1Enabled(): Boolean = getBoolean("callAV1Enabled", false)

    @JvmStatic
    fun isDbSetStsEnabled(): Boolean = getBoolean("dbSetStsEnabled", false)

    @JvmStatic
    fun getFirstConnType(): Int = getInt("firstConnType", 0)

    @JvmStatic
    fun isAsyncDns(): Boolean = getBoolean("asyncDns", false)

    @JvmStatic
    fun getPathAlgoType(): Int = getInt("pathAlgoType", 0)

    @JvmStatic
    fun getRouterTls(): String = getString("routerTls")

    @JvmStatic
    fun getRouterIpv6(): String = getString("routerIpv6")

    /** Metres a driver moves between live location updates. */
    @JvmStatic
    fun getDrivingUpdateDistance(): Float = getFloat("drivingUpdateDistance", 10f)

    /** A JSON array of the discover page's footer ads. */
    @JvmStatic
    fun getDiscoverAdConfig(): String = getStringOrDefault("discoverAdConfig", "[]")

    @JvmStatic
    fun getStickerFormatUrl(): String = getString("stickerFormatUrl")

    @JvmStatic
    val isRiskControlEnabled: Boolean
        get() = getBoolean("riskControlEnabled", false)

    /** ';'-separated country codes. */
    @JvmStatic
    fun getAllowCCs(): String = getString("allowCCs")

    @JvmStatic
    fun getBlockCCs(): String = getString("blockCCs")

    @JvmStatic
    fun getBlockPhonePrefixes(): String = getString("blockPhonePrefixes")

    // Ad unit ids: an empty id leaves that tier out.
    @JvmStatic fun getAdLaunchTier1(): String = getString("adLaunchTier1")
    @JvmStatic fun getAdLaunchTier2(): String = getString("adLaunchTier2")
    @JvmStatic fun getAdLaunchHighEcpm(): String = getString("adLaunchHighEcpm")
    @JvmStatic fun getAdLaunchMediumEcpm(): String = getString("adLaunchMediumEcpm")
    @JvmStatic fun getAdLaunchAllPrices(): String = getString("adLaunchAllPrices")
    @JvmStatic fun getAdLaunchTp(): String = getString("adLaunchTp")
    @JvmStatic fun getAdTabHighEcpm(): String = getString("adTabHighEcpm")
    @JvmStatic fun getAdTabMediumEcpm(): String = getString("adTabMediumEcpm")
    @JvmStatic fun getAdTabAllPrices(): String = getString("adTabAllPrices")
    @JvmStatic fun getAdTabTp(): String = getString("adTabTp")
    @JvmStatic fun getAdInterstitialHighEcpm(): String = getString("adInterstitialHighEcpm")
    @JvmStatic fun getAdInterstitialMediumEcpm(): String = getString("adInterstitialMediumEcpm")
    @JvmStatic fun getAdInterstitialAllPrices(): String = getString("adInterstitialAllPrices")
    @JvmStatic fun getAdInterstitialTp(): String = getString("adInterstitialTp")
}
