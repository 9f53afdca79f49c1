package com.zenrimex.cyvabex.ui.login

import androidx.core.os.bundleOf
import account.AccountLoginFlows
import account.NetworkTransformers
import account.UeRequests
import analytics.LoginAnalytics as TrackSource
import app.account.PhoneNumberFragment
import app.errors.ErrorCodeException
import app.res.StringIds
import app.res.ViewIds
import app.sms.SmsVerifier
import app.system.MtcDelegate
import app.vip.VipSyncTasks
import com.cyvabex.R
import com.trello.rxlifecycle4.android.FragmentEvent
import com.zenrimex.cyvabex.sms.VerifySmsCodeNavFragment
import io.reactivex.rxjava3.core.Observable
import task.queue.ThemeManager

/**
 * Login with a phone number: the number is taken as on the sign-up's phone page, a code is sent to
 * it and checked on the verify screen, and the account that holds the number is then signed in.
 */
class PhoneLoginNavFragment : PhoneNumberFragment() {

    override fun getClassName(): String = "PhoneLoginNavFragment"

    override fun getTrackFrom(): String = "phoneLogin"

    override val titleText: String get() = getString(R.string.login_with_phone)

    override val buttonText: String get() = getString(StringIds.signUpPhoneButton)

    override fun onPhoneNumberReady() {
        MtcDelegate.openWithUser(context, "phone", formattedPhoneNumber)
        MtcDelegate.setupDeviceInfo(context)
        UeRequests.queryAccount("phone", formattedPhoneNumber)
            .doOnNext { resultCode ->
                // 0: an account holds the number.
                if (resultCode == 0) {
                    showSmsConfirm(displayPhone, onConfirm = { startSmsVerify() }, onCancel = {}).subscribe()
                } else {
                    showError(displayPhone + " " + getString(StringIds.account_error_detail))
                }
            }
            .doOnError { showError(getString(StringIds.requestFailed) + " (code:${(it as ErrorCodeException).reason})") }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun startSmsVerify() {
        VerifySmsCodeNavFragment.setHandler(object : VerifySmsCodeNavFragment.Companion.Handler2() {
            override fun verify(
                fragment: VerifySmsCodeNavFragment,
                smsCode: String,
                smsCodeTypeList: MutableList<Int>,
                onVerifyStart: () -> Unit,
                onVerifySuccess: () -> Unit,
                onVerifyFail: (Throwable) -> Unit
            ) {
                loginWithCode(fragment, smsCode, smsCodeTypeList, onVerifyStart, onVerifySuccess, onVerifyFail)
            }
        })
        navigate(
            ViewIds.verifySmsCodeNavFragment, bundleOf(
                "arg_phone_number" to formattedPhoneNumber,
                "arg_display_phone" to displayPhone,
                "arg_usage" to SmsVerifier.loginScene,
                "arg_type" to "phone",
                "arg_from" to "login"
            )
        )
    }

    private fun loginWithCode(
        verifyFragment: VerifySmsCodeNavFragment,
        smsCode: String,
        smsCodeTypeList: MutableList<Int>,
        onVerifyStart: () -> Unit,
        onVerifySuccess: () -> Unit,
        onVerifyFail: (Throwable) -> Unit
    ) {
        SmsVerifier.sendWithChannelList(verifyFragment.activity, formattedPhoneNumber, smsCode, smsCodeTypeList)
            .flatMap {
                AccountLoginFlows.loginWithCredentials(verifyFragment.requireContext(), "phone", formattedPhoneNumber)
                    .doOnNext { ThemeManager.getInstance().reset() }
            }
            .flatMap { VipSyncTasks.syncAfterLogin().compose(NetworkTransformers.backgroundTransformer()) }
            .compose(NetworkTransformers.observeOnMainThread())
            .doOnNext {
                onVerifySuccess()
                TrackSource.trackLoginSucceeded()
                (verifyFragment.activity as JTLoginSupportActivity).onLoginSuccess(trackFromPath)
            }
            .doOnError { onVerifyFail(it) }
            .doOnError { showVerifyError(verifyFragment, it) }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { onVerifyStart() }
            .compose(verifyFragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Offline, the network message wins. Reason 2 is a wrong code; the others name their reason.
     */
    private fun showVerifyError(verifyFragment: VerifySmsCodeNavFragment, e: Throwable) {
        val message = if (!MtcDelegate.isNetAvailable()) {
            getString(StringIds.networkUnavailable)
        } else {
            when (val reason = (e as ErrorCodeException).reason) {
                2 -> getString(StringIds.smsCodeWrong)
                else -> getString(StringIds.login_failed) + " (code:" + reason + ")"
            }
        }
        showError(message, verifyFragment)
    }
}
