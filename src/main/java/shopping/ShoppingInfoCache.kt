/*
 * Parses the shopping info JSON from config once and caches it, keeping null when the stored
 * string is empty.
 */
package shopping

import com.zenrimex.cyvabex.jushopping.JTJushoppingInfo

import app.config.ConfigManager

import json.JsonParser

object ShoppingInfoCache {
    /**
     * Kotlin's default lazy is synchronized. An initializer that throws, such as the !! on a null
     * config value, is retried on the next getInfo call.
     */
    private val info = lazy {
        loadInfo()
    }

    fun getInfo(): JTJushoppingInfo? {
        return info.value
    }

    private fun loadInfo(): JTJushoppingInfo? {
        val s = ConfigManager.getString("jushoppingInfo")!!
        return if (s.isNotEmpty()) {
            JsonParser.fromJson(s, JTJushoppingInfo::class.java)
        } else {
            null
        }
    }
}
