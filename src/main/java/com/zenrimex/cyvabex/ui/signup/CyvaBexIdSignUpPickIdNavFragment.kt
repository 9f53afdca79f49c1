/*
 * Lets the user pick an account id: each edit is checked locally by AccountNameValidator and then
 * by a "username" state-code query, and the result drives the hint text, its color, the progress
 * bar and whether Continue is enabled. The check chain is built once per view and replaces any
 * unfinished check when the text changes. Continue hides the keyboard and submits the trimmed
 * input. A state code of 1 from the view model opens a dialog naming the id the user entered.
 */
package com.zenrimex.cyvabex.ui.signup

import account.UeRequests
import account.ViewClickObservables
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import app.errors.ErrorCodeException as JTException
import com.cyvabex.databinding.FragmentNavCyvabexIdSignUpPickIdBinding
import app.dialog2.ConfirmDialog
import com.trello.rxlifecycle4.android.FragmentEvent
import app.account.CyvaBexIdFragment
import io.reactivex.rxjava3.core.Observable
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.res.ViewIds
import state.SignUpState
import app.system.MtcDelegate
import app.util2.AccountNameValidator
import app.util2.KeyboardUtil
import util.know
import util.resolveAttrResource
import util.setAppendBrands
import app.binding2.ViewBindingDelegate
import io.reactivex.rxjava3.exceptions.Exceptions
import com.jakewharton.rxbinding4.widget.textChanges

class CyvaBexIdSignUpPickIdNavFragment : CyvaBexIdFragment(ResourceIds2.pickIdFragmentLayout) {
    override fun getTrackFrom(): String = "signUpPickId"

    val binding: FragmentNavCyvabexIdSignUpPickIdBinding by ViewBindingDelegate()

    val pickIdViewModel: AccountNameValidator by lazy { AccountNameValidator() }

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun isNewUser(): Boolean = false

    fun getCyvaBexIdInput(): String {
        return binding.etCyvaBexId.text.toString().trim()
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        binding.etCyvaBexId.setAppendBrands()

        // Runs once per view. switchMap drops an unfinished check when the text changes. An error
        // from a check ends only that check, so later text changes are still checked.
        Observable.just(this)
            .doOnNext { clearSavedUsername() }
            .flatMap { buildInputChangeChain(it) }
            .switchMap { buildIdCheckChain(it) }
            .onErrorResumeWith(Observable.empty())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        ViewClickObservables.throttledClicks(binding.tvContinue)
            .doOnNext { onContinueClick() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignUpState.setEnabled(false)
        // The code is reset to 0 before the dialog is built, so a given value of 1 opens the
        // dialog only once.
        getViewModel().getStateCode().observe(this) { code ->
            if (code != null && code == 1) {
                getViewModel().setStateCode(0)
                ConfirmDialog.Builder(this)
                    .setMessage(getString(StringIds.IdTakenTitle, getCyvaBexIdInput()))
                    .setConfirmText(getString(StringIds.SelectOtherId))
                    .setTopIconRes(resolveAttrResource(ResourceIdsPrimary.dialogTopIcon))
                    .setCancelable(false)
                    .build().observe().subscribe()
            }
        }
    }

    override fun getNextDestinationId(): Int = ViewIds.pickIdNextDestination

    /**
     * The progress bar is always hidden here, so `enabled` only controls whether Continue can be
     * tapped.
     */
    fun setLoadingState(enabled: Boolean) {
        binding.pbLoading.isVisible = false
        binding.tvContinue.isEnabled = enabled
    }

    fun showLoading() {
        binding.pbLoading.isVisible = true
        binding.tvContinue.isEnabled = false
    }

    override fun getClassName(): String = "CyvaBexIdSignUpPickIdNavFragment"

    private fun buildInputChangeChain(it: CyvaBexIdSignUpPickIdNavFragment): Observable<CharSequence> {
        // The fragment argument is not used. rxbinding's textChanges emits the current text on
        // subscribe, so the present input is checked as soon as the view is ready.
        return binding.etCyvaBexId.textChanges()
    }

    private fun onContinueClick() {
        KeyboardUtil.hideKeyboard(context)
        submitCyvaBexId(getCyvaBexIdInput())
    }

    /**
     * The id is read again, trimmed, from the field instead of the emitted text. The leading false
     * gives error color and a disabled Continue until a check passes, and a passing check emits
     * true. A failure is swallowed after its message is shown, so Continue stays disabled.
     * Example: a valid id with a nonzero state code ends with secondary color and Continue
     * enabled.
     */
    private fun buildIdCheckChain(it: CharSequence): Observable<Boolean> {
        return Observable.just(getCyvaBexIdInput())
            .doOnNext { clearIdInput() }
            .map { validateCyvaBexId(it) }
            .flatMap { buildUsernameParams(it) }
            .map { checkStateCode(it) }
            .doOnNext { showDefaultHint(it) }
            .doOnError { showErrorMessage(it) }
            .onErrorResumeWith(Observable.empty())
            .startWithItem(false)
            .doOnNext { updateErrorTextColor(it) }
            .doOnNext { updateLoadingState(it) }
            .doOnSubscribe { showLoadingState(it) }
    }

    /**
     * A nonzero validator result becomes an exception with reason -119. The check chain reports it
     * through showErrorMessage and then ends that check.
     */
    private fun validateCyvaBexId(it: String): String {
        val error = pickIdViewModel.validate(it, true)
        if (error != 0) {
            throw Exceptions.propagate(JTException(-119, pickIdViewModel.getErrorMessage(requireContext(), error, it)))
        }
        return it
    }

    private fun buildUsernameParams(it: String) = UeRequests.queryStateCode("username", it)

    private fun clearIdInput() {
        binding.titleText.text = null
    }

    private fun showErrorMessage(it: Throwable) {
        val cyvaBexIdInput = getCyvaBexIdInput()
        // Empty input shows no text. A blank message falls back to the validator's message for
        // error 6. Otherwise the error is read as a JTException, and reason -103 shows the
        // phone-binding string in place of its message.
        binding.titleText.text = when {
            cyvaBexIdInput.isEmpty() -> {
                ""
            }

            it.message.isNullOrBlank() -> {
                pickIdViewModel.getErrorMessage(requireContext(), 6, cyvaBexIdInput)
            }

            else -> {
                val exception = it as JTException
                if (exception.reason == -103) {
                    getString(StringIds.AccountBindedPhone)
                } else {
                    exception.message
                }
            }
        }
    }

    /**
     * A state code of 0 fails the check with reason -120 and the validator's message for error 1.
     * Any other code passes as true.
     */
    private fun checkStateCode(it: Int): Boolean {
        if (it == 0) {
            throw Exceptions.propagate(
                JTException(
                    -120,
                    pickIdViewModel.getErrorMessage(requireContext(), 1, getCyvaBexIdInput())
                )
            )
        }
        return true
    }

    private fun updateErrorTextColor(it: Boolean) {
        binding.titleText.setTextColor(
            if (it) know(android.R.attr.textColorSecondary)
            else know(ResourceIdsPrimary.errorTextColor)
        )
    }

    private fun showLoadingState(it: Any) {
        showLoading()
    }

    private fun updateLoadingState(it: Boolean) {
        setLoadingState(it)
    }

    private fun showDefaultHint(it: Boolean?) {
        binding.titleText.text = getString(StringIds.ConfirmUserId11)
    }

    /**
     * This runs once per view, before text changes are watched, and stores an empty username.
     */
    private fun clearSavedUsername() {
        MtcDelegate.openWithUser(requireContext(), "username", "")
        MtcDelegate.setupDeviceInfo(requireContext())
    }
}
