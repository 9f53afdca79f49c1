/*
 * Reports ringtone-selection analytics through EventTracker.trackWithPairs. ringtonePaths maps two
 * page chains that end at ringtones to from labels. Each method finds its from value by matching
 * its path against that table and normalizing the result. The action and result events also
 * describe the chosen Ringtone, using getPremiumValue and getRingtoneType, which both read its
 * flag field through AppUtils.hasFlag. As a result, the two events report the same premium and
 * type for the same ringtone.
 */
package app.analytics.events

import app.ringtone.Ringtone
import app.system.AppUtils
import app.util2.CountryCodes
import app.util2.PathNodeResult
import app.util2.PrePageKey

/**
 * 铃声选择相关事件追踪
 */
object RingtoneEvents {

    // --- 铃声来源路径映射 ---
    val ringtonePaths = arrayListOf(
        PathNodeResult(
            "newRingtoneUpdate",
            arrayListOf(
                PrePageKey(1, "main"),
                PrePageKey(0, "ringtones")
            )
        ),
        PathNodeResult(
            "me",
            arrayListOf(
                PrePageKey(1, "userCenter"),
                PrePageKey(0, "ringtones")
            )
        )
    )

    // flag 位 8 表示付费铃声
    fun getPremiumValue(ringtone: Ringtone): String {
        // Returns the strings "1" or "0" rather than a boolean, so the event value stays a string.
        return if (AppUtils.hasFlag(ringtone.flag, 8)) "1" else "0"
    }

    // flag 位 2 为系统铃声，位 4 为自定义铃声
    fun getRingtoneType(ringtone: Ringtone): String {
        // The checks run in order, so a ringtone with both the 2 and 4 flags reports
        // systemRingtone, and one with neither reports its uri as the type.
        return if (AppUtils.hasFlag(ringtone.flag, 2))
            "systemRingtone"
        else if (AppUtils.hasFlag(ringtone.flag, 4))
            "customRingtone"
        else
            ringtone.uri
    }

    @JvmStatic
    fun trackRingtoneSelectionAction(fromPath: String, category: String, ringtone: Ringtone) {
        EventTracker.trackWithPairs(
            "newRingtoneSelection_action",
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, ringtonePaths) as String?
            ),
            "category", category,
            "premium", getPremiumValue(ringtone),
            "type", getRingtoneType(ringtone)
        )
    }

    @JvmStatic
    fun trackRingtoneSelectionPage(fromPath: String) {
        EventTracker.trackWithPairs(
            "newRingtoneSelection_page",
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, ringtonePaths) as String?
            )
        )
    }

    @JvmStatic
    fun trackRingtoneSelectionResult(fromPath: String, category: String, ringtone: Ringtone, result: String) {
        EventTracker.trackWithPairs(
            "newRingtoneSelection_result",
            "from", CountryCodes.normalize(
                CountryCodes.matchPath(fromPath, ringtonePaths) as String?
            ),
            "category", category,
            "premium", getPremiumValue(ringtone),
            "type", getRingtoneType(ringtone),
            "result", result
        )
    }
}
