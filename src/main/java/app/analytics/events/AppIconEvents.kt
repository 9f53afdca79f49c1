/*
 * Reports app-icon analytics through EventTracker.trackWithPairs. Each tracking method sends one
 * named event, with its arguments given as alternating key and value strings. iconPaths pairs each
 * source label, built by PayTracker.joinParts from two parts, with one page key. resolveIconFrom
 * is the only method that reads iconPaths: it matches a tracked path against the list and passes
 * the result to CountryCodes.normalize. The click, page and result methods send their from value
 * as given and do no matching of their own. Cancel, failure, success and purchase all share the
 * newIcon_result event and differ only in the result value.
 */
package app.analytics.events

import android.os.Build
import app.util2.CountryCodes
import app.util2.PathNodeResult
import app.util2.PrePageKey

/**
 * 应用图标相关事件追踪
 */
object AppIconEvents {

    // --- 应用图标来源路径映射 ---
    val iconPaths = listOf(
        PathNodeResult(
            PayTracker.joinParts("appIcon", "appLaunch"),
            listOf(PrePageKey(1, "main"))
        ),
        PathNodeResult(
            PayTracker.joinParts("appIcon", "me"),
            listOf(PrePageKey(1, "userCenter"))
        ),
        PathNodeResult(
            PayTracker.joinParts("appIcon", "membership"),
            listOf(PrePageKey(1, "vipBenefits"))
        )
    )

    /** 根据路径匹配应用图标来源 */
    fun resolveIconFrom(trackFromPath: String): String {
        // The matchPath result is cast to String?, so if that value is anything other than a
        // string or null, the cast throws ClassCastException before normalize runs.
        return CountryCodes.normalize(
            CountryCodes.matchPath(trackFromPath, iconPaths) as String?
        )
    }

    /** 图标点击 */
    fun trackIconClick(type: String, from: String) {
        EventTracker.trackWithPairs(
            "newIcon_click",
            "type", type,
            "from", from
        )
    }

    /** 图标页面曝光 */
    fun trackIconPage(from: String) {
        EventTracker.trackWithPairs(
            "newIcon_page",
            "from", from
        )
    }

    /** 图标结果：取消 */
    fun trackIconCancel(type: String, from: String) {
        EventTracker.trackWithPairs(
            "newIcon_result",
            "type", type,
            "from", from,
            "result", "cancel"
        )
    }

    /** 图标结果：失败，附带设备信息 */
    fun trackIconFailure(type: String, from: String) {
        // Only the failure result adds device details: the manufacturer, the model and the Android
        // release string, all read from Build.
        EventTracker.trackWithPairs(
            "newIcon_result",
            "type", type,
            "from", from,
            "result", "fail",
            "vendor", Build.MANUFACTURER,
            "model", Build.MODEL,
            "sw_version", Build.VERSION.RELEASE
        )
    }

    /** 图标结果：成功 */
    fun trackIconSuccess(type: String, from: String) {
        EventTracker.trackWithPairs(
            "newIcon_result",
            "type", type,
            "from", from,
            "result", "ok"
        )
    }

    /** 图标结果：购买 */
    fun trackIconPurchase(type: String, from: String) {
        EventTracker.trackWithPairs(
            "newIcon_result",
            "type", type,
            "from", from,
            "result", "purchase"
        )
    }
}
