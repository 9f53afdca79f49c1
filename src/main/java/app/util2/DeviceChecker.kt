package app.util2

import android.content.res.Resources
import android.os.Build
import java.io.File

/**
 * Facts about the device that change how the app works on it.
 */
object DeviceChecker {

    /** The maker's name, lower case, as the notification guide pages are keyed. */
    @JvmStatic
    fun getRom(): String = RomDetector.getBrand()

    /** Four cores or fewer: work after a system call waits longer before it resumes. */
    @JvmStatic
    fun isSlowDevice(): Boolean = Runtime.getRuntime().availableProcessors() <= 4

    /** Huawei and Oppo systems hold back grouped notifications. */
    @JvmStatic
    fun isRestricted(): Boolean = RomDetector.isHuawei() || RomDetector.isOppo()

    /** Emulators' microphones may refuse the first sample rate, so recording tries again. */
    @JvmStatic
    fun shouldRetrySampling(): Boolean = isEmulator()

    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /** A large screen is a tablet's (sw600dp), as DensityUtils.isLargeScreen tells. */
    @JvmStatic
    fun isLargeScreen(): Boolean = isTablet()

    @JvmStatic
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"

    /** An su binary in one of the usual places. */
    @JvmStatic
    fun isRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }

    /** A system built for debugging (userdebug or eng), not a release build. */
    @JvmStatic
    fun isDebugBuild(): Boolean = Build.TYPE == "userdebug" || Build.TYPE == "eng"
}
