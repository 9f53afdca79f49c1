package app.config

/**
 * A source of remotely set configuration values, read by [ConfigManager].
 */
interface OnlineConfig {
    /** The version of the values held, 0 when unknown. */
    fun getVersion(): Int

    /** The value of a key; null or empty when the source has none. */
    fun getValue(key: String): String?

    /** Asks the source to fetch the current values; changed keys reach [ConfigManager.notifyListeners]. */
    fun fetchConfig()

    /** Drops the values held. */
    fun clear()
}
