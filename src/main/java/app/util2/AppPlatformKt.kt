/*
 * Derives feature flags from the store channel's kids-mode and custom-channel checks, and
 * classifies dot-separated platform strings and the device's manufacturer against an exclusion
 * list.
 */
@file:JvmName("AppPlatformKt")

package app.util2

import android.os.Build
import com.zenrimex.cyvabex.settings.appicon.JTAppIconSupportFragment
import java.util.Locale

/**
 * True only in kids mode outside a custom channel; a custom channel lifts this restriction even in
 * kids mode.
 */
val isPlatformRestricted: Boolean get() = !StoreChannel.isCustomChannel() && StoreChannel.isKidsMode()

val isUnrestricted: Boolean get() = !StoreChannel.isKidsMode()

val isNotRestricted: Boolean get() = !StoreChannel.isKidsMode()

val isNotLegacyPlatform: Boolean
    get() = !StoreChannel.isCustomChannel()

val isEnabledUnrestricted: Boolean get() = isAlwaysEnabled && !StoreChannel.isKidsMode()

val isAlwaysEnabled: Boolean get() = true

val isManufacturerAllowed: Boolean
    get() {
        val filter = JTAppIconSupportFragment.excludedManufacturers
        // Lowercased with Locale.US so the match doesn't depend on the device locale; only
        // lowercase entries in the exclusion list can match.
        val rom = Build.MANUFACTURER.lowercase(Locale.US)
        return rom !in filter
    }

/**
 * Compares only the text before the first dot, so "ios.17" matches and "iosx" does not; a null
 * receiver gives false.
 */
val String?.isIosPlatform: Boolean get() = "ios" == this?.split(".")?.get(0)

val String?.isAndroidVersionSupported: Boolean
    get() {
        // A null receiver falls through to false. An "android" first segment passes whatever
        // follows; otherwise the second segment must reach the numeric threshold.
        this?.split(".")?.let { parts ->
            if ("android" == parts[0]) {
                return true
            }
            // A second part that is not numeric is treated as unsupported.
            if (parts.size > 1 && (parts[1].toIntOrNull() ?: return false) >= 873708251) {
                return true
            }
        }
        return false
    }

/** Group chats and conferences are left out in kids mode. */
val isFullVersion: Boolean get() = isUnrestricted

val isGroupSupported: Boolean get() = isUnrestricted

val isSupported: Boolean get() = isNotRestricted
