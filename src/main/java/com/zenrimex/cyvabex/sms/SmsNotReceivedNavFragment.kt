/*
 * Lets a user report that a verification code never arrived. The screen fills the carrier, city
 * and email fields from saved settings. A tap on the send view checks the email, saves all three
 * fields back, and uploads a tagged message with the current send count and device info, then
 * leaves the screen. An invalid email instead opens a dialog that, once confirmed, moves focus
 * back to the email field.
 */
package com.zenrimex.cyvabex.sms

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.getDeviceInfo as deviceInfo
import com.cyvabex.databinding.FragmentNavSmsNotReceivedBinding
import app.dialog2.ConfirmDialog
import app.lifecycle.LifecycleEvent
import app.system.LogArchiver
import account.store.AppSettings
import app.res.ResourceIds2
import app.res.StringIds
import account.ViewClickObservables
import app.sms.SmsVerifier
import analytics.DownloadTaskHelper
import app.util2.KeyboardUtil
import app.util2.MessageUtils
import app.binding2.ViewBindingDelegate

class SmsNotReceivedNavFragment : BaseNavFragment(ResourceIds2.fragmentNavSmsNotReceived) {

    private val binding: FragmentNavSmsNotReceivedBinding by ViewBindingDelegate()
    private lateinit var type: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is required: a missing bundle or a missing "arg_type" key throws here,
        // before any tracking call uses the type.
        type = requireArguments().getString("arg_type")!!
        DownloadTaskHelper.trackShow(type)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // Fields are editable only when the base class reports this is not an auth page.
        binding.setEditable(BaseLayoutFragment.isNotAuthPage(this))
        binding.firstEditText.setText(AppSettings.getString("feedback_carrier"))
        binding.secondEditText.setText(AppSettings.getString("feedback_city"))
        binding.thirdEditText.setText(AppSettings.getString("feedback_email"))
        // The subscription is disposed when the view is destroyed, so a recreated view subscribes
        // afresh.
        ViewClickObservables.clicks(binding.tvSend).doOnNext {
            KeyboardUtil.hideKeyboard(context)
            sendFeedback()
        }.compose(
            bindUntilEvent(LifecycleEvent.DESTROY_VIEW)
        ).subscribe()
    }

    private fun sendFeedback() {
        DownloadTaskHelper.trackSend(type)
        val pattern = Patterns.EMAIL_ADDRESS
        // An empty field also fails this match, so nothing is saved or uploaded until a valid
        // address is entered.
        if (!pattern.matcher(binding.thirdEditText.text).matches()) {
            showConfirmDialog()
            return
        }

        val email = binding.thirdEditText.text.toString()
        val city = binding.secondEditText.text.toString()
        val carrier = binding.firstEditText.text.toString()
        AppSettings.putString("feedback_email", email)
        AppSettings.putString("feedback_city", city)
        AppSettings.putString("feedback_carrier", carrier)
        var message = "#Didn't receive code(" + SmsVerifier.currentSendCount() + ")#"
        if (!TextUtils.isEmpty(email)) {
            message += "\n\n#$email#"
        }
        if (!TextUtils.isEmpty(city)) {
            message += "\n#$city#"
        }
        if (!TextUtils.isEmpty(carrier)) {
            message += "\n#$carrier#"
        }
        message += "\n#" + deviceInfo() + "#"

        LogArchiver.uploadArchive(message, null, true)
        MessageUtils.showInfoMessage(StringIds.feedbackSent)
        popCurrentBackStack()
    }

    private fun showConfirmDialog() {
        ConfirmDialog.Builder(this).setMessage(getString(StringIds.invalidEmail)).setConfirmText(getString(StringIds.ok)).build().observe()
            .filter { it }
            .doOnNext {
                // This runs only when the dialog emits true, since false values are filtered out
                // above.
                binding.thirdEditText.requestFocus()
            }
            .subscribe()
    }

    override fun getClassName(): String = "SmsNotReceivedNavFragment"
    override fun getToolbar(): Toolbar = binding.toolbar
    override fun getTrackFrom() = "feedback"
}
