package app.remoteconfig

import app.ads.consent.AdsConsent
import app.res.RemoteConfigDefaults
import app.util2.LogUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.c_2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigManager {

    private fun onFetchComplete(t: Task<*>) {
        LogUtil.debug("JTConfig.Firebase", "onComplete:${t.isSuccessful}")
    }

    fun fetchAndListen() {
        // Without personalized-ads consent, nothing is fetched, no defaults are applied and no
        // update listener is registered.
        if (!AdsConsent.isPersonalizedAds()) return
        // Obtaining the instance can throw; the failure is logged and the method returns without
        // fetching.
        val instance = try {
            FirebaseRemoteConfig.m()
        } catch (e: Throwable) {
            LogUtil.errorWithThrowable("JTConfig.Firebase", "FirebaseRemoteConfig.getInstance fail", e)
            return
        }
        LogUtil.debug("JTConfig.Firebase", "fetch and listening...")
        val settings = FirebaseRemoteConfigSettings.b_2()
                .e(c_2.j)
                .c()
        instance.w(settings)
        instance.y(RemoteConfigDefaults.DEFAULTS)
        instance.j().addOnCompleteListener { onFetchComplete(it) }
        instance.h(ConfigUpdateHandler(instance))
    }


    interface KeysUpdateListener {
        fun onKeysUpdated(keys: Set<String>)
    }

    var updateListener:KeysUpdateListener? = null

    /**
     * 返回String 类型的远程配置参数
     */
    fun getString2(key: String): String {
        // Yields an empty string when consent is missing or any lookup throws, so callers never
        // see an exception.
        return try {
            if (AdsConsent.isPersonalizedAds()) {
                FirebaseRemoteConfig.m().o(key)
            } else ""
        } catch (e: Throwable) {
            ""
        }
    }
}
