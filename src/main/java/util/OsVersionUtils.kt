package util

import app.util2.SdkVersion

object OsVersionUtils {

    /**
     * Devices below Android 7 skip the splash animation.
     */
    @JvmStatic
    fun isLegacyDevice(): Boolean = !SdkVersion.isAtLeastNougat()
}
