@file:JvmName("DeviceInfoKt")

package com.zenrimex.cyvabex

import account.store.AppSettings
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.Settings
import app.errors.ErrorCodeException
import app.util2.IntentUtils2
import app.util2.StoreChannel
import app.util2.SystemServices
import app.calllog.CallLogInitializer
import java.io.IOException
import java.util.UUID

/**
 * Throws only in strict mode; otherwise returns without any effect.
 */
fun throwError(msg: String) {
    if (CallLogInitializer.isStrictMode()) {
        throw ErrorCodeException(-147, msg)
    }
}


private var deviceId: String? = null


private var packageName: String? = null

fun getDeviceId() = resolveDeviceId()

/**
 * Lookup order is the in-memory value, then the stored "device_id", then a newly generated id that
 * is persisted so later launches reuse it.
 */
fun resolveDeviceId(context: Context = JTApp.instance): String {
    var id = deviceId
    if (id == null) {
        id = AppSettings.getString("device_id")
        if (id == null) {
            // If reading ANDROID_ID throws, a random UUID is used instead.
            val androidId = runCatching {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }.getOrElse { UUID.randomUUID().toString() }
            val appName = when {
                StoreChannel.isKidsMode() -> "CyvaBexKids"
                StoreChannel.isFamilyMode() -> "CyvaBexFamily"
                else -> "CyvaBex"
            }
            // The suffix keeps kids, family and standard builds apart on one device, e.g.
            // "abc_CyvaBexKids".
            id = "${androidId}_$appName"
            AppSettings.putString("device_id", id)
            deviceId = id
        }
    }
    return id
}

@JvmOverloads
fun getPackageName(context: Context = JTApp.instance): String {
    // Cached after the first call, so later calls ignore the context argument.
    return packageName ?: context.packageName.also { packageName = it }
}

private var versionCode = 0
@JvmOverloads
fun getVersionCode(context: Context = JTApp.instance): Int {
    // Zero means not yet read or the lookup failed, so a failed lookup is retried on the next
    // call.
    if (versionCode <= 0) {
        versionCode = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }.getOrDefault(0)
    }
    return versionCode
}

fun isLowMemoryDevice(context: Context): Boolean {
    val activityManager = SystemServices.getActivityManager(context)
    // largeMemoryClass is in megabytes, so a heap limit of 64 MB or less counts as low memory.
    return activityManager.isLowRamDevice ||
            activityManager.largeMemoryClass <= 64
}

/**
 * An IOException from release is swallowed so callers need no try block.
 */
fun MediaMetadataRetriever.releaseRetriever() {
    try {
        release()
    } catch (e: IOException) {
    }
}

fun openAppSettings(context: Context): Boolean {
    return IntentUtils2.startIntent(
        context,
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:${getPackageName(context)}")
        },
        true,
        false
    )
}
