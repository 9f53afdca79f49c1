package billing

import android.util.Log

/**
 * Debug logging of the billing code: on when the "IAPManager" tag is loggable at debug level.
 */
object BillingDebug {

    fun isEnabled(): Boolean = Log.isLoggable("IAPManager", Log.DEBUG)

    fun logger(): Logger = AndroidLogger()
}
