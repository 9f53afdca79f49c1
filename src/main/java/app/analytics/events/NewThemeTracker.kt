/*
 * Reports theme page views, clicks, results and changes. It also reports theme choice events,
 * whose source comes from a page history string. For those events the path is looked up against
 * pathRules with findPathOwner, and the result passes through asNonNull before it is sent.
 * trackUserTheme keeps a per-account flag in AppSettings, so the current theme is sent at most
 * once per login uid.
 */
package app.analytics.events

import com.zenrimex.cyvabex.JTApp
import account.store.AppSettings
import task.queue.ThemeManager
import app.util2.CountryCodes
import app.util2.PathNodeResult
import app.util2.PrePageKey

object NewThemeTracker {
    // Maps the page history to the "source" value reported for theme choice events.
    val pathRules = listOf(
        PathNodeResult(
            "premium",
            listOf(PrePageKey(1, "verifyCode"))
        )
    )

    fun trackThemeClick(type: String, from: String) {
        EventTracker.trackWithPairs("newTheme_click", "type", type, "from", from)
    }

    fun trackThemePage(from: String) {
        EventTracker.trackWithPairs("newTheme_page", "from", from)
    }

    fun trackThemeResult(type: String, from: String, result: String) {
        EventTracker.trackWithPairs("newTheme_result", "type", type, "from", from, "result", result)
    }

    fun trackThemeChanged(type: String) {
        EventTracker.trackWithPairs("newTheme_action", "type", type)
    }

    /** The theme preview's names for the click, result and action events above. */
    fun trackApplyClick(type: String, from: String) = trackThemeClick(type, from)

    fun trackApplyResult(type: String, from: String, result: String) = trackThemeResult(type, from, result)

    fun trackThemeChoiceAction(action: String, from: String, trackFromPath: String) {
        // Action events compute source the same way as trackThemeChoicePage.
        EventTracker.trackWithPairs(
            "newThemeChoice_action",
            "action", action,
            "from", from,
            "source", CountryCodes.asNonNull(CountryCodes.findPathOwner(trackFromPath, pathRules))
        )
    }

    fun trackThemeChoicePage(from: String, trackFromPath: String) {
        EventTracker.trackWithPairs(
            "newThemeChoice_page",
            "from", from,
            "source", CountryCodes.asNonNull(CountryCodes.findPathOwner(trackFromPath, pathRules))
        )
    }

    // Reports the user's theme once per account; the default theme is only marked as reported.
    @JvmStatic
    fun trackUserTheme() {
        // The key holds the login uid, so each account has its own flag; for example, uid 42 uses
        // JTTrack.UserTheme_42.
        val key = "JTTrack.UserTheme_" + AppSettings.getLoginUid()
        // Once the flag is set, later calls return without reading the theme.
        if (AppSettings.getBoolean(key, false)) {
            return
        }
        val fallbackTheme = ThemeManager.getInstance().getFallbackTheme(JTApp.context)
        val themeKey: String = fallbackTheme.getThemeKey()
        // The default theme sets the flag but sends nothing, so a later theme change for this
        // account is never reported here.
        if (themeKey == ThemeManager.DEFAULT_THEME) {
            AppSettings.putBoolean(key, true)
            return
        }
        // The flag is written before the event is sent.
        AppSettings.putBoolean(key, true)
        EventTracker.trackWithPairs("userTheme", "type", themeKey)
    }
}
