/*
 * Tests ConfigManager against MapConfig, an in-memory OnlineConfig set as the static
 * ConfigManager.source. The source is cleared after each test so it cannot leak into the next. The
 * tests check typed parsing with fallbacks, the defaults read when there is no source, and that
 * reload fetches while reset clears values and notifies listeners with an empty set.
 */
package app.config

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigManagerTest {

    private class MapConfig(val values: MutableMap<String, String>) : OnlineConfig {
        /**
         * Counts fetchConfig calls, so the test can see that reloadConfig fetched exactly once.
         */
        var fetched = 0
        override fun getVersion() = 0
        override fun getValue(key: String) = values[key]
        override fun fetchConfig() { fetched++ }
        override fun clear() = values.clear()
    }

    @After
    fun tearDown() {
        ConfigManager.source = null
    }

    @Test
    fun valuesParseAsTheAskedTypeAndFallBackToTheCallersDefault() {
        ConfigManager.source = MapConfig(mutableMapOf(
            "rateCallMinutes" to " 7 ", "launchAdLoadTimeout" to "abc", "showTabNativeAds" to "TRUE",
            "showCallInterstitialAds" to "yes", "httpHost" to "", "appIconUnSupportManufacturer" to "a; b;;c ",
            "drivingUpdateDistance" to "25.5"))

        // " 7 " parses to 7, so surrounding spaces are trimmed. "abc" on the next line falls back
        // to the caller's 5000.
        assertEquals(7, ConfigManager.getInt("rateCallMinutes", 1))
        assertEquals(5000L, ConfigManager.getLong("launchAdLoadTimeout", 5000L))
        assertTrue(ConfigManager.getBoolean("showTabNativeAds", false))
        // "TRUE" reads as true but "yes" as false: only a case-insensitive true counts.
        assertFalse(ConfigManager.getBoolean("showCallInterstitialAds", false))
        // An empty value gives the caller's default through getStringOrDefault.
        assertEquals("https://h", ConfigManager.getStringOrDefault("httpHost", "https://h"))
        assertEquals("", ConfigManager.getString("NewVersion_x"))
        // "a; b;;c " is split on semicolons, each part is trimmed, and empty parts are dropped.
        assertEquals(listOf("a", "b", "c"), ConfigManager.getAppIconUnsupportedManufacturers())
        assertEquals(25.5f, ConfigManager.getDrivingUpdateDistance(), 0f)
        // Keys the map lacks read the getters' own defaults, 10 and "[]".
        assertEquals(10, ConfigManager.getAvailableCyvaBexIdsTimeout())
        assertEquals("[]", ConfigManager.getDiscoverAdConfig())
    }

    @Test
    fun withoutASourceEveryKeyReadsItsDefault() {
        assertEquals(3, ConfigManager.getInt("rateImReceivedCount", 3))
        assertEquals(10f, ConfigManager.getDrivingUpdateDistance(), 0f)
        assertFalse(ConfigManager.isRiskControlEnabled)
        assertTrue(ConfigManager.getAppIconUnsupportedManufacturers().isEmpty())
    }

    @Test
    fun reloadFetchesAndResetDropsValuesAndTellsListenersOfAFullChange() {
        val config = MapConfig(mutableMapOf("routerTls" to "tls://r"))
        ConfigManager.source = config
        val heard = mutableListOf<Set<String>>()
        ConfigManager.addListener { heard.add(it) }

        ConfigManager.reloadConfig()
        assertEquals(1, config.fetched)
        ConfigManager.notifyListeners(setOf("routerTls"))
        ConfigManager.resetConfig()

        // resetConfig tells listeners with an empty set, after the routerTls change set. Its
        // clear() also empties the values, so getRouterTls returns "".
        assertEquals(listOf(setOf("routerTls"), emptySet<String>()), heard)
        assertEquals("", ConfigManager.getRouterTls())
    }
}
