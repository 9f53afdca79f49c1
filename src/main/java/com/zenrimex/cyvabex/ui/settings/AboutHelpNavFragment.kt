/*
 * Shows the about and help preference screen from XML and handles clicks on its FAQ and feedback
 * entries. Clicking the FAQ opens its URL in WebViewActivity; clicking any other preference that
 * has this listener moves to the feedback navigation destination.
 */
package com.zenrimex.cyvabex.ui.settings

import android.os.Bundle
import androidx.preference.Preference
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.webview.WebViewActivity
import res.R

class AboutHelpNavFragment : BaseToolbarFragment(), Preference.OnPreferenceClickListener {
    override fun getToolbarTitle(): String = getString(R.string.about_help_title)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings_about_help)
        findPreference<Preference>("settings_faq")?.onPreferenceClickListener = this
        findPreference<Preference>("setting_feedback")?.onPreferenceClickListener = this
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (preference.key == "settings_faq") {
            WebViewActivity.launch(requireContext(), getString(R.string.faq_title), getString(R.string.faq_url))
        } else {
            navigateTo(R.id.feedback)
        }
        // Returning true marks the click as handled.
        return true
    }

    override fun getClassName() = "AboutHelpNavFragment"

    override fun getTrackFrom() = "aboutHelper"

    companion object
}
