/*
 * Routes each Logger message to Android's debug-level log output.
 */
package billing

import android.util.Log

class AndroidLogger : Logger {

    override fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
