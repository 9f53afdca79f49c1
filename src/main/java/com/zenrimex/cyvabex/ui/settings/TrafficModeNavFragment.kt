/*
 * Lets the user pick one of four traffic modes, numbered 0 to 3, and pushes the matching
 * call-engine parameters for that mode. When the "arg_type" argument is 1 the fragment reads and
 * writes the wifiTrafficMode profile field; otherwise it uses cellularTrafficMode. The fragment
 * builds four radio preferences whose list position is the mode number, checks the stored mode,
 * and saves a new choice once it passes VipGate. The companion reads stored modes and, when a
 * value is blank or out of range, falls back to a country-keyed preset array. applyDefaultMode
 * chooses between the two stored modes by whether the network is metered, writes MtcCallDb
 * parameters and then video ARS values; currentMode is the state shared by these steps.
 */
package com.zenrimex.cyvabex.ui.settings

import app.analytics.events.PayTracker
import android.content.Context
import android.os.Bundle
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.cloud.lemon.MtcCallDb
import com.cyvabex.view.CustomGeneralRadioButtonPreference
import app.util2.LogUtil
import app.system.AppUtils
import app.system.MtcDelegate
import app.vip.BenefitGuideLauncher
import app.vip.VipGate
import app.vip.start

/**
 * Acts as the select listener for its own radio preferences, so each tap on a row comes back to
 * onSelected.
 */
class TrafficModeNavFragment : BaseToolbarFragment(),
    CustomGeneralRadioButtonPreference.OnSelectListener {

    /**
     * This is read lazily because fragment arguments exist only after construction; it needs
     * requireArguments, so it throws if the fragment has no arguments.
     */
    private val isCallMode by lazy { requireArguments().getInt("arg_type") == 1 }
    /**
     * Rows are held in insertion order, and that order is the mode index: 0 for super_high, 1 for
     * high, 2 for medium and 3 for low.
     */
    private val preferences = ArrayList<CustomGeneralRadioButtonPreference>()

    /**
     * Tapping the row that is already checked does nothing, and a row that VipGate rejects opens
     * the purchase flow without changing the selection or the stored mode.
     */
    override fun onSelected(preference: CustomGeneralRadioButtonPreference) {
        if (preference.isChecked) return
        if (!VipGate.canUseGeneralPreference(preference)) {
            val from = PayTracker.joinParts("hd", "settings")
            BenefitGuideLauncher(this).createFlowWithPurchaseOptions(from!!, VipGate.isGranting()).start()
            return
        }
        // Checks only the tapped row and clears the rest by hand, keeping exactly one row checked.
        preferences.forEach { it.isChecked = (it == preference) }
        // The row's position in the list is saved as the mode, so the order of the adds in
        // onCreatePreferences must match modeNames.
        saveMode(preferences.indexOf(preference))
    }

    private fun saveMode(mode: Int) {
        // Only stores the choice; engine parameters change on the next applyDefaultMode call.
        if (isCallMode) saveDefaultMode(mode) else saveTrafficMode(mode)
    };override fun getToolbarTitle(): String = getString(if (isCallMode) com.zenrimex.cyvabex.common.resource.R.string.settings_traffic_mode_other else com.zenrimex.cyvabex.common.resource.R.string.voicemail_ringtone_choose_high);override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(com.zenrimex.cyvabex.common.resource.R.xml.traffic_mode_nav)
        (findPreference<CustomGeneralRadioButtonPreference>("traffic_mode_super_high")!!).apply {
            setSelectListener(this@TrafficModeNavFragment)
            setSummary(if (isCallMode) com.zenrimex.cyvabex.common.resource.R.string.call_video_quality_smooth_summary_default else com.zenrimex.cyvabex.common.resource.R.string.settings_traffic_mode_high_summary_default)
            isDetailVisible = true
            preferences.add(this)
        };(findPreference<CustomGeneralRadioButtonPreference>("traffic_mode_high")!!).apply {
            setSelectListener(this@TrafficModeNavFragment)
            setSummary(if (isCallMode) com.zenrimex.cyvabex.common.resource.R.string.call_video_quality_smooth_summary_default else com.zenrimex.cyvabex.common.resource.R.string.settings_traffic_mode_high_summary_default)
            preferences.add(this)
        };(findPreference<CustomGeneralRadioButtonPreference>("traffic_mode_medium")!!).apply {
            setSelectListener(this@TrafficModeNavFragment)
            setSummary(if (isCallMode) com.zenrimex.cyvabex.common.resource.R.string.call_video_quality_smooth_label else com.zenrimex.cyvabex.common.resource.R.string.settings_traffic_mode_medium_summary_default)
            preferences.add(this)
        };(findPreference<CustomGeneralRadioButtonPreference>("traffic_mode_low")!!).apply {
            setSelectListener(this@TrafficModeNavFragment)
            setSummary(if (isCallMode) com.zenrimex.cyvabex.common.resource.R.string.call_video_quality_video_only_label else com.zenrimex.cyvabex.common.resource.R.string.settings_traffic_mode_low_summary_default)
            preferences.add(this)
        };(if (isCallMode) getDefaultMode(requireContext()) else getStoredMode(requireContext()))
            .let { preferences[it].isChecked = true }
    }

    override fun getClassName(): String = "TrafficModeNavFragment"

    override fun getTrackFrom(): String = "trafficMode"

    companion object TrafficModeHelper {
        /** Java callers and the settings screens reach these helpers through this field. */
        @JvmField val helper: TrafficModeHelper = this

        /**
         * Positions match mode numbers, and preset strings name modes by these entries, which
         * resolveMode turns back into indexes.
         */
        private val modeNames = mutableListOf("hd+", "hd", "clear", "smooth")
        /**
         * Indexed by mode and multiplied by 1000 in applyVideoArs; with AV1 the value is halved
         * first.
         */
        private val bitrates = mutableListOf(2000, 1500, 750, 400)
        /**
         * Indexed by mode like bitrates and also multiplied by 1000 before it goes to the engine.
         */
        private val frameRates = mutableListOf(50, 50, 50, 10)
        /**
         * Holds -1 until applyCallDbParams first runs, and applyVideoArs sends nothing while it
         * stays -1.
         */
        private var currentMode = -1
        /**
         * Loaded from resources and validated on the first fallback, then reused for the rest of
         * the process.
         */
        private var presetConfigs: Array<String>? = null

        /**
         * A blank value, or a number outside 0..3 such as "7", falls back to the preset's second
         * field; a non-numeric value makes toInt throw.
         */
        fun getStoredMode(context: Context): Int {
            val storedMode = JTProfileManager.getInstance().cellularTrafficMode!!
            return if (storedMode.isBlank()) {
                resolveMode(context, false)
            } else storedMode.toInt().let { if (it in 0..3) it else resolveMode(context, false) }
        }

        /**
         * Stored as a decimal string, which is the form getStoredMode parses back.
         */
        fun saveTrafficMode(mode: Int) {
            JTProfileManager.getInstance().cellularTrafficMode = mode.toString()
        }

        /**
         * Works like getStoredMode, but on wifiTrafficMode and with the preset's first field.
         */
        fun getDefaultMode(context: Context): Int = JTProfileManager.getInstance().wifiTrafficMode!!.let {
            if (it.isBlank()) resolveMode(context, true) else it.toInt()
                .let { m -> if (m in 0..3) m else resolveMode(context, true) }
        }

        fun saveDefaultMode(mode: Int) {
            JTProfileManager.getInstance().wifiTrafficMode = mode.toString()
        }

        /**
         * Writes the same field as saveDefaultMode.
         */
        fun setWifiMode(mode: Int) = saveDefaultMode(mode)

        /**
         * Writes the same field as saveTrafficMode.
         */
        fun setCellularMode(mode: Int) = saveTrafficMode(mode)

        // Presets come in pairs: a country code, then "defaultMode;storedMode".
        // Without a matching country the first entry is used.
        private fun resolveMode(context: Context, isDefault: Boolean): Int {
            // A new Context is needed only for this first load; later calls ignore the context.
            if (presetConfigs == null) {
                presetConfigs = context.resources.getStringArray(com.zenrimex.cyvabex.common.resource.R.array.traffic_mode_default_configs)
                validatePresets(presetConfigs!!)
            }
            val ueCountryCode = JTProfileManager.getInstance().ueCountryCode
            var presetString = ""
            // Country codes sit at even indexes and are compared ignoring case. Example: with
            // ["AA","hd;clear","BB","smooth;smooth"] and country "BB", the preset is
            // "smooth;smooth"; with an unknown country it stays "hd;clear", which gives 1 for the
            // default mode and 2 for the stored mode.
            for (i in presetConfigs!!.indices step 2) {
                if (presetConfigs!![i].equals(ueCountryCode, true)) {
                    presetString = presetConfigs!![i + 1]; break
                }
                if (presetString.isNullOrBlank()) presetString = presetConfigs!![i + 1]
            }
            val split = presetString.split(Regex(";"))
            val presetMode = if (isDefault) split[0] else split[1]
            // The result is always 0..3 because validatePresets has checked both fields of every
            // preset against modeNames.
            return modeNames.indexOf(presetMode)
        }

        /**
         * Checks only the odd (preset) entries; a name not in modeNames fails require with
         * IllegalArgumentException, and a preset without a ';' throws an index error at split[1].
         */
        private fun validatePresets(presets: Array<String>) {
            for (i in 1 until presets.size step 2) {
                val split = presets[i].split(Regex(";"))
                for (j in 0..1) require(split[j] in modeNames)
            }
        }

        /**
         * Indexes traffic_mode_array by mode, so that array needs at least four entries in mode
         * order.
         */
        fun getModeName(context: Context): String =
            context.resources.getStringArray(com.zenrimex.cyvabex.common.resource.R.array.traffic_mode_array)[getStoredMode(
                context
            )]

        /**
         * Same lookup as getModeName, using the Wi-Fi default mode.
         */
        fun getDefaultModeName(context: Context): String =
            context.resources.getStringArray(com.zenrimex.cyvabex.common.resource.R.array.traffic_mode_array)[getDefaultMode(
                context
            )]

        /**
         * A metered network uses the cellular mode and any other network uses the Wi-Fi default
         * mode.
         */
        fun applyDefaultMode(context: Context) {
            val mode =
                if (MtcDelegate.isNetworkMetered()) getStoredMode(context) else getDefaultMode(
                    context
                )
            // When the mode equals currentMode nothing is sent to the engine, so repeated calls
            // are cheap.
            LogUtil.debug(
                "CallManager",
                "traffic mode, sTrafficMode=$currentMode, mode=$mode"
            ); if (currentMode == mode) return
            applyCallDbParams(context, mode)
        }

        /**
         * currentMode is set before the engine calls so that applyVideoArs at the end reads the
         * new mode; a mode outside 0..3 matches no branch but still updates currentMode.
         */
        private fun applyCallDbParams(context: Context, mode: Int) {
            currentMode = mode
            // The branches differ only in bitrate mode, resolution (1280 for mode 0, 640
            // otherwise), voice ARS values, and VAD, which only mode 3 enables; every other call
            // is the same in all four.
            when (mode) {
                0 -> {
                    MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false)
                    MtcCallDb.Mtc_CallDbSetAnBitrateMode(3)
                    // The value AppUtils.scaleForScreen returns for 1280 is the second argument
                    // for both send and receive resolution.
                    AppUtils.scaleForScreen(context, 1280L)
                        .let {
                            MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(
                                1280L,
                                it
                            ); MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(1280L, it)
                        }
                    MtcCallDb.Mtc_CallDbSetArsEnable(true)
                    MtcCallDb.Mtc_CallDbSetVoiceArsParam(70000L, 25000L)
                    MtcCallDb.Mtc_CallDbSetVadEnable(false)
                    MtcCallDb.Mtc_CallDbSetVadMode(0.toShort())
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(1L)
                    MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true)
                    MtcCallDb.Mtc_CallDbSetTtoSend(false)
                    MtcCallDb.Mtc_CallDbSetTtoRecv(false)
                    MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30L, 150L)
                }

                1 -> {
                    MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false)
                    MtcCallDb.Mtc_CallDbSetAnBitrateMode(3)
                    AppUtils.scaleForScreen(context, 640L)
                        .let {
                            MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(
                                640L,
                                it
                            ); MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(640L, it)
                        }
                    MtcCallDb.Mtc_CallDbSetArsEnable(true)
                    MtcCallDb.Mtc_CallDbSetVoiceArsParam(70000L, 25000L)
                    MtcCallDb.Mtc_CallDbSetVadEnable(false)
                    MtcCallDb.Mtc_CallDbSetVadMode(0.toShort())
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(1L)
                    MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true)
                    MtcCallDb.Mtc_CallDbSetTtoSend(false)
                    MtcCallDb.Mtc_CallDbSetTtoRecv(false)
                    MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30L, 150L)
                }

                2 -> {
                    MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false)
                    MtcCallDb.Mtc_CallDbSetAnBitrateMode(2)
                    AppUtils.scaleForScreen(context, 640L)
                        .let {
                            MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(
                                640L,
                                it
                            ); MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(640L, it)
                        }
                    MtcCallDb.Mtc_CallDbSetArsEnable(true)
                    MtcCallDb.Mtc_CallDbSetVoiceArsParam(50000L, 10000L)
                    MtcCallDb.Mtc_CallDbSetVadEnable(false)
                    MtcCallDb.Mtc_CallDbSetVadMode(0.toShort())
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(1L)
                    MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true)
                    MtcCallDb.Mtc_CallDbSetTtoSend(false)
                    MtcCallDb.Mtc_CallDbSetTtoRecv(false)
                    MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30L, 150L)
                }

                3 -> {
                    MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false)
                    MtcCallDb.Mtc_CallDbSetAnBitrateMode(1)
                    AppUtils.scaleForScreen(context, 640L)
                        .let {
                            MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(
                                640L,
                                it
                            ); MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(640L, it)
                        }
                    MtcCallDb.Mtc_CallDbSetArsEnable(true)
                    MtcCallDb.Mtc_CallDbSetVoiceArsParam(30000L, 10000L)
                    MtcCallDb.Mtc_CallDbSetVadEnable(true)
                    MtcCallDb.Mtc_CallDbSetVadMode(0.toShort())
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(1L)
                    MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true)
                    MtcCallDb.Mtc_CallDbSetTtoSend(false)
                    MtcCallDb.Mtc_CallDbSetTtoRecv(false)
                    MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30L, 150L)
                }
            }
            // The video ARS rate depends on whether AV1 is currently first in the codec priority,
            // so it is recomputed after every mode change.
            applyVideoArs(VideoFormatsNavFragment.isAv1Preferred())
        }

        /**
         * Example: mode 2 with AV1 sends 750 halved to 375, giving 375000 and a frame value of
         * 50000; mode 3 without AV1 sends 400000 and 10000.
         */
        fun applyVideoArs(hasAv1: Boolean) {
            currentMode.takeIf { it >= 0 && it < bitrates.size }
                ?.let { bitrates[it].let { bitrate -> if (hasAv1) (bitrate.toDouble() * 0.5).toInt() else bitrate } }
                ?.let {
                    MtcCallDb.Mtc_CallDbSetVideoArsParm(
                        it * 1000L, frameRates[currentMode].toLong() * 1000L, 30L, 0L
                    )
                }
        }
    }
}
