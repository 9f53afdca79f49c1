package logging

import app.util2.LogUtil

/**
 * Logs a startup step that failed: its code (-2 the account store, -3 Realm) and a detail code.
 */
object ErrorLogger {

    private const val TAG = "AppInitializer"

    fun log(code: Int, detail: Int) {
        LogUtil.error(TAG, "init failed: $code, $detail")
    }
}
