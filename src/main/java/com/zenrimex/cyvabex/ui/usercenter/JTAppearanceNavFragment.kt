/*
 * Builds the appearance settings list from a preference resource and wires three rows: a theme row
 * and an optional app-icon row that each push a screen onto the grandparent navigation host, and a
 * dark-mode list whose choice is saved and applied through AppCompatDelegate. Dot icons on the
 * theme and app-icon rows come from SettingsUtil once at creation and are recomputed whenever a
 * DotChangedEvent arrives on the main thread. The fragment registers with the default EventBus at
 * the end of onCreatePreferences and unregisters in onDestroy.
 */
package com.zenrimex.cyvabex.ui.usercenter

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.event.DotChangedEvent
import app.res.RemoteConfigDefaults
import app.res.ResourceIds
import app.res.StringIds
import app.res.ValidationResIds
import app.system.removePreferenceByKey
import app.util2.DayNightUtils
import app.util2.clickWithTrigger
import util.isManufacturerAllowed
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.settings.appicon.JTAppIconSupportFragment
import com.zenrimex.cyvabex.settings.theme.ThemeListFragment
import com.cyvabex.view.CustomGeneralListPreference
import com.cyvabex.view.CustomGeneralPreference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavHostSupportFragment

class JTAppearanceNavFragment : BaseToolbarFragment(), Preference.OnPreferenceChangeListener {

    /**
     * Stays null when the app-icon row is removed for a disallowed manufacturer, so
     * refreshAppIconDot skips it through the safe call.
     */
    private var appIconPreference: CustomGeneralPreference? = null
    /**
     * Assigned in onCreatePreferences before the first refreshThemeDot call and before EventBus
     * registration, so event handlers always find it set.
     */
    private lateinit var preferenceTheme: CustomGeneralPreference

    override fun getToolbarTitle(): String {
        return getString(StringIds.appearance)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(RemoteConfigDefaults.appearance_preferences)
        val screen = findPreference<PreferenceScreen>("appearance_screen")
        // theme
        preferenceTheme = findPreference("appearance_theme")!!
        // Requires the grandparent fragment to be a UserCenterNavHostSupportFragment; the cast
        // throws if this fragment is hosted anywhere else.
        clickWithTrigger(preferenceTheme) {
            ((requireParentFragment().requireParentFragment() as UserCenterNavHostSupportFragment)).start(
                ThemeListFragment()
            )
        }
        // dark mode
        val preferenceDarkMode = findPreference<CustomGeneralListPreference>("appearance_dark_mode")!!
        preferenceDarkMode.setEntries(ValidationResIds.dark_mode_entries)
        // Entry values are the same labels as the entries, so the stored value and
        // onPreferenceChange's newValue are display strings, not mode constants.
        preferenceDarkMode.setEntryValues(ValidationResIds.dark_mode_entries)
        val isDarkMode = DayNightUtils.getSavedDayNightMode()
        // Maps the saved mode to a label: MODE_NIGHT_YES gives the "on" label, MODE_NIGHT_NO the
        // "off" label, and every other mode the follow-system label.
        val darkModeSummary = when (isDarkMode) {
            AppCompatDelegate.MODE_NIGHT_YES -> getString(StringIds.dark_mode_on)
            AppCompatDelegate.MODE_NIGHT_NO -> getString(StringIds.dark_mode_off)
            else -> getString(StringIds.dark_mode_follow_system)
        }
        preferenceDarkMode.summary = darkModeSummary
        // Setting the value to the same label keeps the list's selected item in step with the
        // summary.
        preferenceDarkMode.value = darkModeSummary
        preferenceDarkMode.onPreferenceChangeListener = this
        // app icon
        if (!isManufacturerAllowed()) {
            screen.removePreferenceByKey("appearance_app_icon")
        } else {
            val preferenceAppIcon = findPreference<CustomGeneralPreference>("appearance_app_icon")!!
            appIconPreference = preferenceAppIcon
            clickWithTrigger(preferenceAppIcon) {
                val navHost = requireParentFragment().requireParentFragment() as UserCenterNavHostSupportFragment
                navHost.start(
                    JTAppIconSupportFragment.newInstance(navHost)
                )
            }
        }
        // Dots are drawn once here; after registration, DotChangedEvent handlers keep them
        // current.
        refreshThemeDot()
        refreshAppIconDot()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDotChangedEvent(event: DotChangedEvent) {
        // Event types other than THEME and APP_ICON are ignored.
        if (event.type == DotChangedEvent.THEME) {
            refreshThemeDot()
        } else if (event.type == DotChangedEvent.APP_ICON) {
            refreshAppIconDot()
        }
    }

    /**
     * Only the dark-mode row uses this listener; returning false for any other key rejects the
     * change.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (preference.key == "appearance_dark_mode") {
            val selectedDarkMode = newValue as String
            // The chosen label is turned back into a mode, for example the "on" label gives
            // MODE_NIGHT_YES; any label other than "on" or "off" gives DayNightUtils' default
            // mode.
            val targetDarkMode = if (selectedDarkMode == getString(StringIds.dark_mode_on)) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else if (selectedDarkMode == getString(StringIds.dark_mode_off)) {
                AppCompatDelegate.MODE_NIGHT_NO
            } else {
                DayNightUtils.getDefaultDayNightMode()
            }
            // When the target equals the saved mode nothing is written, but true is still returned
            // so the list accepts the selection.
            if (targetDarkMode != DayNightUtils.getSavedDayNightMode()) {
                preference.summary = selectedDarkMode
                DayNightUtils.saveDayNightMode(targetDarkMode)
                // Applies the mode app-wide after it has been persisted, so the saved value and
                // the running mode agree.
                AppCompatDelegate.setDefaultNightMode(targetDarkMode)
            }
            return true
        }
        return false
    }

    private fun refreshThemeDot() {
        // The dot shows only while SettingsUtil reports a pending theme update; 0 is passed
        // otherwise.
        preferenceTheme.setIconResource(
            if (SettingsUtil.needsThemeUpdate(context)) {
                ResourceIds.ic_dot
            } else 0
        )
    }

    private fun refreshAppIconDot() {
        // Same rule as the theme dot, applied only when the app-icon row exists.
        appIconPreference?.setIconResource(
            if (SettingsUtil.needsAppIconUpdate(context)) {
                ResourceIds.ic_dot
            } else 0
        )
    }

    override fun getClassName(): String {
        return "JTAppearanceNavFragment"
    }

    override fun getTrackFrom(): String {
        return "appearance"
    }

    companion object
}
