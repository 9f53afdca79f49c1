/*
 * Measures the height an activity's content must clear at the top: the status-bar height from the
 * system dimension, or the notch height. The notch height comes from the display cutout on Pie and
 * later, otherwise from vendor-specific reflection probes. Both heights are cached in public
 * fields, with -1 meaning not computed yet. A measured value, including 0, is reused for the rest
 * of the process. getStatusBarOrNotchHeight combines the two by taking the larger.
 */
package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import java.lang.reflect.Method
import kotlin.math.max

object NotchUtils {

    /**
     * Setting either cache back to -1 makes the next getter call measure again.
     */
    var statusBarHeightCache: Int = -1
    var notchHeightCache: Int = -1

    fun getNotchHeight(activity: Activity): Int {
        // The cutout is read from the decor view's insets, so a call made before the window is
        // attached can cache the vendor fallback instead.
        if (notchHeightCache == -1) {
            notchHeightCache = computeNotchHeight(activity)
        }
        return notchHeightCache
    }

    @JvmStatic
    fun getStatusBarOrNotchHeight(activity: Activity): Int {
        val statusBarHeight = getStatusBarHeight(activity)
        val notchHeight = getNotchHeight(activity)
        // For example, a 63 px status bar and an 80 px notch give 80.
        return max(statusBarHeight, notchHeight)
    }

    @SuppressLint("PrivateApi", "DiscouragedApi")
    fun getStatusBarHeight(context: Context): Int {
        if (statusBarHeightCache == -1) {
            // getIdentifier returns 0 when the dimension does not exist, and 0 is then cached as
            // the height.
            val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeightCache = if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }
        return statusBarHeightCache
    }

    fun computeNotchHeight(activity: Activity): Int {
        if (SdkVersion.isAtLeastPie()) {
            // rootWindowInsets is null until the view is attached, so the code then falls through
            // to the vendor probes. Only the height of the first cutout rectangle is used.
            activity.window.decorView.rootWindowInsets?.displayCutout?.run {
                if (boundingRects.size > 0) {
                    val rect: Rect = boundingRects[0]
                    return rect.bottom - rect.top
                }
            }
        }
        // The checks run in order and the first vendor that matches wins. When none matches, the
        // height is 0.
        return when {
            hasHuaweiNotch(activity) -> getHuaweiNotchSize(activity)
            hasOppoNotch(activity) -> getOppoNotchHeight()
            hasVivoNotch(activity) -> {
                // For Vivo, the height is a fixed 27 dp, converted to pixels for this activity.
                dp(activity, 27f)
            }
            hasMiuiNotch() -> {
                val resourceId = activity.resources.getIdentifier(
                    "notch_height",
                    "dimen",
                    "android",
                )
                if (resourceId > 0) {
                    activity.resources.getDimensionPixelSize(resourceId)
                } else {
                    0
                }
            }
            else -> 0
        }
    }

    fun getOppoNotchHeight(): Int {
        // The property is expected as two x,y points separated by ":", optionally in brackets. For
        // "[100,0:980,80]", the split gives "100,0" and "980,80", and the height is 80 - 0 = 80.
        val oppoScreenProperty: String = getOppoScreenProperty()
        if (!TextUtils.isEmpty(oppoScreenProperty)) {
            return try {
                val point = oppoScreenProperty
                    .replace("[", "")
                    .replace("]", "")
                    .split(":")
                point[1].split(",")[1].toInt() - point[0].split(",")[1].toInt()
            } catch (ignore: Exception) {
                0
            }
        }
        return 0
    }

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    fun getOppoScreenProperty(): String {
        // Any reflection failure, or a result that is not a String, yields the empty string, which
        // the caller treats as no notch.
        return try {
            val clazz: Class<*> = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java)
            method.invoke(clazz.newInstance(), "ro.oppo.screen.heteromorphism") as String
        } catch (ignore: Exception) {
            ""
        }
    }

    fun hasHuaweiNotch(context: Context): Boolean {
        // A missing class or method, or any failure during the call, counts as no notch.
        return runCatching {
            val clz = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method = clz.getMethod("hasNotchInScreen")
            method.invoke(clz) as Boolean
        }.getOrDefault(false)
    }

    fun hasOppoNotch(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(
            "com.oppo.feature.screen.heteromorphism"
        )
    }

    fun hasVivoNotch(context: Context): Boolean {
        // The integer argument is passed through to the vendor feature query as it is. Any failure
        // gives false.
        return runCatching {
            val clazz = context.classLoader.loadClass("android.util.FtFeature")
            val method = clazz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            method.invoke(clazz, 0x00000020) as Boolean
        }.getOrDefault(false)
    }

    fun hasMiuiNotch(): Boolean {
        @SuppressLint("PrivateApi")
        val result: Int = try {
            val clazz: Class<*> = Class.forName("android.os.SystemProperties")
            val method: Method = clazz.getMethod(
                "getInt",
                String::class.java,
                Int::class.javaPrimitiveType
            )
            method.invoke(null, "ro.miui.notch", 0) as Int
        } catch (ignore: Exception) {
            0
        }
        return result == 1
    }

    // 适配华为刘海屏
    @SuppressLint("PrivateApi")
    fun getHuaweiNotchSize(context: Context): Int {
        // If the vendor call fails, the default {0, 0} makes the returned height 0. Only the
        // second element of the array is used.
        val notchSize = runCatching {
            val clz = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method = clz.getMethod("getNotchSize")
            method.invoke(clz) as IntArray
        }.getOrDefault(intArrayOf(0, 0))
        return notchSize[1]
    }
}
