package storage

import android.content.Context
import app.util2.LogUtil

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: the log files in the app's
 * storage.
 */
object DataSetup {

    fun initialize(context: Context) {
        LogUtil.initLogger(context)
    }
}
