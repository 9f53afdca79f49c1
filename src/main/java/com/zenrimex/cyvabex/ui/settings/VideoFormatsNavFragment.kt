/*
 * Lets the user choose how call video codecs are picked, and writes that choice into the call
 * engine's codec database. A radio selection's list position is passed as a mode to
 * applyCodecMode, which turns AV1 on or off, saves the provision and stores the mode under
 * call_video_codec. The static members all read that stored mode: apply replays it, getCodecName
 * labels it, and refreshFormats re-syncs the engine with the config while it is 0.
 */
package com.zenrimex.cyvabex.ui.settings

import android.content.Context
import android.os.Bundle
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.cyvabex.cloud.lemon.MtcCallDb
import com.cyvabex.cloud.lemon.MtcProf
import com.cyvabex.view.CustomGeneralRadioButtonPreference
import app.config.ConfigManager
import account.store.AppSettings

class VideoFormatsNavFragment : BaseToolbarFragment(),
    CustomGeneralRadioButtonPreference.OnSelectListener {

    /**
     * Holds the radio options in the order onCreatePreferences adds them, so each index is the
     * mode: 0 for call_video_auto and 1 for call_video_h264.
     */
    private val preferences = ArrayList<CustomGeneralRadioButtonPreference>();override fun onSelected(preference: CustomGeneralRadioButtonPreference) {
        // Tapping the option that is already checked does nothing, so the engine is not rewritten
        // or saved again.
        if (preference.isChecked) return
        // Only one option stays checked; this line keeps that rule by hand.
        preferences.forEach { it.isChecked = (it == preference) }
        applyCodecMode(preferences.indexOf(preference))
    }

    override fun getToolbarTitle() = getString(com.zenrimex.cyvabex.common.resource.R.string.call_video_ground)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(com.zenrimex.cyvabex.common.resource.R.xml.video_formats_nav)
        (findPreference<CustomGeneralRadioButtonPreference>("call_video_auto")!!).apply {
            setSelectListener(this@VideoFormatsNavFragment)
            preferences.add(this)
        };(findPreference<CustomGeneralRadioButtonPreference>("call_video_h264")!!).apply {
            setSelectListener(this@VideoFormatsNavFragment)
            setSummary(com.zenrimex.cyvabex.common.resource.R.string.call_video_h264_summary)
            preferences.add(this)
        }
        // The stored mode is used directly as the list index, so a stored 1 checks
        // call_video_h264.
        getStoredCodec().let {
            preferences[it].isChecked = true
        }
    }

    override fun getClassName(): String = "VideoFormatsNavFragment"

    override fun getTrackFrom(): String = ""

    companion object {
        /** The names the app start (sHelper) and the call settings (helper) reach these by. */
        @JvmField val helper = this
        @JvmField val sHelper = this

        private fun getStoredCodec(): Int = AppSettings.getIntOrDefault("call_video_codec", 0)

        /**
         * The label follows the stored mode number, not the list position: 1 gives
         * call_video_format_h264, 2 gives call_video_format_auto, and 0 or any other value gives
         * the server-settings string.
         */
        fun getCodecName(context: Context): String = context.getString(
            when (getStoredCodec()) {
                1 -> com.zenrimex.cyvabex.common.resource.R.string.call_video_format_h264
                2 -> com.zenrimex.cyvabex.common.resource.R.string.call_video_format_auto
                else -> com.zenrimex.cyvabex.common.resource.R.string.call_video_settings_server
            }
        )

        /**
         * True only when the engine's priority-0 video codec is exactly "AV1".
         */
        fun isAv1Preferred(): Boolean =
            "AV1" == MtcCallDb.Mtc_CallDbGetVideoCodecByPriority(0.toShort())

        /** At client start: puts the stored choice (or the config's, for 0) into the engine. */
        fun apply() = applyCodecMode(getStoredCodec())

        fun refreshFormats() {
            // Only mode 0 follows the config; a mode the user picked is left as it is.
            if (getStoredCodec() != 0) return
            val enabled = ConfigManager.isCallAV1Enabled()
            // When the engine and the config agree, nothing is written. For example, if the config
            // enables AV1 but the priority-0 codec is another codec, AV1 is enabled, put at
            // priority 0, and fallback type is set to 1.
            if (enabled == isAv1Preferred()) return
            if (enabled) {
                MtcCallDb.Mtc_CallDbSetVideoCodecEnable("AV1", true)
                MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("AV1", 0.toShort())
                MtcCallDb.Mtc_CallDbSetVideoFallbackType(1L)
            } else {
                MtcCallDb.Mtc_CallDbSetVideoCodecEnable("AV1", false)
                MtcCallDb.Mtc_CallDbSetVideoFallbackType(0L)
            }
            // This path never writes call_video_codec, so the stored mode stays 0.
            TrafficModeNavFragment.applyVideoArs(enabled)
            MtcProf.Mtc_ProfSaveProvision()
        }

        // Mode 1 turns AV1 off, mode 2 turns it on, any other mode follows the config.
        private fun applyCodecMode(mode: Int) {
            val enabled = when (mode) {
                1 -> false
                2 -> true
                else -> ConfigManager.isCallAV1Enabled()
            }
            if (enabled) {
                MtcCallDb.Mtc_CallDbSetVideoCodecEnable("AV1", true)
                MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("AV1", 0.toShort())
                MtcCallDb.Mtc_CallDbSetVideoFallbackType(1L)
            } else {
                MtcCallDb.Mtc_CallDbSetVideoCodecEnable("AV1", false)
                MtcCallDb.Mtc_CallDbSetVideoFallbackType(0L)
            }
            TrafficModeNavFragment.applyVideoArs(enabled)
            // The engine settings are saved first, and the choice is recorded last, where
            // refreshFormats reads it.
            MtcProf.Mtc_ProfSaveProvision()
            AppSettings.putInt("call_video_codec", mode)
        }
    }
}
