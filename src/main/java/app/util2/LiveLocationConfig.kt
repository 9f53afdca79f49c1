package app.util2

import android.app.Activity
import com.zenrimex.cyvabex.JTApp
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

abstract class LiveLocationConfig {

    companion object {

        /**
         * isEnabled compares the cached value against this.
         */
        private const val DEFAULT = ConnectionResult.SUCCESS

        /**
         * Lazily computed config value, cached after the first access.
         * Uses LazyThreadSafetyMode.SYNCHRONIZED to ensure thread safety during initialization.
         */
        private val cachedConfig = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // This runs at most once per process. Later calls return the first result even if the
            // underlying value changes.
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(JTApp.context)
        }

        /**
         * Gets the cached config value.
         */
        fun getAvailableCode(): Int = cachedConfig.value

        /**
         * Checks if the current config is the default value.
         */
        @JvmStatic
        fun isEnabled(): Boolean = getAvailableCode() == DEFAULT

        /** Whether the discover tab shows the live location row: the same check as isEnabled. */
        val enableMarker: Boolean get() = isEnabled()

        fun isAvailable(): Boolean = isEnabled()

        /** The companion, as Java callers reach it. */
        @JvmField
        val INSTANCE = this

        @JvmField
        val instance = this

        /**
         * Shows the dialog for the cached config if the config allows it.
         *
         * @param activity The activity context
         * @param requestCode The request code for dialog result handling
         * @return true if the config passes the check and the dialog call succeeds, false otherwise
         */
        fun check(activity: Activity, requestCode: Int): Boolean {
            val config = cachedConfig.value
            // The && short-circuits, so showErrorDialogFragment is never called when
            // isUserResolvableError returns false.
            return GoogleApiAvailability.getInstance().isUserResolvableError(config) &&
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, config, requestCode)
        }
    }
}
