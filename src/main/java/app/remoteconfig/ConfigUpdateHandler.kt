/*
 * Handles real-time remote config updates. It logs each update's keys and activates the fetched
 * values. When activation completes, whether or not it succeeds, the updated keys go to
 * RemoteConfigManager.updateListener if one is set. Errors are ignored.
 */
package app.remoteconfig

import app.util2.LogUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException

class ConfigUpdateHandler(val remoteConfig: FirebaseRemoteConfig) : ConfigUpdateListener {
    override fun onUpdate(configUpdate: ConfigUpdate) {
        LogUtil.debug("JTConfig.Firebase", "onUpdate:${configUpdate.getUpdatedKeys()}")
        remoteConfig.activate().addOnCompleteListener {
            onKeysUpdated(configUpdate, it)
        }
    }

    override fun onError(error: FirebaseRemoteConfigException) {
    }

    companion object {
        fun onKeysUpdated(
            configUpdate: ConfigUpdate,
            task: Task<*>
        ) {
            RemoteConfigManager.updateListener?.onKeysUpdated(configUpdate.getUpdatedKeys())
        }
    }

}
