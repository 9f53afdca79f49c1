package com.zenrimex.cyvabex

/**
 * The device and app facts that the back end's request headers carry.
 */
object AppInfoUtils {
    @JvmStatic
    fun deviceId(): String = resolveDeviceId()

    @JvmStatic
    fun appVersion(): String = getVersionCode().toString()

    @JvmStatic
    fun packageName(): String = getPackageName()
}
