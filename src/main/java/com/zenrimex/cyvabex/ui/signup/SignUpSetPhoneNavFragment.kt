/*
 * Drives the phone-number step of sign-up. When a number is ready, it queries the account service
 * and retries some error codes. A non-zero result asks the user to confirm an SMS code, while 0
 * shows a dialog. Confirming installs a SmsVerifyListener on VerifySmsCodeNavFragment and
 * navigates there. That fragment calls back into verifyPhoneCode, which sends the code, stores the
 * account type and id in the activity-scoped SignupViewModel, and navigates on. Each Rx chain is
 * bound to DESTROY_VIEW of the fragment whose bindUntilEvent it composes.
 */
package com.zenrimex.cyvabex.ui.signup

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.account.PhoneNumberFragment
import app.account.SignupViewModel
import analytics.DownloadTaskHelper
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException
import com.trello.rxlifecycle4.android.FragmentEvent
import app.res.StringIds
import app.res.ViewIds
import app.sms.SmsVerifier
import app.system.MtcDelegate
import account.NetworkTransformers
import account.UeRequests
import com.zenrimex.cyvabex.sms.VerifySmsCodeNavFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

class SignUpSetPhoneNavFragment : PhoneNumberFragment() {

    /**
     * Scoped to the activity, so the account type and id written in verifyPhoneCode stay in the
     * ViewModel after navigating away from this fragment.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(SignupViewModel::class.java) }

    /**
     * Holds the last number passed to MtcDelegate.openWithUser, so submitting the same number
     * again skips reopening and device setup.
     */
    private var lastPhone = ""

    override fun getClassName(): String {
        return "SignUpSetPhoneNavFragment"
    }

    override fun getTrackFrom(): String {
        return "signUpSetPhone"
    }

    override val titleText: String get() {
        return getString(StringIds.signUpPhoneTitle)
    }

    override val buttonText: String get() {
        return getString(StringIds.signUpPhoneButton)
    }

    override fun submitPhoneNumber() {
        DownloadTaskHelper.trackSubmit("phone")
        super.submitPhoneNumber()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DownloadTaskHelper.trackEnter("phone")
        // A fail reason of 1 shows the same dialog as a 0 query result. The reason is then reset
        // to 0 so a redelivered value does not show the dialog again.
        viewModel.signupFailReasonLiveData.observe(this) {
            if (it == 1) {
                showConfirmDialog()
                viewModel.setSignupFailReason(0)
            }
        }
    }

    override fun onPhoneNumberReady() {
        if (lastPhone != formattedPhoneNumber) {
            MtcDelegate.openWithUser(context, "phone", formattedPhoneNumber)
            MtcDelegate.setupDeviceInfo(context)
            lastPhone = formattedPhoneNumber
        }
        // Errors go through the retry function first. Remaining errors are reported by
        // onPhoneRequestError and swallowed with an empty stream, so the subscription completes.
        // Loading shows on subscribe and hides in doFinally on success, error or disposal.
        UeRequests.queryAccount("phone", formattedPhoneNumber)
            .retryWhen(PhoneRetryFunc())
            .doOnNext { resultCode ->
                onPhoneCheckResult(resultCode)
            }.doOnError {
                onPhoneRequestError(it)
            }.onErrorResumeWith(Observable.empty())
            .doOnSubscribe {
                showLoading()
            }.doFinally {
                hideLoading()
            }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    private fun onPhoneCheckResult(resultCode: Int?) {
        // A null or any non-zero result leads to the SMS confirmation; only 0 shows the confirm
        // dialog.
        if (resultCode != 0) {
            DownloadTaskHelper.trackSmsConfirmShown("phone")
            showSmsConfirm(
                displayPhone,
                onConfirm = { startSmsVerify() },
                onCancel = { DownloadTaskHelper.trackSmsConfirmResult(false, "phone") }
            ).subscribe()
        } else {
            showConfirmDialog()
        }
    }

    private fun startSmsVerify() {
        DownloadTaskHelper.trackSmsConfirmResult(true, "phone")
        // The handler is set before navigating because the verify fragment reaches verifyPhoneCode
        // through it.
        VerifySmsCodeNavFragment.setHandler(SmsVerifyListener(this))
        navigate(
            ViewIds.verifySmsCodeDestination, bundleOf(
                "arg_phone_number" to formattedPhoneNumber,
                "arg_display_phone" to displayPhone,
                "arg_usage" to SmsVerifier.signupScene,
                "arg_type" to "phone",
                "arg_from" to "signup"
            )
        )
    }

    private fun verifyPhoneCode(
        verifyFragment: VerifySmsCodeNavFragment,
        smsCode: String,
        smsCodeTypeList: MutableList<Int>,
        onVerifyStart: () -> Unit,
        onVerifySuccess: () -> Unit,
        onVerifyFail: (Throwable) -> Unit
    ) {
        // onVerifySuccess runs before the connection transformer and navigation. Both doOnError
        // callbacks run before onErrorResumeWith swallows the error, so onVerifyFail and
        // onVerifyError each receive a send failure.
        SmsVerifier.sendWithChannelList(
            verifyFragment.activity,
            formattedPhoneNumber,
            smsCode,
            smsCodeTypeList
        ).doOnNext {
            onVerifySuccess()
        }.doOnError {
            onVerifyFail.invoke(it)
        }.doOnError {
            onVerifyError(verifyFragment, it)
        }.compose(NetworkTransformers.connectionTransformer())
            .doOnNext { _ ->
                viewModel.setAccountType("phone")
                // The account type and id are written only after a successful send, just before
                // the verify fragment navigates to the verified destination.
                viewModel.setAccountId(formattedPhoneNumber)
                verifyFragment.navigate(
                    ViewIds.signUpVerifiedDestination,
                    bundleOf(
                        "arg_from" to "signup",
                        "arg_back_destination_id" to ViewIds.signUpBackDestination
                    )
                )
            }.onErrorResumeWith(Observable.empty())
            .doOnSubscribe {
                onVerifyStart()
            }.compose(verifyFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    private fun onVerifyError(verifyFragment: VerifySmsCodeNavFragment, it: Throwable) {
        // Network loss is checked first. Otherwise the error is cast to ErrorCodeException, and
        // reason 3 picks the rejected-code message.
        if (!MtcDelegate.isNetAvailable()) {
            showError(getString(StringIds.networkUnavailable), verifyFragment)
            return
        }
        if ((it as ErrorCodeException).reason == 3) {
            showError(getString(StringIds.verifyCodeRejected), verifyFragment)
        } else {
            showError(getString(StringIds.verifyFailed), verifyFragment)
        }
    }

    /**
     * Retries the account query up to five times for error codes 6 and 57611 while the network is available.
     */
    class PhoneRetryFunc : Function<Observable<Throwable>, ObservableSource<*>> {

        /**
         * The counter belongs to the instance, and a new PhoneRetryFunc is built per query. For
         * example, with code 6 repeated, counts 0 to 4 retry and the sixth error passes through,
         * giving six requests.
         */
        private var retryCount = 0

        override fun apply(throwableObservable: Observable<Throwable>): ObservableSource<*> {
            // Emitting true resubscribes the query immediately; emitting the error ends retries
            // and forwards it downstream.
            return throwableObservable.flatMap { throwable ->
                val code = (throwable as ErrorCodeException).reason
                if (retryCount++ < 5 && (code == 6 || code == 57611) && MtcDelegate.isNetAvailable()) {
                    Observable.just(true)
                } else {
                    Observable.error<Boolean>(throwable)
                }
            }
        }
    }

    private fun onPhoneRequestError(it: Throwable) {
        if (MtcDelegate.isNetAvailable()) {
            // With the network available, the message appends the reason code, e.g. " (code:6)"
            // after retries for code 6 run out.
            showError(getString(StringIds.requestFailed) + " (code:${(it as ErrorCodeException).reason})")
        } else {
            showError(getString(StringIds.networkUnavailable))
        }
    }

    private fun showConfirmDialog() {
        // The message puts displayPhone before the dialog text, and subscribing is what shows the
        // dialog.
        ConfirmDialog.Builder(this@SignUpSetPhoneNavFragment)
            .title(getString(StringIds.phoneDialogTitle)).message("$displayPhone ${getString(StringIds.phoneDialogMessage)}")
            .positiveButton(getString(StringIds.phoneDialogButton))
            .build().show().subscribe()
    }

    class SmsVerifyListener(private val signUpFragment: SignUpSetPhoneNavFragment) :
        VerifySmsCodeNavFragment.Companion.Handler2() {

        /**
         * Returning true consumes the back press and shows the verify fragment's confirm dialog
         * instead.
         */
        override fun interceptBack(fragment: VerifySmsCodeNavFragment): Boolean {
            fragment.buildConfirmDialog().subscribe()
            return true
        }

        override fun verify(
            fragment: VerifySmsCodeNavFragment,
            smsCode: String,
            smsCodeTypeList: MutableList<Int>,
            onVerifyStart: () -> Unit,
            onVerifySuccess: () -> Unit,
            onVerifyFail: (Throwable) -> Unit
        ) {
            // Delegates to the owning fragment, so the send uses its formattedPhoneNumber and
            // ViewModel.
            signUpFragment.verifyPhoneCode(
                fragment,
                smsCode,
                smsCodeTypeList,
                onVerifyStart,
                onVerifySuccess,
                onVerifyFail
            )
        }
    }
}
