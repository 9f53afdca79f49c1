/*
 * Runs the screen that binds, changes or re-verifies a phone number by SMS, choosing its titles,
 * locked fields and flow from an integer type read from the "arg_type" argument. For the three
 * verify-only types, onCreate fills the country and number from the stored profile phone and
 * onViewReady locks them. For bind and change, the entered number is normalized and checked first.
 * onPhoneNumberReady gates the step on VIP rights, then openSmsVerify installs a handler on
 * VerifySmsCodeNavFragment and navigates to it. That handler's verify picks one of three chains,
 * each of which ends in finishWithResult on success or showErrorText on failure.
 */
package com.zenrimex.cyvabex.ui.account

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import account.NetworkTransformers
import account.UeRequests
import app.analytics.events.ParentPhoneEvents
import app.analytics.events.PayTracker
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.sms.VerifySmsCodeNavFragment
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.cyvabex.cloud.lemon.MtcProfDb
import com.cyvabex.cloud.lemon.MtcUeDb
import app.dialog2.ConfirmDialog
import app.account.PhoneNumberFragment
import app.res.ResourceIds2
import app.res.StringIds
import app.res.ViewIds
import app.sms.SmsVerifier
import app.system.MtcDelegate
import app.util2.MessageUtils
import app.util2.MtcUserUtils
import app.util2.normalizePhoneNumber
import app.util2.StoreChannel
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

class VerifyPhoneNavFragment : PhoneNumberFragment() {

    companion object {
        /**
         * Values of the integer "arg_type" argument. A missing argument reads as 0, which matches
         * none of these; titleText and buttonText then use their bind defaults, but usageKey
         * throws.
         */
        private const val TYPE_PHONE = 1
        private const val TYPE_CHANGE = 2
        private const val TYPE_PASSWORD_TRADE_PHONE = 3
        private const val TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD = 4
        private const val TYPE_PARENT_SECURITY = 5

        /**
         * Blank lines are dropped, and the first line has no start drawable. For example, "A\n\nB"
         * yields two rows, and only "B" gets the icon.
         */
        fun addTipLines(parent: ViewGroup) {
            val context = parent.context
            val string = context.getString(StringIds.tipSetPhone, MtcDelegate.getAppName(context))
            // The split is on "\n" only, after the tip string has been formatted with the app
            // name.
            val list = string.split(Regex("\n")).filter { !it.isBlank() }
            list.forEachIndexed { i, line ->
                val textView = LayoutInflater.from(context).inflate(ResourceIds2.itemTipSetPhone, parent, false) as VectorCompatTextView
                textView.text = line
                if (i == 0) {
                    textView.setDrawableStart(null)
                }
                parent.addView(textView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            // The container is made visible only after rows are added, even if the filter left
            // none.
            parent.visibility = View.VISIBLE
        }
    }

    /**
     * Lazy because arguments must be present before the first read, and requireArguments throws
     * when they are not.
     */
    private val fragmentType by lazy {
        readArgType(requireArguments())
    }

    override fun onBackPressed(): Boolean {
        // A showing popup on the number input consumes the first back press before any tracking or
        // navigation.
        if (binding.phoneNumberInput.hideIfShowing()) {
            return true
        }
        // The skip result is tracked only for a kids-mode first bind, the same case where onCreate
        // tracks the page view.
        if (fragmentType == TYPE_PHONE && StoreChannel.isKidsMode()) {
            ParentPhoneEvents.trackParentPhoneResult("inApp", "skip")
        }
        return super.onBackPressed()
    }

    override val titleText: String get() {
        return when (fragmentType) {
            TYPE_CHANGE -> getString(if (StoreChannel.isKidsMode()) StringIds.titleChangeParentPhone else StringIds.titleChangePhone)
            TYPE_PASSWORD_TRADE_PHONE, TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD -> getString(StringIds.titleVerifyPhone)
            TYPE_PARENT_SECURITY -> getString(StringIds.titleParentSecurity)
            else -> getString(if (StoreChannel.isKidsMode()) StringIds.titleBindParentPhone else StringIds.titleBindPhone)
        }
    }

    /**
     * Passed to the SMS page as "arg_usage". Both verify-only password types share one scene; any
     * other type value throws here when openSmsVerify builds its arguments.
     */
    val usageKey: String
        get() = when (fragmentType) {
            TYPE_PHONE -> SmsVerifier.bindScene
            TYPE_CHANGE -> SmsVerifier.changeScene
            TYPE_PASSWORD_TRADE_PHONE -> SmsVerifier.passcodeScene
            TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD, TYPE_PARENT_SECURITY -> SmsVerifier.passwordScene
            else -> throw JTException("Unknown type $fragmentType")
        }

    override val buttonText: String
        get() {
            return when (fragmentType) {
                TYPE_PASSWORD_TRADE_PHONE -> {
                    getString(StringIds.verifyPasscode)
                }
                TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD -> {
                    getString(StringIds.verifyPassword)
                }
                else -> {
                    // Every type other than the two trade types gets an empty label unless it is a
                    // kids-mode first bind.
                    if (StoreChannel.isKidsMode() && fragmentType == TYPE_PHONE) {
                        getString(StringIds.parentPhoneButton)
                    } else {
                        ""
                    }
                }
            }
        }

    override fun getClassName(): String {
        return "VerifyPhoneNavFragment"
    }

    override fun onViewReady(v: View, savedInstanceState: Bundle?) {
        super.onViewReady(v, savedInstanceState)
        binding.setNextEnabled(true)
        // These three types show the stored number filled in by onCreate, so country and number
        // are made uneditable, and TYPE_NULL stops the soft keyboard.
        if (fragmentType == TYPE_PASSWORD_TRADE_PHONE || fragmentType == TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD || fragmentType == TYPE_PARENT_SECURITY) {
            binding.tvCountryCode.isEnabled = false
            binding.phoneNumberInput.isEnabled = false
            binding.phoneNumberInput.inputType = InputType.TYPE_NULL
        }
        if (fragmentType == TYPE_PHONE || fragmentType == TYPE_CHANGE) {
            binding.setShowTips(true)
        }
        // Kids mode shows the tips container but skips the extra rows from addTipLines.
        if (fragmentType == TYPE_PHONE && !StoreChannel.isKidsMode()) {
            addTipLines(binding.llTipSetPhone)
        }
    }

    override fun getTrackFrom(): String {
        return "verifyPhone"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the verify-only types prefill. The number is parsed with no default region, so the
        // stored value must carry a leading + and country code or parse throws. For example,
        // "+15551234567" gives countryCode "+1" and phone "5551234567". In kids mode the parent
        // phone is used instead.
        if (fragmentType == TYPE_PASSWORD_TRADE_PHONE || fragmentType == TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD || fragmentType == TYPE_PARENT_SECURITY) {
            val phoneNumber = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().parse(if (StoreChannel.isKidsMode()) JTProfileManager.getInstance().parentPhone else JTProfileManager.getInstance().phone, null)
            countryCode = "+" + phoneNumber.getCountryCode()
            // The ISO code is looked up from the dial code, and the country name from that ISO
            // code.
            countryIso = CountryManager.getCountryCodeByDialCode(context, countryCode)
            country = CountryManager.getCountryName(countryIso)
            phone = phoneNumber.getNationalNumber().toString()
        } else if (fragmentType == TYPE_PHONE && StoreChannel.isKidsMode()) {
            ParentPhoneEvents.trackParentPhonePage("inApp")
        }
    }

    override fun onPhoneNumberReady() {
        if (fragmentType == TYPE_PASSWORD_TRADE_PHONE || fragmentType == TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD || fragmentType == TYPE_PARENT_SECURITY) {
            // Verify-only path: the bind gate is checked and, if it is false, the benefit flow is
            // offered. Only a true result reaches openSmsVerify, and the number is not
            // re-normalized here.
            io.reactivex.rxjava3.core.Observable.just(VipGate.canBindPhone())
                    .flatMap { checkParentPhoneGranted(it) }
                    .filter { it }
                    .doOnNext {
                        openSmsVerify()
                    }
                    .subscribe()
        } else {
            // Bind and change use separate gates. After the gate passes, the number is normalized,
            // and queryStepProbe shows either an error dialog or the SMS confirmation. The
            // dialogs' emissions are not acted on.
            io.reactivex.rxjava3.core.Observable.just(if (fragmentType == TYPE_PHONE) VipGate.canBindPhone() else VipGate.canChangeBindPhone())
                    .flatMap {
                        performSessionStep(it)
                    }
                    .filter { it }
                    .map {
                        checkPhoneValidity()
                    }
                    .flatMap {
                        queryStepProbe(it)
                    }
                    .subscribe()
        }
    }

    private fun checkPhoneValidity(): Boolean {
        return try {
            // Side effect: formattedPhoneNumber is written here and later read by queryStepProbe,
            // openSmsVerify and the bind calls, so this must run before them. A JTException from
            // normalization yields false, leaving the previous value in place.
            formattedPhoneNumber = normalizePhoneNumber(countryCode, phone)
            true
        } catch (e: JTException) {
            false
        }
    }

    private fun performSessionStep(canBind: Boolean): io.reactivex.rxjava3.core.Observable<Boolean> {
        return if (canBind) {
            io.reactivex.rxjava3.core.Observable.just(true)
        } else {
            // When the gate is closed, the benefit guide is opened, and the flow continues only if
            // it returns RESULT_OK; any other code emits false, which the caller filters out.
            BenefitGuideLauncher(this).createFlow(PayTracker.formatFrom("phone", "settings"))
                    .map { it.code == Activity.RESULT_OK }
        }
    }

    private fun chooseContinueStep(continueBind: Boolean): io.reactivex.rxjava3.core.Observable<Boolean> {
        return if (continueBind) {
            // The account gets its phone relationship bound, and the profile and stored country
            // codes are updated only after that request emits.
            UeRequests.bindRelationship("phone", formattedPhoneNumber)
                    .doOnNext {
                        saveBoundPhone()
                    }
        } else {
            // Declining emits nothing, so onSuccess and finishWithResult never run downstream; the
            // SMS page is popped when this is subscribed.
            io.reactivex.rxjava3.core.Observable.empty<Boolean>()
                    .doOnSubscribe {
                        popCurrentBackStack()
                    }
        }
    }

    private fun saveBoundPhone() {
        JTProfileManager.getInstance().phone = formattedPhoneNumber
        // The country code is derived from the normalized number and written to both Mtc databases
        // and the profile, so they stay in agreement.
        val code = CountryManager.getCountryCodeByPhone(formattedPhoneNumber)
        MtcUeDb.Mtc_UeDbSetAuthCountryCode(code)
        MtcProfDb.Mtc_ProfDbSetCountryCode(code)
        JTProfileManager.getInstance().setUeCountryCode(code)
    }

    private fun queryStepProbe(isPhoneValid: Boolean): io.reactivex.rxjava3.core.ObservableSource<*> {
        // Checked in order: an invalid number, then, for a change only, a number equal to the one
        // already stored (the parent phone in kids mode), then the SMS confirmation, whose confirm
        // opens the SMS page.
        return if (!isPhoneValid) {
            ConfirmDialog.Builder(this).setMessage(getString(StringIds.phoneNumberInvalid))
                    .setConfirmText(getString(StringIds.ok))
                    .build().observe()
        } else if (fragmentType == TYPE_CHANGE
                && (if (StoreChannel.isKidsMode()) JTProfileManager.getInstance().parentPhone else JTProfileManager.getInstance().phone) == formattedPhoneNumber) {
            ConfirmDialog.Builder(this).setMessage(getString(if (StoreChannel.isKidsMode()) StringIds.sameParentPhone else StringIds.samePhone))
                    .setConfirmText(getString(StringIds.ok))
                    .build().observe()
        } else {
            showSmsConfirm(displayPhone, onConfirm = { openSmsVerify() }, onCancel = {})
        }
    }

    private fun checkParentPhoneGranted(isGranted: Boolean): io.reactivex.rxjava3.core.Observable<Boolean> {
        return if (isGranted) {
            io.reactivex.rxjava3.core.Observable.just(true)
        } else {
            // Only the tracking source differs by mode. The current granting state from VipGate is
            // also passed to the benefit flow.
            val s = if (StoreChannel.isKidsMode()) {
                PayTracker.formatFrom("parentPhone", "settings")
            } else {
                PayTracker.formatFrom("phone", "settings")
            }
            BenefitGuideLauncher(this).createFlow(s, VipGate.isGranting())
                    .map { it.code == Activity.RESULT_OK }
        }
    }

    fun openSmsVerify() {
        // The handler is set statically before navigation so that the SMS page can call back into
        // this fragment's type and number.
        VerifySmsCodeNavFragment.setHandler(object : VerifySmsCodeNavFragment.Companion.Handler2() {
            override fun interceptBack(fragment: VerifySmsCodeNavFragment): Boolean {
                // Returning false leaves back handling to the SMS page for the verify-only types;
                // the others pop the SMS page themselves and report the back press as handled.
                if (fragmentType == TYPE_PASSWORD_TRADE_PHONE || fragmentType == TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD || fragmentType == TYPE_PARENT_SECURITY) {
                    return false
                }
                fragment.popCurrentBackStack()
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
                // Verify-only types just check the code. Otherwise, kids mode binds a parent phone
                // and normal mode binds the user's phone.
                if (fragmentType == TYPE_PASSWORD_TRADE_PHONE || fragmentType == TYPE_PASSWORD_TRADE_PHONE_NO_PASSWORD || fragmentType == TYPE_PARENT_SECURITY) {
                    runPasscodeVerify(fragment, smsCode, smsCodeTypeList, onVerifyStart, onVerifySuccess, onVerifyFail)
                } else {
                    if (StoreChannel.isKidsMode()) {
                        runParentVerify(fragment, smsCode, smsCodeTypeList, onVerifyStart, onVerifySuccess, onVerifyFail)
                    } else {
                        runPhoneVerify(fragment, smsCode, smsCodeTypeList, onVerifyStart, onVerifySuccess, onVerifyFail)
                    }
                }
            }
        })
        navigate(ViewIds.verifySmsCodeNavFragment, bundleOf(
                "arg_phone_number" to formattedPhoneNumber,
                "arg_display_phone" to displayPhone,
                "arg_usage" to usageKey,
                "arg_type" to if (StoreChannel.isKidsMode()) "parentPhone" else "phone",
                "arg_from" to "setting"
        ))
    }

    private fun runPhoneVerify(fragment: VerifySmsCodeNavFragment, smsCode: String, smsCodeTypeList: List<Int>,
                                       onStart: () -> Unit, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // 绑定手机号
        SmsVerifier.sendWithChannelList(fragment.activity, formattedPhoneNumber, smsCode, smsCodeTypeList)
                .flatMap {
                    checkPhoneBound(fragment)
                }
                .doOnNext {
                    // Runs once per emission of the bind request; it is skipped when the user
                    // declined, since that path emits nothing.
                    onSuccess()
                }
                .doOnError { onError(it) }
                .doOnError {
                    showBindError(fragment, it)
                }
                .doOnNext {
                    handleVerifyResult(fragment, it)
                }
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .doOnSubscribe { onStart() }
                .compose(fragment.bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun checkPhoneBound(fragment: VerifySmsCodeNavFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
        // When the query emits 0, a confirm dialog decides whether to bind. Any other value binds
        // directly, and chooseContinueStep then binds or pops the page.
        return UeRequests.queryAccount("phone", formattedPhoneNumber)
                .flatMap { decideBindPath(fragment, it) }
                .flatMap { chooseContinueStep(it) }
    }

    private fun handleVerifyResult(fragment: VerifySmsCodeNavFragment, bindResult: Boolean) {
        finishWithResult(fragment)
    }

    private fun runPasscodeVerify(fragment: VerifySmsCodeNavFragment, smsCode: String, smsCodeTypeList: List<Int>, onStart: () -> Unit, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // No account change is made here: a successful code check alone leads to finishWithResult.
        SmsVerifier.sendWithChannelList(fragment.activity, formattedPhoneNumber, smsCode, smsCodeTypeList)
                .doOnNext {
                    onSuccess()
                }
                .doOnError { onError(it) }
                .doOnError {
                    showVerifyError(fragment, it)
                }
                .compose(NetworkTransformers.applyIoToMain())
                .doOnNext {
                    handleVerifyCompleted(fragment, it)
                }
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .doOnSubscribe { onStart() }
                .compose(fragment.bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun handleVerifyCompleted(fragment: VerifySmsCodeNavFragment, result: Boolean) {
        finishWithResult(fragment)
    }

    private fun showVerifyError(fragment: VerifySmsCodeNavFragment, onError: Throwable) {
        showErrorText(fragment, onError)
    }

    private fun runParentVerify(fragment: VerifySmsCodeNavFragment, smsCode: String, smsCodeTypeList: List<Int>, onStart: () -> Unit, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // The bind uses this user URI built from the formatted number and the CyvaBex id. It is
        // passed into bindParentPhone's parameter, which shadows the property. persistPhone still
        // stores the plain formatted number.
        val bindPhoneNumber = MtcUserUtils.formatUserUri(formattedPhoneNumber, JTProfileManager.getInstance().cyvabexId)
        // Same shape as runPasscodeVerify, but with a parent-phone bind between the code check and
        // success; the stored parent phone is written before the scheduler switch.
        SmsVerifier.sendWithChannelList(fragment.activity, formattedPhoneNumber, smsCode, smsCodeTypeList)
                .flatMap {
                    bindParentPhone(bindPhoneNumber, it)
                }
                .doOnNext {
                    onSuccess()
                }
                .doOnError { onError(it) }
                .doOnError {
                    showPasswordError(fragment, it)
                }
                .doOnNext {
                    persistPhone(it)
                }
                .compose(NetworkTransformers.applyIoToMain())
                .doOnNext {
                    handleVerifyFinished(fragment, it)
                }
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .doOnSubscribe { onStart() }
                .compose(fragment.bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun persistPhone(it: Boolean) {
        // The plain formatted number is stored, not the user URI that was sent to the bind.
        JTProfileManager.getInstance().parentPhone = formattedPhoneNumber
    }

    private fun handleVerifyFinished(fragment: VerifySmsCodeNavFragment, parentPhone: Boolean) {
        finishWithResult(fragment)
    }

    private fun showPasswordError(fragment: VerifySmsCodeNavFragment, onError: Throwable) {
        showErrorText(fragment, onError)
    }

    private fun finishWithResult(fragment: VerifySmsCodeNavFragment) {
        // Info messages are shown only for bind and change; verify-only types finish silently.
        when (fragmentType) {
            TYPE_PHONE -> {
                MessageUtils.showInfoMessage(if (StoreChannel.isKidsMode()) StringIds.parentPhoneBound else StringIds.phoneBound)
                if (StoreChannel.isKidsMode()) {
                    ParentPhoneEvents.trackParentPhoneResult("inApp", "ok")
                }
            }
            TYPE_CHANGE -> MessageUtils.showInfoMessage(if (StoreChannel.isKidsMode()) StringIds.parentPhoneChanged else StringIds.phoneChanged)
        }

        val arguments = requireArguments()
        // A positive destination id pops the SMS page's stack back to that destination and leaves
        // the host open. Zero or a missing value sets RESULT_OK and finishes instead.
        val backDestinationId = arguments.getInt("arg_back_destination_id", 0)
        if (backDestinationId > 0) {
            fragment.popBackStackTo(backDestinationId)
        } else {
            setResult(Activity.RESULT_OK, null)
            finish()
        }
    }

    private fun showBindError(fragment: VerifySmsCodeNavFragment, e: Throwable) {
        showErrorText(fragment, e)
    }

    private fun decideBindPath(fragment: VerifySmsCodeNavFragment, queryResult: Int): io.reactivex.rxjava3.core.Observable<Boolean> {
        // A query result of 0 asks the user before binding, and the dialog's emitted Boolean is
        // passed on to chooseContinueStep. Every other value continues as true.
        val step = if (queryResult == 0) {
            buildBindDialog(fragment)
        } else {
            performQueryWrapper()
        }
        return step
    }

    private fun performQueryWrapper(): io.reactivex.rxjava3.core.Observable<Boolean> {
        return io.reactivex.rxjava3.core.Observable.just(true)
    }

    private fun buildBindDialog(fragment: VerifySmsCodeNavFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
        // The format string takes three arguments, all filled with the product name.
        return ConfirmDialog.Builder(fragment).setMessage(getString(StringIds.bindParentPhoneConfirm, getString(StringIds.productName), getString(StringIds.productName), getString(StringIds.productName)))
                .setConfirmText(getString(StringIds.continueBind))
                .setCancelText(getString(StringIds.cancel))
                .build().observe()
    }

    /**
     * The parameter shadows the property, so the user URI built in runParentVerify is what gets
     * bound; bindCount is not read.
     */
    private fun bindParentPhone(formattedPhoneNumber: String, bindCount: Boolean): io.reactivex.rxjava3.core.Observable<Boolean> {
        return UeRequests.bindRelationship("parentPhone", formattedPhoneNumber)
    }

    private fun showErrorText(fragment: VerifySmsCodeNavFragment, e: Throwable) {
        // Offline, a generic network message is shown regardless of the error. Online, the error
        // is cast to JTException: reason 2 and 3 have their own strings, and anything else, for
        // example 7, shows the failure text plus " (code:7)".
        val msg = if (MtcDelegate.isNetAvailable()) {
            val reason = (e as JTException).reason
            when (reason) {
                2 -> {
                    getString(StringIds.smsCodeWrong)
                }
                3 -> {
                    getString(StringIds.verifyTooFrequent)
                }
                else -> {
                    getString(StringIds.verifyFailed) + " (code:" + reason + ")"
                }
            }
        } else {
            getString(StringIds.networkUnavailable)
        }
        showFailDialog(msg, fragment)
    }

    private fun readArgType(args: Bundle): Int {
        // Bundle.getInt returns 0 for a missing key, which is none of the type constants.
        return args.getInt("arg_type")
    }
}
