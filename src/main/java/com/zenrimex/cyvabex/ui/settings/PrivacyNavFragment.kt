/*
 * Builds the privacy settings screen from a preference resource and keeps three switches in step
 * with flags held by JTProfileManager. onCreatePreferences binds the switches and registers this
 * fragment as their listener. It then hides two switches depending on the store channel and seeds
 * all three from the profile. Later toggles reach onPreferenceChange, which writes the new value
 * back through the matching setter, while the block list entry is gated behind a parental control
 * request.
 */
package com.zenrimex.cyvabex.ui.settings

import android.os.Bundle
import androidx.preference.Preference
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.view.CustomGeneralSwitchPreference
import app.res.RemoteConfigDefaults
import app.res.StringIds
import app.res.ViewIds
import app.util2.StoreChannel
import util.onPreferenceClick

class PrivacyNavFragment :
    BaseToolbarFragment(),
    Preference.OnPreferenceChangeListener {

    private lateinit var mPreferenceReadReceipts: CustomGeneralSwitchPreference
    private lateinit var mPreferenceBlockStrangers: CustomGeneralSwitchPreference
    private lateinit var mPreferencePersonalization: CustomGeneralSwitchPreference

    override fun getToolbarTitle() = getString(StringIds.privacyTitle)

    override fun getClassName() = "PrivacyNavFragment"

    override fun getTrackFrom() = "privacy"

    @Suppress("CheckResult")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(RemoteConfigDefaults.privacyPreferences)

        // The non-null assertions throw if the resource lacks a key, so these keys must match the
        // XML; the refresh methods rely on these lateinit fields being set here first.
        mPreferenceReadReceipts = findPreference("read_receipts")!!
        mPreferenceBlockStrangers = findPreference("privacy_block_strangers")!!
        mPreferencePersonalization = findPreference("privacy_personalization")!!

        mPreferenceReadReceipts.onPreferenceChangeListener = this
        mPreferenceBlockStrangers.onPreferenceChangeListener = this
        mPreferencePersonalization.onPreferenceChangeListener = this

        val privacyBlockListPreference = findPreference<Preference>("privacy_block_list")!!
        onPreferenceClick(privacyBlockListPreference) {
            // Opening the block list requires passing parental control first
            ProHelper.getInstance()
                .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.Blocklist)
                .doOnNext {
                    // Runs once for each item the parental control stream emits, so a stream that
                    // emits nothing leaves the user on this screen.
                    navigateTo(ViewIds.blockList)
                }.subscribe()
        }

        // Hidden switches are still bound and refreshed below, so their values stay loaded
        // whichever channel is active.
        mPreferenceBlockStrangers.setVisible(StoreChannel.isNormalMode())
        mPreferencePersonalization.setVisible(StoreChannel.isCustomChannel())

        refreshReadReceipts()
        refreshBlockStrangers()
        refreshPersonalization()
    }

    /**
     * Any other key is ignored, and the casts assume each switch delivers a Boolean; returning
     * true for every key lets the framework apply the new checked state.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (preference.key) {
            "read_receipts" -> {
                setReadReceipts(newValue as Boolean)
            }
            "privacy_block_strangers" -> {
                setBlockStrangers(newValue as Boolean)
            }
            "privacy_personalization" -> {
                setPersonalization(newValue as Boolean)
            }
        }
        return true
    }

    private fun setReadReceipts(value: Boolean) {
        JTProfileManager.getInstance().setReadReceipts(value)
    }

    private fun refreshReadReceipts() {
        mPreferenceReadReceipts.isChecked = JTProfileManager.getInstance().isReadReceipts
    }

    private fun setBlockStrangers(value: Boolean) {
        JTProfileManager.getInstance().setBlockStrangers(value)
    }

    private fun refreshBlockStrangers() {
        mPreferenceBlockStrangers.isChecked = JTProfileManager.getInstance().isBlockStrangers
    }

    /**
     * The checked state is the off flag itself: checking the switch passes true to
     * setPersonalizationOff, and refreshPersonalization reads isPersonalizationOff back.
     */
    private fun setPersonalization(value: Boolean) {
        JTProfileManager.getInstance().setPersonalizationOff(value)
    }

    private fun refreshPersonalization() {
        mPreferencePersonalization.isChecked = JTProfileManager.getInstance().isPersonalizationOff
    }

    companion object
}
