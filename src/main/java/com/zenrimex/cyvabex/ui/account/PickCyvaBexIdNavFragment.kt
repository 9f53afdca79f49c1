package com.zenrimex.cyvabex.ui.account

import account.Schedulers as AppSchedulers
import account.NetworkTransformers
import account.UeRequests
import account.ViewClickObservables
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException
import app.system.MtcDelegate
import app.util2.AccountNameValidator
import app.util2.KeyboardUtil
import app.util2.MessageUtils
import app.util2.ToolbarUtils
import app.util2.resolveColor
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.R
import com.cyvabex.databinding.FragmentNavCyvabexIdSignUpPickIdBinding
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding4.widget.textChanges

/**
 * Sign-up screen where the user picks a CyvaBex ID.
 *
 * The screen handles:
 *  1. Live input validation — the input (debounced 300ms) is validated locally
 *     by [AccountNameValidator]; if it passes, the screen also asks the server
 *     about the name.
 *  2. Submission — sends the new ID and, on success, persists it via
 *     [JTProfileManager], shows a toast and navigates back.
 *  3. Loading state — the continue button and input field are disabled
 *     while a request is in flight.
 */
class PickCyvaBexIdNavFragment : BaseNavFragment(R.layout.fragment_nav_cyvabex_id_sign_up_pick_id) {

    private val binding: FragmentNavCyvabexIdSignUpPickIdBinding by ViewBindingDelegate()
    /**
     * Created on first use and then reused for every keystroke and error message.
     */
    private val validatorLazy = lazy { AccountNameValidator() }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        binding.loading = true
        ToolbarUtils.attachClearButton(binding.etCyvaBexId)

        ViewClickObservables.factory.throttledClicks(binding.tvContinue)
            .doOnNext { onSubmitClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
        binding.etCyvaBexId.textChanges()
            .debounce(300L, TimeUnit.MILLISECONDS) // Wait until the user pauses typing.
            .observeOn(AppSchedulers.mainThread())
            .switchMap { buildInputPipeline(it) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty()) // End quietly instead of failing on error.
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    /** Builds the per-keystroke validation chain. The chain emits `false` on any failure
     *  (with an error message shown via [showErrorText]) or `true` on success. */
    private fun buildInputPipeline(@Suppress("UNUSED_PARAMETER") it: CharSequence): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
        // Validates the current trimmed field text rather than the emitted value, so leading and
        // trailing spaces never reach the validator or the server.
        return io.reactivex.rxjava3.core.Observable.just(getInputText())
            // 1. Clear last hint immediately.
            .doOnNext { clearInput(it) }
            // 2. Local length/character validation.
            .map { validateCyvaBexId(it) }
            // 3. Ask the server about the username.
            .flatMap { buildUsernameRequest(it) }
            // 4. Check the "state" code: 0 is reported as an error, anything else passes.
            .map { checkStateCode(it) }
            // 5. All good — show the prompt text.
            .doOnNext { showEditPrompt(it) }
            // 6. On any error (local validation OR server check): show the message.
            .doOnError { showErrorText(it) }
            .onErrorReturnItem(false)
            // 7. Update hint color: errors get the warning color, prompts get the
            //    secondary text color.
            .doOnNext { updateHintColor(it) }
            // 8. Hide the progress spinner; the button is enabled only for a valid ID.
            .doOnNext { onValidationResult(it) }
            // 9. First stage — show the spinner while the request is in flight.
            .doOnSubscribe { onCheckStarted(it) }
    }

    private fun showEditPrompt(@Suppress("UNUSED_PARAMETER") available: Boolean) {
        binding.titleText.text = getString(R.string.cyvabex_id_available)
    }

    /**
     * Displays the validation error: nothing for a blank input, otherwise the
     * error's own message, falling back to [AccountNameValidator.getErrorMessage]
     * when that message is blank.
     */
    private fun showErrorText(e: Throwable) {
        binding.titleText.text = when {
            // Checked first so an emptied field shows no error text, even though validation of the
            // empty string fails.
            getInputText().isBlank() -> "" // user cleared the field
            !e.message.isNullOrBlank() -> e.message.orEmpty()
            else -> getValidator().getErrorMessage(requireContext(), 6, getInputText())
        }
    }

    /** Error text uses the warning color; valid prompts use the default secondary text. */
    private fun updateHintColor(valid: Boolean) {
        // true means a valid name; false, emitted after any error, selects the warning color.
        val colorAttr = if (valid) android.R.attr.textColorSecondary else R.attr.Primary_TextColor_2
        binding.titleText.setTextColor(resolveColor(colorAttr))
    }

    private fun onValidationResult(available: Boolean) {
        hideLoading(available)
    }

    private fun onCheckStarted(@Suppress("UNUSED_PARAMETER") v: io.reactivex.rxjava3.disposables.Disposable?) {
        showLoading()
    }

    private fun clearInput(@Suppress("UNUSED_PARAMETER") inputId: String) {
        // Cleared before each check so an outdated result never stays visible while the new one is
        // pending.
        binding.titleText.text = null
    }

    private fun validateCyvaBexId(inputId: String): String {
        val errorCode = getValidator().validate(inputId, true)
        if (errorCode != 0) {
            val errorMessage = getValidator().getErrorMessage(requireContext(), errorCode, inputId)
            // Code -119 marks a local validation failure; throwing here skips the server query
            // entirely.
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException(-119, errorMessage))
        }
        return inputId
    }

    private fun buildUsernameRequest(inputId: String): io.reactivex.rxjava3.core.ObservableSource<Int> {
        return UeRequests.queryAccount("username", inputId)
    }

    /**
     * `state = 0` is reported as an error with the validator's message 1,
     * so the user knows to try another name. Any other state passes.
     */
    private fun checkStateCode(result: Int): Boolean {
        // Only a state of exactly 0 fails, raised as code -120 with the validator's message 1;
        // this makes the chain emit false and keeps the continue button disabled.
        if (result == 0) {
            val errorMessage = getValidator().getErrorMessage(requireContext(), 1, getInputText())
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException(-120, errorMessage))
        }
        return true
    }

    private fun showLoading() {
        binding.pbLoading.visibility = View.VISIBLE
        binding.tvContinue.isEnabled = false
    }

    private fun hideLoading(enabled: Boolean) {
        binding.pbLoading.visibility = View.GONE
        // The button follows the validation result: true enables it, any failure leaves it
        // disabled.
        binding.tvContinue.isEnabled = enabled
    }

    override fun onBackPressed(): Boolean {
        KeyboardUtil.hideKeyboard(context)
        // Back is consumed while the continue button shows its loading state, so the screen cannot
        // be left mid-submission; the keyboard is hidden either way.
        return binding.tvContinue.isLoading || super.onBackPressed()
    }

    override fun getToolbar(): Toolbar = binding.toolbar

    private fun getInputText(): String = binding.etCyvaBexId.text.toString().trim()

    private fun getValidator(): AccountNameValidator = validatorLazy.value

    // ── Submission ───────────────────────────────────────────────────────

    private fun onSubmitClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        KeyboardUtil.hideKeyboard(context)
        submitCyvaBexId()
    }

    private fun submitCyvaBexId() {
        // Captured once so the saved ID is exactly the one sent, whatever the field holds when the
        // response arrives.
        val inputId = getInputText()
        io.reactivex.rxjava3.core.Observable.just(inputId)
            .compose(NetworkTransformers.checkNetwork())
            .flatMap { buildIdRequest(it) }
            .doOnNext { onIdRequestSuccess(inputId, it) }
            .doOnNext { onRequestSuccess(it) }
            .doOnNext { onCompleteSuccess(it) }
            .doOnError { onCompleteError(it) }
            .onErrorResumeNext { resolveErrorResult(it) }
            .doOnSubscribe { hideKeyboard(it) }
            .doOnSubscribe { onRequestStarted(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    private fun onIdRequestSuccess(inputId: String, @Suppress("UNUSED_PARAMETER") a: Boolean?) {
        // Persisted before the toast and navigation, so the stored ID is set before the screen
        // closes.
        JTProfileManager.getInstance().setCyvabexId(inputId)
    }

    private fun onRequestSuccess(@Suppress("UNUSED_PARAMETER") a: Boolean?) {
        MessageUtils.showInfoMessage(R.string.set_cyvabex_id_success)
    }

    private fun onCompleteSuccess(@Suppress("UNUSED_PARAMETER") a: Boolean?) {
        popCurrentBackStack()
    }

    private fun hideKeyboard(@Suppress("UNUSED_PARAMETER") v: io.reactivex.rxjava3.disposables.Disposable?) {
        KeyboardUtil.hideKeyboard(context)
    }

    private fun onRequestStarted(@Suppress("UNUSED_PARAMETER") v: io.reactivex.rxjava3.disposables.Disposable?) {
        // The field stays disabled for the whole request; only the error path re-enables it,
        // because success navigates away.
        binding.etCyvaBexId.isEnabled = false
        binding.tvContinue.startLoading()
    }

    private fun buildIdRequest(inputId: String): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
        return UeRequests.resetUsername(inputId)
    }

    /** Re-enables the input and stops the button's loading state after a failed request. */
    private fun onCompleteError(@Suppress("UNUSED_PARAMETER") error: Throwable?) {
        binding.etCyvaBexId.isEnabled = true
        binding.tvContinue.stopLoading()
    }

    private fun resolveErrorResult(throwable: Throwable): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
        val errorCode = (throwable as ErrorCodeException).reason
        // Network state is read when the error arrives: offline shows only the no-network text,
        // otherwise the failure text plus the reason, e.g. reason 5 gives "... (code:5)".
        val message = if (MtcDelegate.isNetAvailable()) {
            getString(R.string.operation_failed) + " (code:" + errorCode + ")"
        } else {
            getString(R.string.no_network)
        }
        return ConfirmDialog.Builder(this).setMessage(message).setConfirmText(getString(R.string.ok)).build().observe()
    }

    override fun getClassName(): String = "PickCyvaBexIdNavFragment"
    override fun getTrackFrom(): String = "pickCyvaBexId"
}
