package account

import account.store.AppSettings
import android.content.Context

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: opens the account store.
 */
object AccountSetup {

    /**
     * JTSyncInitializer opens the store too; whichever initializer runs first opens it.
     */
    fun initialize(context: Context) {
        if (!AppSettings.ready) {
            AppSettings.init(context)
        }
    }
}
