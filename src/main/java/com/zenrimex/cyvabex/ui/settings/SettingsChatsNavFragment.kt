/*
 * Builds the chat settings screen, whose single switch mirrors the enter-to-send flag in
 * AppSettings: onCreatePreferences seeds the switch from the stored value and registers this
 * fragment, and onPreferenceChange writes each toggle back.
 */
package com.zenrimex.cyvabex.ui.settings

import android.os.Bundle
import androidx.preference.Preference
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.cyvabex.view.CustomGeneralSwitchPreference
import app.res.RemoteConfigDefaults
import app.res.StringIds
import account.store.AppSettings

class SettingsChatsNavFragment :
    BaseToolbarFragment(),
    Preference.OnPreferenceChangeListener {

    override fun getToolbarTitle() = getString(StringIds.chatsSettingsTitle)

    override fun getClassName() = "SettingsChatsNavFragment"

    override fun getTrackFrom() = "settingsChats"

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(RemoteConfigDefaults.chatsPreferences)
        val settingsEnterButtonPreference = findPreference<CustomGeneralSwitchPreference>("settings_enter_button")!!
        settingsEnterButtonPreference.isChecked = AppSettings.isEnterButtonToSendMessage()
        settingsEnterButtonPreference.onPreferenceChangeListener = this
    }

    /**
     * Other keys are ignored, and the cast assumes a Boolean value; returning true lets the switch
     * show its new state.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (preference.key) {
            "settings_enter_button" -> {
                AppSettings.setEnterButtonToSendMessage(newValue as Boolean)
            }
        }
        return true
    }

    companion object
}
