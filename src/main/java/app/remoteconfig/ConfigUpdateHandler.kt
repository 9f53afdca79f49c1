package app.remoteconfig

import app.util2.LogUtil
import com.google.android.gms.tasks.Task
import v7.b_2
import v7.c_2
import v7.k_2
import v7.m_2

class ConfigUpdateHandler(val remoteConfig: k_2) : c_2 {
    override fun a(configUpdate: b_2) {
        LogUtil.debug("JTConfig.Firebase", "onUpdate:${configUpdate.b()}")
        // Listeners get the updated keys once this task completes, whether it succeeded or failed.
        remoteConfig.g().addOnCompleteListener {
            onKeysUpdated(configUpdate, it)
        }
    }

    override fun b(error: m_2) {
    }

    companion object {
        fun onKeysUpdated(
            configUpdate: b_2,
            it2: Task<*>
        ) {
            // Does nothing when no listener is set.
            RemoteConfigManager.updateListener?.onKeysUpdated(configUpdate.b())
        }
    }

}
