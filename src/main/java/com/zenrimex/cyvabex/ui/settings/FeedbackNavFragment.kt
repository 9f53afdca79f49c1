/*
 * Takes feedback text and an email address, checks both, then builds a report and passes it to
 * LogArchiver.uploadArchive. A toolbar menu item starts the submission. The email is saved to
 * AppSettings, and any stored city and carrier, plus the device info, are added as lines wrapped
 * in # marks. After sending, the screen leaves in one of three ways, depending on whether it is
 * hosted in FeedbackNavActivity or in a nav graph that starts at settings home.
 */
package com.zenrimex.cyvabex.ui.settings

import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.getDeviceInfo
import com.cyvabex.databinding.FragmentNavFeedbackBinding
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.system.LogArchiver
import account.store.AppSettings
import res.R
import app.util2.KeyboardUtil
import app.util2.MessageUtils
import util.getMenuIcon
import util.setMenuItemClick

class FeedbackNavFragment : BaseNavFragment(R.layout.fragment_nav_feedback) {

    companion object

    private val binding: FragmentNavFeedbackBinding by ViewBindingDelegate()

    override fun inflateToolbarMenu(menu: Menu) {
        val item = menu.add(0, Menu.FIRST, 0, getString(R.string.submit))
                .setIcon(getMenuIcon(this, R.color.menu_icon))
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Tapping the always-visible submit item is the only path into submitFeedback.
        setMenuItemClick(this, item) { submitFeedback() }
        super.inflateToolbarMenu(menu)
    }

    override fun getToolbar(): MaterialToolbar? {
        return binding.toolbar
    }

    private fun submitFeedback() {
        val firstText = binding.firstEdit.text
        // Empty or whitespace-only text stops the submission here: focus moves to the field and a
        // dialog opens, with nothing saved or sent.
        if (firstText.isNullOrBlank()) {
            binding.firstEdit.requestFocus()
            ConfirmDialog.Builder(this).setMessage(getString(R.string.feedback_content_empty)).setConfirmText(getString(R.string.ok)).build().observe().subscribe()
            return
        }

        // Only the trimmed email is checked; the value saved and sent below is read untrimmed, so
        // any spaces around it are kept.
        if (!Patterns.EMAIL_ADDRESS.matcher(binding.secondEdit.text.toString().trim()).matches()) {
            binding.secondEdit.requestFocus()
            ConfirmDialog.Builder(this).setMessage(getString(R.string.feedback_email_invalid)).setConfirmText(getString(R.string.ok)).build().observe().subscribe()
            return
        }

        val content = binding.firstEdit.text.toString()
        val email = binding.secondEdit.text.toString()

        AppSettings.putString("feedback_email", email)

        var postText = "$content\n\n#$email#"

        val city = AppSettings.getStringOrDefault("feedback_city", "")
        if (!city.isBlank()) {
            postText += "\n#${city}#"
        }

        val carrier = AppSettings.getStringOrDefault("feedback_carrier", "")
        if (!carrier.isBlank()) {
            postText += "\n#${carrier}#"
        }

        val deviceInfo = getDeviceInfo()
        postText += "\n#${deviceInfo}#"

        LogArchiver.uploadArchive(postText, null, true)

        KeyboardUtil.hideKeyboard(context)

        MessageUtils.showInfoMessage(R.string.feedback_sent)
        // This finishes the activity when it hosts the screen directly. Otherwise it pops back to
        // settings_home when that is the graph's start, or else pops only this screen.
        if (activity is FeedbackNavActivity) {
            activity?.finish()
        } else if (findNavController().graph.startDestinationId == R.id.settings_home) {
            popBackStackTo(R.id.settings_home)
        } else {
            popCurrentBackStack()
        }
    }

    override fun onBackPressed(): Boolean {
        // The keyboard is hidden before the normal back handling runs.
        KeyboardUtil.hideKeyboard(context)
        return super.onBackPressed()
    }

    override fun getClassName() = "FeedbackNavFragment"

    override fun getTrackFrom() = "feedback"
}
