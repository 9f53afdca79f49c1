/*
 * Reads remote config values by key and starts a fetch whose listener forwards each batch of
 * updated keys to ConfigManager's listeners.
 */
package app.config

import app.remoteconfig.RemoteConfigManager

class RemoteConfigStore : OnlineConfig {

    override fun getVersion(): Int {
        // A missing or non-numeric configVersion value makes parseInt throw, so the version falls
        // back to 0.
        return runCatching { Integer.parseInt(getValue("configVersion")) }.getOrDefault(0)
    }

    override fun getValue(key: String): String? {
        return RemoteConfigManager.getString2(key)
    }

    override fun fetchConfig() {
        RemoteConfigManager.updateListener = ConfigKeysListener()
        RemoteConfigManager.fetchAndListen()
    }

    override fun clear() {

    }

    private class ConfigKeysListener : RemoteConfigManager.KeysUpdateListener {
        override fun onKeysUpdated(updatedKeys: Set<String>) {
            ConfigManager.notifyListeners(updatedKeys)
        }
    }
}
