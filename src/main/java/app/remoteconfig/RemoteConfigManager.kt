/*
 * Sets up Firebase Remote Config with defaults, fetches, activates and subscribes to live updates,
 * and reads string values. Both setup and reads happen only when personalized-ads consent is
 * given.
 */
package app.remoteconfig

import app.ads.consent.AdsConsent
import app.res.RemoteConfigDefaults
import app.util2.LogUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigManager {

    private fun onFetchComplete(t: Task<*>) {
        LogUtil.debug("JTConfig.Firebase", "onComplete:${t.isSuccessful}")
    }

    fun fetchAndListen() {
        // Without consent nothing is fetched or subscribed.
        if (!AdsConsent.isPersonalizedAds()) return
        val instance = try {
            FirebaseRemoteConfig.getInstance()
        } catch (e: Throwable) {
            LogUtil.errorWithThrowable("JTConfig.Firebase", "FirebaseRemoteConfig.getInstance fail", e)
            return
        }
        LogUtil.debug("JTConfig.Firebase", "fetch and listening...")
        // The settings and defaults calls are async and are not awaited before the fetch is
        // started.
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS)
                .build()
        instance.setConfigSettingsAsync(settings)
        instance.setDefaultsAsync(RemoteConfigDefaults.DEFAULTS)
        instance.fetchAndActivate().addOnCompleteListener { onFetchComplete(it) }
        instance.addOnConfigUpdateListener(ConfigUpdateHandler(instance))
    }


    interface KeysUpdateListener {
        fun onKeysUpdated(keys: Set<String>)
    }

    /**
     * Called by ConfigUpdateHandler after each live update.
     */
    var updateListener:KeysUpdateListener? = null

    /**
     * 返回String 类型的远程配置参数
     */
    fun getString2(key: String): String {
        // Without consent, or when any exception is thrown, this returns an empty string instead
        // of the configured value.
        return try {
            if (AdsConsent.isPersonalizedAds()) {
                FirebaseRemoteConfig.getInstance().getString(key)
            } else ""
        } catch (e: Throwable) {
            ""
        }
    }
}
