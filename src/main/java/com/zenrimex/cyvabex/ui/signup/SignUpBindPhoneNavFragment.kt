/*
 * Handles the phone-number step of sign-up and, once the user confirms the number, drives the SMS
 * check and the phone binding. Confirming registers a handler on VerifySmsCodeNavFragment and
 * opens the SMS code screen; that screen calls back into bindPhoneWithSms. The chain then verifies
 * the code, queries the account for this phone, and may ask the user through a dialog before
 * binding. After binding, it stores the phone and its country code and opens the sign-up support
 * activity. Declining the dialog pops the back stack. Failures show a fail dialog on the SMS
 * screen, chosen by network state and error reason.
 */
package com.zenrimex.cyvabex.ui.signup

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.sms.VerifySmsCodeNavFragment
import com.zenrimex.cyvabex.ui.account.VerifyPhoneNavFragment
import com.cyvabex.cloud.lemon.MtcProfDb
import com.cyvabex.cloud.lemon.MtcUeDb
import account.UeRequests
import com.trello.rxlifecycle4.android.FragmentEvent
import app.dialog2.ConfirmDialog
import app.sms.SmsVerifier
import app.res.R
import app.account.PhoneNumberFragment
import io.reactivex.rxjava3.core.Observable
import app.system.MtcDelegate
import io.reactivex.rxjava3.disposables.Disposable
import app.analytics.events.EventTracker

class SignUpBindPhoneNavFragment : PhoneNumberFragment() {
    override fun getClassName(): String {
        return "SignUpBindPhoneNavFragment"
    }

    override fun getTrackFrom(): String {
        return "bindPhone"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.trackPageShow("phone")
    }


    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        VerifyPhoneNavFragment.addTipLines(binding.llTipSetPhone)
    }

    override val titleText: String get() {
        return getString(R.string.signup_bind_phone_title)
    }

    override val buttonText: String get() {
        return ""
    }

    override fun submitPhoneNumber() {
        EventTracker.trackSubmit("phone")
        super.submitPhoneNumber()
    }

    override fun onPhoneNumberReady() {
        EventTracker.trackPhoneNumberReady("phone")

        // Both callbacks only run after the confirm dialog is answered. Cancelling just records
        // the event and leaves the user on this screen.
        rxShowConfirmVerifyDialog(displayPhone, onConfirmed = {
            showVerifySms(this)
        }, onCanceled = {
            onBindPhoneCancel()
        })
            .subscribe()
    }


    private fun showVerifySms(fragment: SignUpBindPhoneNavFragment) {
        EventTracker.trackVerifyConfirm(true, "phone")

        // The handler is registered before navigating. Its verify callback forwards to this
        // fragment, so the bind uses this fragment's formattedPhoneNumber even though the code is
        // typed on the SMS screen.
        VerifySmsCodeNavFragment.setHandler(object : VerifySmsCodeNavFragment.Companion.Handler2() {
            override fun interceptBack(smsCodeFragment: VerifySmsCodeNavFragment): Boolean {
                smsCodeFragment.buildConfirmDialog().subscribe()
                return true
            }

            override fun verify(
                smsCodeFragment: VerifySmsCodeNavFragment,
                smsCode: String,
                smsCodeTypeList: MutableList<Int>,
                onVerifyStart: () -> Unit,
                onVerifySuccess: () -> Unit,
                onVerifyFail: (Throwable) -> Unit
            ) = forwardVerify(
                fragment,
                smsCodeFragment,
                smsCode,
                smsCodeTypeList,
                onVerifyStart,
                onVerifySuccess,
                onVerifyFail
            )
        })

        // The SMS screen receives the formatted number for sending and the display form for
        // showing, with the bind-phone usage and "signup" as its origin.
        fragment.navigate(
            R.id.action_phoneNumber_to_smsCode,
            bundleOf(
                "arg_phone_number" to fragment.formattedPhoneNumber,
                "arg_display_phone" to fragment.displayPhone,
                "arg_usage" to SmsVerifier.USAGE_BIND_PHONE,
                "arg_type" to "phone",
                "arg_from" to "signup"
            )
        )
    }

    private fun forwardVerify(
        fragment: SignUpBindPhoneNavFragment,
        smsCodeFragment: VerifySmsCodeNavFragment,
        smsCode: String,
        smsCodeTypeList: MutableList<Int>,
        onVerifyStart: () -> Unit,
        onVerifySuccess: () -> Unit,
        onVerifyFail: (Throwable) -> Unit
    ) {
        fragment.bindPhoneWithSms(
            smsCodeFragment,
            smsCode,
            smsCodeTypeList,
            onVerifyStart,
            onVerifySuccess,
            onVerifyFail
        )
    }

    private fun bindPhoneWithSms(
        smsCodeFragment: VerifySmsCodeNavFragment,
        smsCode: String,
        smsCodeTypeList: MutableList<Int>,
        onVerifyStart: () -> Unit,
        onVerifySuccess: () -> Unit,
        onVerifyFail: (Throwable) -> Unit
    ) {
        // The order of the callbacks matters. onVerifyStart runs on subscription. On success,
        // onVerifySuccess runs before the support activity opens. On error, onVerifyFail runs
        // before the fail dialog. If the user declines the bind dialog, the inner chain completes
        // empty, so neither success callback fires. The chain is bound to the SMS fragment's view,
        // not this one.
        SmsVerifier.sendWithChannelList(
            smsCodeFragment.activity,
            formattedPhoneNumber,
            smsCode,
            smsCodeTypeList
        )
            .flatMap { proceed ->
                chainBindSteps(this, smsCodeFragment, proceed)
            }
            .doOnNext { onVerifySuccess() }
            .doOnError { onVerifyFail(it) }
            .doOnError { error ->
                showBindError(
                    this,
                    smsCodeFragment,
                    error
                )
            }
            .doOnNext {
                // After the error has been reported, onErrorResumeWith swallows it, so subscribe
                // never sees onError. The chain lives until the SMS fragment's view is destroyed.
                onBindSuccess(this, it)
            }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { onVerifyStart() }
            .compose(smsCodeFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun showSignUpSupport() {
        // This requires the fragment to sit two levels below a JTSignUpNavHostSupportFragment.
        // Otherwise the cast throws, including when either parent is null.
        JTSignUpSupportActivity.startFromSupportFragment(
            parentFragment?.parentFragment as JTSignUpNavHostSupportFragment
        )
    }

    private fun onBindPhoneCancel() {
        EventTracker.trackVerifyConfirm(false, "phone")
    }

    private fun chainBindSteps(
        fragment: SignUpBindPhoneNavFragment,
        smsCodeFragment: VerifySmsCodeNavFragment,
        proceed: Boolean
    ): Observable<Boolean> {
        // The account is queried by the formatted phone number. The resulting Int selects whether
        // to ask the user, and the answer decides whether the bind request is sent.
        return UeRequests
            .queryAccount("phone", fragment.formattedPhoneNumber)
            .flatMap { queryResult ->
                resolveQueryResult(fragment, smsCodeFragment, queryResult)
            }
            .flatMap { continueBind ->
                checkBindContinue(fragment, continueBind)
            }
    }

    private fun resolveQueryResult(
        fragment: SignUpBindPhoneNavFragment,
        smsCodeFragment: VerifySmsCodeNavFragment,
        queryResult: Int
    ): Observable<Boolean> {
        // Only a query result of 0 asks the user first. Any other value, for example 1, proceeds
        // straight to binding with true.
        return when (queryResult) {
            0 -> {
                fragment.buildNeedBindDialog(smsCodeFragment)
            }

            else -> Observable.just(true)
        }
    }

    private fun buildNeedBindDialog(smsCodeFragment: VerifySmsCodeNavFragment): Observable<Boolean> {
        val buttonTitle = getString(R.string.title_sign_up)
        // The dialog is hosted by the SMS fragment because that screen is showing while the chain
        // runs. The sign-up title fills all three placeholders in the message and also labels the
        // confirm button.
        return ConfirmDialog.Builder(smsCodeFragment)
            .setMessage(
                getString(
                    R.string.confirm_code_dialog_content,
                    buttonTitle,
                    buttonTitle,
                    buttonTitle,
                )
            )
            .setConfirmText(buttonTitle)
            .setCancelText(getString(R.string.cancel))
            .build()
            .observe()
    }

    private fun checkBindContinue(
        fragment: SignUpBindPhoneNavFragment,
        continueBind: Boolean
    ): Observable<Boolean> {
        // When the user declines, an empty Observable is returned that pops the back stack on
        // subscribe. Because it emits nothing, downstream success callbacks are skipped and the
        // outer chain simply completes.
        return if (continueBind) {
            UeRequests
                .bindRelationship("phone", fragment.formattedPhoneNumber)
                .doOnNext { syncCountryCode(fragment, it) }
        } else {
            Observable.empty<Boolean>()
                .doOnSubscribe { onFinishFragment(fragment, it) }
        }
    }

    private fun syncCountryCode(
        fragment: SignUpBindPhoneNavFragment,
        proceed: Boolean
    ) {
        // The phone is saved to the profile, and the country code derived from the same number is
        // written to the UE database, the profile database and the profile manager, so all three
        // stay consistent.
        JTProfileManager.getInstance().setPhone(fragment.formattedPhoneNumber)

        CountryManager
            .getCountryCodeOfNumber(fragment.formattedPhoneNumber)
            .let { code ->
                MtcUeDb.Mtc_UeDbSetAuthCountryCode(code)
                MtcProfDb.Mtc_ProfDbSetCountryCode(code)
                JTProfileManager.getInstance().setUeCountryCode(code)
            }
    }

    private fun onFinishFragment(fragment: SignUpBindPhoneNavFragment, disposable: Disposable) {
        fragment.popCurrentBackStack()
    }

    private fun onBindSuccess(fragment: SignUpBindPhoneNavFragment, proceed: Boolean) {
        fragment.showSignUpSupport()
    }

    private fun showBindError(
        fragment: SignUpBindPhoneNavFragment,
        smsCodeFragment: VerifySmsCodeNavFragment,
        error: Throwable
    ) {
        // Lost connectivity is checked first and overrides any error reason. Otherwise the reason
        // picks the message: 2 and 3 have dedicated strings, and any other reason gets the generic
        // text with the code appended, for example reason 7 gives "… (code:7)".
        if (!MtcDelegate.isNetAvailable()) {
            val message = fragment.getString(R.string.phone_sms_fail_title)
            fragment.showFailDialog(message, smsCodeFragment)
            return
        } else {
            val jtException = error as JTException
            when (jtException.reason) {
                2 -> {
                    val message = fragment.getString(R.string.signup_too_many_tries_error)
                    fragment.showFailDialog(message, smsCodeFragment)
                }

                3 -> {
                    val message = fragment.getString(R.string.signup_phone_already_bind)
                    fragment.showFailDialog(message, smsCodeFragment)
                }

                else -> {
                    val message = fragment.getString(R.string.phone_failed_text) +
                            " (code:${jtException.reason})"
                    fragment.showFailDialog(message, smsCodeFragment)
                }
            }
        }
    }

}
