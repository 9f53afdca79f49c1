/*
 * Requests a verification code for the phone number passed in the arguments, runs a resend
 * countdown and passes the typed code to a statically registered Handler2 for checking. Sending
 * goes through SmsVerifier. Each code type it emits moves to the end of the shared recent list,
 * and the doFinally step starts the countdown that keeps the resend view disabled. countdown and
 * codeSent outlive the view, so when the view is rebuilt the time spent away, measured from
 * pausedAt, is subtracted instead of sending again. A code posted on the EventBus for the same
 * number is filled in and submitted through a simulated click on the verify view. setHandler must
 * be called before the view is ready, or the fragment pops itself.
 */
package com.zenrimex.cyvabex.sms

import account.EventBus
import account.NetworkTransformers
import account.Schedulers
import account.ViewClickObservables
import analytics.VerifyEvents
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.zenrimex.cyvabex.base.BaseLayoutFragment
import com.zenrimex.cyvabex.base.BaseNavFragment
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentNavVerifySmsCodeBinding
import app.contact.PhoneNumbers
import app.dialog2.ConfirmDialog
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import app.sms.AutoSmsCodeVerifiedEvent
import app.sms.SmsVerifier
import app.util2.ActivityUtil
import app.util2.KeyboardUtil
import app.binding2.ViewBindingDelegate

class VerifySmsCodeNavFragment : BaseNavFragment(R.layout.fragment_nav_verify_sms_code) {

    private val binding: FragmentNavVerifySmsCodeBinding by ViewBindingDelegate()
    override fun getToolbar(): Toolbar = binding.toolbar
    override fun getClassName(): String = "VerifySmsCodeNavFragment"
    override fun getTrackFrom(): String = "verifyCode"

    /**
     * Seconds left before resend is re-enabled. Every timer tick rewrites it, and the send paths
     * reset it to 60 or 0.
     */
    private var countdown: Int = 60
    /**
     * Set only when the first send subscribes. Once true, rebuilding the view resumes the
     * countdown instead of sending another code.
     */
    private var codeSent: Boolean = false
    /**
     * Holds elapsedRealtime from the last onDestroyView, or 0 after a resend. A value of 0 means
     * no time is subtracted on resume.
     */
    private var pausedAt: Long = 0

    private val phoneNumber: String by lazy { readPhoneNumber() }
    private val displayPhone: String by lazy { readDisplayPhone() }
    /**
     * These arguments are required. A missing key makes !! throw on first access, and onCreate
     * reads type and from immediately.
     */
    private val usage: String by lazy { requireArguments().getString("arg_usage")!! }
    private val type: String by lazy { requireArguments().getString("arg_type")!! }
    private val from: String by lazy { requireArguments().getString("arg_from")!! }

    override fun inflateToolbarMenu(menu: Menu) {
        // The item is added only when arg_show_skip is true, and tapping it delegates to
        // handler.onSkipped.
        if (requireArguments().getBoolean("arg_show_skip")) {
            menu.add(0, Menu.FIRST, 0, R.string.sure_pw).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                ActivityUtil.bindMenuItemClick(this@VerifySmsCodeNavFragment, this) { skipVerification() }
            }
        }
        super.inflateToolbarMenu(menu)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // handler lives in the companion object, so it is null until setHandler runs. In that case
        // the screen leaves instead of reaching the later handler!! calls.
        if (handler == null) {
            findNavController().popBackStack()
            return
        }
        binding.layout = BaseLayoutFragment.isNotAuthPage(this)
        if (!codeSent) {
            requestSmsCode()
        } else {
            // If countdown was 45 when the view was destroyed, rebuilding 20 s later gives 25.
            // Rebuilding 50 s later gives 0, so the timer completes at once and the resend view is
            // reset.
            val elapsed = if (pausedAt > 0) ((SystemClock.elapsedRealtime() - pausedAt) / 1000).toInt() else 0
            countdown = (countdown - elapsed).coerceAtLeast(0)
            startCountdown()
        }
        binding.hintText.text = displayPhone
        // tvResend sends a fresh code through requestVoiceCode, and it stays disabled while the
        // countdown is shown.
        ViewClickObservables.factory.throttledClicks(binding.tvResend)
            .doOnNext { onNotReceivedClick() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // Hides the keyboard before verifying. The auto-fill path below also reaches this chain
        // through performClick.
        ViewClickObservables.factory.throttledClicks(binding.tvVerify)
            .doOnNext { onHelpClick() }
            .doOnNext { onVerifyClick() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // tvNotReceive leaves this screen for the number-change destination chosen in
        // navigateToChangePhone.
        ViewClickObservables.factory.throttledClicks(binding.tvNotReceive)
            .doOnNext { onResendClick() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // Events are ignored while a verification is loading or when they carry a different phone
        // number. A matching event fills the field, puts the cursor at the end and clicks verify.
        EventBus.observeEvent(AutoSmsCodeVerifiedEvent::class.java)
            .filter { !binding.tvVerify.isLoading }
            .filter { matchesPhone(it) }
            .doOnNext { moveToRecent(it) }
            .doOnNext { showCodeText(it) }
            .doOnNext { moveCursorToEnd() }
            .doOnNext { clickVerify() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        KeyboardUtil.hideEditTextKeyboard(binding.inputField)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VerifyEvents.logOpen(type, from)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewReady reads this back to subtract the time spent without a view from countdown.
        pausedAt = SystemClock.elapsedRealtime()
    }

    override fun onBackPressed(): Boolean {
        // While verification is loading, back is consumed and the screen stays. Otherwise the
        // handler gets the first chance to intercept.
        if (!binding.tvVerify.isLoading) {
            if (handler!!.interceptBack(this@VerifySmsCodeNavFragment)) return true
            return super.onBackPressed()
        }
        return true
    }

    private fun startCountdown() {
        // Starts from the current countdown, and with 0 the timer is empty so only doOnComplete
        // runs. updateCountdown runs before the filter, so the final 0 is stored too, and only
        // positive values reach the label.
        Observable.just(countdown)
            .flatMap(::createTimerObservable)
            .map(::toSeconds)
            .doOnNext(::updateCountdown)
            .filter(::isPositive)
            .observeOn(Schedulers.factory.mainThread())
            .doOnNext(::showResendCountdown)
            .doOnComplete(::resetResendButton)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun requestSmsCode() {
        // The error is handled and then swallowed, so doFinally still starts the countdown. After
        // a failure countdown is 0, so the resend view is reset at once.
        SmsVerifier.sendVerificationCode(requireActivity(), phoneNumber, usage)
            .doOnNext(::moveToRecentInteger)
            .doOnError(::handleSendFailure)
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { markCodeSent() }
            .doFinally { onSendFinished() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun requestVoiceCode() {
        // Uses the same send call as requestSmsCode, but restarts the wait at 60 s and clears
        // pausedAt. codeSent is left unchanged.
        SmsVerifier.sendVerificationCode(requireActivity(), phoneNumber, usage)
            .doOnNext(::moveToRecentValue)
            .doOnError(::handleVoiceSendFailure)
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { restartCountdown() }
            .doFinally { restartAfterVoice() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun verifyCode() {
        // Passes the shared recent list to the handler. Only the failure callback stops the verify
        // loading state; the success callback only logs.
        handler!!.verify(
            this@VerifySmsCodeNavFragment,
            binding.inputField.text.toString(),
            recent,
            { startVerifyAfterSkip() },
            { logVerifySuccess() },
            { logVerifyError(it) }
        )
    }

    /**
     * Only true results pass the filter, and each one pops the current back stack entry.
     */
    fun buildConfirmDialog(): Observable<Boolean> = ConfirmDialog.Builder(this)
        .setMessage(getString(R.string.v_confirm_change_phone_msg))
        .setConfirmText(getString(R.string.v_confirm_change))
        .setCancelText(getString(R.string.kenanhaizaikandikan))
        .build()
        .observe()
        .filter(::isChangePhoneNumber)
        .doOnNext { navigateBack(it) }

    private fun showErrorDialog(title: String, message: String) {
        ConfirmDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setConfirmText(getString(R.string.zhihui))
            .build()
            .observe()
            .subscribe()
    }

    private fun readPhoneNumber(): String = requireArguments().getString("arg_phone_number")!!
    /**
     * Falls back to formatting phoneNumber when no display form was passed.
     */
    private fun readDisplayPhone(): String = requireArguments().getString("arg_display_phone")
        ?: PhoneNumbers.formatForDisplay(context, phoneNumber)

    private fun isChangePhoneNumber(changePhoneNumber: Boolean): Boolean = changePhoneNumber

    private fun matchesPhone(event: AutoSmsCodeVerifiedEvent): Boolean = event.phoneNumber == phoneNumber

    private fun moveToRecent(event: AutoSmsCodeVerifiedEvent) {
        // Removing and then adding keeps each type once, with the newest last. For example, recent
        // [1, 2] with type 1 becomes [2, 1], and then type 3 gives [2, 1, 3].
        recent.remove(event.type)
        recent.add(event.type)
    }

    private fun showCodeText(event: AutoSmsCodeVerifiedEvent) {
        binding.inputField.setText(event.code)
    }

    private fun moveCursorToEnd() {
        binding.inputField.setSelection(binding.inputField.length())
    }

    private fun clickVerify() {
        binding.tvVerify.performClick()
    }

    private fun onVerifyClick() = verifyCode()

    private fun onResendClick() = navigateToChangePhone()

    private fun onNotReceivedClick() = requestVoiceCode()

    private fun onHelpClick() = KeyboardUtil.hideKeyboard(context)

    private fun isPositive(seconds: Long): Boolean = seconds > 0

    /**
     * Runs on the thread the timer emits on, before observeOn switches to the main thread.
     */
    private fun updateCountdown(seconds: Long) { countdown = seconds.toInt() }
    private fun showResendCountdown(seconds: Long) {
        val string = getString(R.string.juzheli)
        binding.tvResend.text = "$seconds $string"
        binding.tvResend.isEnabled = false
    }

    private fun resetResendButton() {
        binding.tvResend.setText(R.string.qingchongxinfasong)
        // Stays disabled if a verification is loading at the moment the countdown ends.
        binding.tvResend.isEnabled = !binding.tvVerify.isLoading
    }

    private fun markCodeSent() { codeSent = true; startResendLoading() }
    private fun onSendFinished() { stopResendLoading(); startCountdown() }
    private fun moveToRecentInteger(integer: Int) {
        recent.remove(integer)
        recent.add(integer)
    }

    private fun moveToRecentValue(integer: Int) {
        recent.remove(integer)
        recent.add(integer)
    }

    /**
     * Setting countdown to 0 makes the startCountdown in doFinally complete at once and reset the
     * resend view.
     */
    private fun handleSendFailure(e: Throwable) { handleError(e as JTException); countdown = 0 }
    private fun handleVoiceSendFailure(e: Throwable) { handleError(e as JTException); countdown = 0 }
    private fun restartCountdown() { countdown = 60; pausedAt = 0; startResendLoading() }
    private fun restartAfterVoice() { stopResendLoading(); startCountdown() }
    private fun startVerifyAfterSkip() = startVerifyLoading()
    private fun logVerifySuccess() = VerifyEvents.logResult(type, from, "ok")
    private fun logVerifyError(it: Throwable) {
        // Reason 2 is logged as "incorrect", and every other reason as "fail".
        val reason = when ((it as JTException).reason) {
            2 -> "incorrect"
            else -> "fail"
        }
        VerifyEvents.logResult(type, from, reason)
        stopVerifyLoading()
    }
    private fun skipVerification() = handler!!.onSkipped(this@VerifySmsCodeNavFragment)
    private fun navigateBack(changed: Boolean) = popCurrentBackStack()

    private fun navigateToChangePhone() {
        val context = context
        // The destination depends on the type of the host activity. Only arg_type is carried over
        // to it.
        val destination = when (context) {
            is JTSignUpSupportActivity -> R.id.sign_up_dest
            is JTLoginSupportActivity -> R.id.login_dest
            else -> R.id.other_dest
        }
        VerifyEvents.logChangeNumber(type, from)
        navigate(destination, bundleOf(
            "arg_type" to type
        ))
    }

    private fun startResendLoading() {
        // The send and verify loaders write the same binding.loading flag, so stopping either one
        // clears it.
        binding.loading = 1
        binding.tvResend.startLoading()
    }

    private fun stopResendLoading() {
        binding.loading = 0
        binding.tvResend.stopLoading()
    }

    private fun startVerifyLoading() {
        binding.loading = 1
        binding.tvVerify.startLoading()
    }

    private fun stopVerifyLoading() {
        binding.loading = 0
        binding.tvVerify.stopLoading()
    }

    private fun handleError(e: JTException) {
        // Reason 4026 and the group 4, 3002 and 3003 each get their own title and message, and any
        // other reason gets the remaining dialog. The message for the group is formatted with the
        // quantity 1.
        when (e.reason) {
            4026 -> {
                showErrorDialog(
                    getString(R.string.wufaduoci),
                    getString(R.string.ninshibiedeshouji)
                )
            }
            4, 3002, 3003 -> {
                showErrorDialog(
                    getString(R.string.yanzhengshibai),
                    getString(R.string.jiedongshijian, resources.getQuantityString(R.plurals.shijian, 1, "1"))
                )
            }
            else -> {
                showErrorDialog(
                    getString(R.string.wufaduoci),
                    getString(R.string.wangluoyichang)
                )
            }
        }
    }

    companion object {
        /**
         * Static, so one handler is shared by every instance and survives between fragments.
         */
        private var handler: Handler2? = null

        // Shared across instances: most recently used code types, newest last
        private val recent = mutableListOf<Int>()

        fun setHandler(h: Handler2) {
            handler = h
        }

        /**
         * Subclasses supply the checking in verify. By default interceptBack lets back through and
         * onSkipped does nothing.
         */
        abstract class Handler2 {
            open fun interceptBack(fragment: VerifySmsCodeNavFragment): Boolean {
                return false
            }

            open fun onSkipped(fragment: VerifySmsCodeNavFragment) {
            }

            abstract fun verify(fragment: VerifySmsCodeNavFragment, smsCode: String, smsCodeTypeList: MutableList<Int>, onVerifyStart: Function0<Unit>, onVerifySuccess: Function0<Unit>, onVerifyFail: Function1<Throwable, Unit>)
        }
    }

    private fun toSeconds(ms: Long): Long = ms / 1000

    /**
     * For example, 60 becomes a 60000 ms countdown with a 1000 ms step, and toSeconds divides its
     * values by 1000.
     */
    private fun createTimerObservable(seconds: Int): ObservableSource<Long> {
        if (seconds == 0) {
            return Observable.empty()
        }
        return NetworkTransformers.countdown(1000, seconds * 1000L)
    }

}
