/*
 * Builds the call settings screen with two traffic mode entries and a video format entry that open
 * sub-screens. It also holds two audio lists whose values are stored as integer strategies in
 * AppSettings, and a switch for a mobile network prompt before video calls. onCreatePreferences
 * binds every entry and fills the summaries. Audio and switch changes go through
 * onPreferenceChange, which persists them and relabels the list summary at once. The sub-screen
 * summaries are re-read in onResume, which runs after onCreatePreferences has set the lateinit
 * fields.
 */
package com.zenrimex.cyvabex.ui.settings

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.preference.Preference
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.cyvabex.view.CustomGeneralListPreference
import com.cyvabex.view.CustomGeneralPreference
import com.cyvabex.view.CustomGeneralSwitchPreference
import app.res.RemoteConfigDefaults
import app.res.StringIds
import app.res.ValidationResIds
import app.res.ViewIds
import account.store.AppSettings
import util.onPreferenceClick

class SettingsCallNavFragment :
    BaseToolbarFragment(),
    Preference.OnPreferenceChangeListener {

    private lateinit var mPreferenceWifiTrafficMode: CustomGeneralPreference
    private lateinit var mPreferenceCellularTrafficMode: CustomGeneralPreference
    private lateinit var mPreferenceAudioInputSources: CustomGeneralListPreference
    private lateinit var mPreferenceAudioSamplingRates: CustomGeneralListPreference
    private lateinit var mPreferenceVideoFormats: CustomGeneralPreference

    override fun getToolbarTitle() = getString(StringIds.callSettingsTitle)

    override fun getClassName() = "SettingsCallNavFragment"

    override fun getTrackFrom() = "settingsCall"

    @Suppress("CheckResult")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(RemoteConfigDefaults.callPreferences)

        // One traffic mode screen serves both networks: arg_type 1 opens it for Wi-Fi, summarised
        // by getDefaultModeName, and arg_type 2 below opens it for cellular, summarised by
        // getModeName.
        val wifiTrafficModePreference = findPreference<CustomGeneralPreference>("settings_wifi_traffic_mode")!!
        wifiTrafficModePreference.summary = TrafficModeNavFragment.helper.getDefaultModeName(requireContext())
        onPreferenceClick(wifiTrafficModePreference) {
            navigate(ViewIds.trafficMode, bundleOf("arg_type" to 1))
        }
        mPreferenceWifiTrafficMode = wifiTrafficModePreference

        val cellularTrafficModePreference = findPreference<CustomGeneralPreference>("settings_cellular_traffic_mode")!!
        cellularTrafficModePreference.summary = TrafficModeNavFragment.helper.getModeName(requireContext())
        onPreferenceClick(cellularTrafficModePreference) {
            navigate(ViewIds.trafficMode, bundleOf("arg_type" to 2))
        }
        mPreferenceCellularTrafficMode = cellularTrafficModePreference

        mPreferenceAudioInputSources = findPreference("settings_audio_input_sources")!!
        mPreferenceAudioSamplingRates = findPreference("settings_audio_sampling_rates")!!

        mPreferenceAudioInputSources.onPreferenceChangeListener = this
        mPreferenceAudioSamplingRates.onPreferenceChangeListener = this

        mPreferenceAudioInputSources.setEntries(ValidationResIds.audioInputSourceEntries)
        mPreferenceAudioInputSources.setEntryValues(ValidationResIds.audioInputSourceValues)
        // The stored integer strategy is turned into a string to match the entry values, and the
        // summary is derived from that value; for example, strategy 1 becomes "1" and shows
        // audioInputSourceOne.
        mPreferenceAudioInputSources.value = AppSettings.getAudioInputSourceStrategy().toString()
        mPreferenceAudioInputSources.summary = inputSourceLabel(requireContext(), mPreferenceAudioInputSources.value)

        mPreferenceAudioSamplingRates.setEntries(ValidationResIds.audioSamplingRateEntries)
        mPreferenceAudioSamplingRates.setEntryValues(ValidationResIds.audioSamplingRateValues)
        mPreferenceAudioSamplingRates.value = AppSettings.getAudioSamplingStrategy().toString()
        mPreferenceAudioSamplingRates.summary = samplingRateLabel(requireContext(), mPreferenceAudioSamplingRates.value)

        val mobileNetPromptPreference = findPreference<CustomGeneralSwitchPreference>("settings_mobile_net_prompt_for_video_call")!!
        // Reads the same AppSettings key that onPreferenceChange writes, defaulting to off when
        // nothing is stored.
        mobileNetPromptPreference.isChecked = isMobileNetPromptEnabled()
        mobileNetPromptPreference.onPreferenceChangeListener = this

        val videoFormatsPreference = findPreference<CustomGeneralPreference>("settings_video_formats")!!
        videoFormatsPreference.summary = VideoFormatsNavFragment.helper.getCodecName(requireContext())
        onPreferenceClick(videoFormatsPreference) { navigateTo(ViewIds.videoFormats) }
        mPreferenceVideoFormats = videoFormatsPreference
    }

    /**
     * Each branch casts to the type its preference delivers: Boolean for the switch, String for
     * the list values. Integer.valueOf throws on a non-numeric value, so entry values must be
     * digit strings. Returning true lets the list keep the chosen value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (preference.key) {
            "settings_mobile_net_prompt_for_video_call" -> {
                AppSettings.putBoolean("settings_mobile_net_prompt_for_video_call", newValue as Boolean)
            }
            "settings_audio_input_sources" -> {
                val newValueStr = newValue as String
                AppSettings.setAudioInputSourceStrategy(Integer.valueOf(newValueStr))
                preference.summary = inputSourceLabel(requireContext(), newValueStr)
            }
            "settings_audio_sampling_rates" -> {
                val newValueStr = newValue as String
                AppSettings.setAudioSamplingStrategy(Integer.valueOf(newValueStr))
                preference.summary = samplingRateLabel(requireContext(), newValueStr)
            }
        }
        return true
    }

    /**
     * Refreshes the three summaries whose values are chosen on other screens, so they are current
     * when the user comes back here.
     */
    override fun onResume() {
        super.onResume()
        mPreferenceWifiTrafficMode.summary = TrafficModeNavFragment.helper.getDefaultModeName(requireContext())
        mPreferenceCellularTrafficMode.summary = TrafficModeNavFragment.helper.getModeName(requireContext())
        mPreferenceVideoFormats.summary = VideoFormatsNavFragment.helper.getCodecName(requireContext())
    }

    companion object {
        /**
         * Maps a stored input source value to a label; values outside 0 to 2, such as "3", fall
         * back to the shared default label.
         */
        private fun inputSourceLabel(context: Context, newValue: String) = context.getString(
            when (newValue) {
                "0" -> StringIds.audioInputSourceZero
                "1" -> StringIds.audioInputSourceOne
                "2" -> StringIds.audioInputSourceTwo
                else -> StringIds.audioSettingDefault
            }
        )

        /**
         * Values 0 and 1 show the sampling rate itself as an unlocalised number; every other value
         * shows the default label.
         */
        private fun samplingRateLabel(context: Context, newValue: String) = when (newValue) {
            "0" -> "16000"
            "1" -> "44100"
            else -> context.getString(StringIds.audioSettingDefault)
        }

        fun isMobileNetPromptEnabled(): Boolean {
            return AppSettings.getBoolean("settings_mobile_net_prompt_for_video_call", false)
        }
    }
}
