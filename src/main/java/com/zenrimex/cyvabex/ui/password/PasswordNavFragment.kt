/*
 * Validates a new password as it is typed, then uses it either to create an account or to change
 * the stored password. The text watcher recomputes the rule flags and condition icons on each
 * edit, and focus changes turn unmet conditions into errors. Continue runs submitPassword, which
 * reports the first failed rule in a dialog or sends the password on. On the sign-up activity it
 * goes with the shared view model's fields to submitSignUp; otherwise it becomes a change-password
 * request. Both request chains lock the inputs while they run, unlock them on error, and finish
 * through startNextStep.
 */
package com.zenrimex.cyvabex.ui.password

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import analytics.DownloadTaskHelper

import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.guide.JTFamilySignUpCreateOrJoinGuideSupportFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.cyvabex.cloud.lemon.MtcUeDb

import app.config.AppConstants

import databinding.FragmentNavPasswordBinding

import app.dialog2.ConfirmDialog

import app.errors.ErrorCodeException as JTException

import account.AccountLoginFlows
import account.NetworkTransformers
import account.UeRequests
import account.ViewClickObservables

import app.system.MtcDelegate

import io.reactivex.rxjava3.core.Observable

import res.R

import app.account.SignupViewModel

import app.util2.DrawableUtils
import app.util2.KeyboardUtil
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.StoreChannel
import app.util2.ThemeUtils

import app.binding2.ViewBindingDelegate

import app.vip.VipGate

class PasswordNavFragment : BaseNavFragment(R.layout.fragment_nav_password) {

    companion object {
        /**
         * Required argument: onViewReady reads it with !!, so a missing value throws, and every
         * analytics call in this class receives it.
         */
        const val EXTRA_FROM = "arg_from"
        const val FROM_CHANGE_PASSWORD = "changePassword"
    }
    private val binding: FragmentNavPasswordBinding by ViewBindingDelegate()
    /**
     * The grandparent fragment, or null if it isn't a BaseNavHostFragment; startNextStep
     * dereferences it with !! in the family and custom-channel branches.
     */
    private val parentHost by lazy { parentFragment?.parentFragment as? BaseNavHostFragment }
    /**
     * Scoped to the activity, so it shares values with the other sign-up screens; it is null off
     * the sign-up activity, and submitSignUp and handleSignUpError, which use !!, are only reached
     * on that activity.
     */
    private val viewModel by lazy {
        if (activity is JTSignUpSupportActivity) {
            ViewModelProvider(requireActivity()).get(SignupViewModel::class.java)
        } else {
            null
        }
    }
    lateinit var from: String
    /**
     * Values passed to setConditionState: neutral leaves an indicator neither selected nor
     * disabled, satisfied selects it, and error disables it.
     */
    private var neutralState = 0
    private val satisfiedState = 1
    private val errorState = 2

    private var lengthValid = false
    /**
     * Off the custom channel these three start true and the watcher never changes them, so
     * submitPassword there checks only the match and the length.
     */
    private var hasUpperCase = !StoreChannel.isCustomChannel()
    private var hasLowerCase = !StoreChannel.isCustomChannel()
    private var hasNumber = !StoreChannel.isCustomChannel()

    override fun getClassName(): String = "PasswordNavFragment"

    override fun getTrackFrom(): String = "setPassword"

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        from = requireArguments().getString(EXTRA_FROM)!!
        DownloadTaskHelper.onShow(from)
        // This toolbar change pairs with onBackPressed. Outside sign-up and change-password, the
        // screen has no navigation icon and back is consumed, so the user can only leave through
        // Continue.
        if (activity !is JTSignUpSupportActivity && from != FROM_CHANGE_PASSWORD) {
            binding.toolbar.navigationIcon = null
        }
        binding.etPassword.addTextChangedListener(passwordWatcher)
        binding.etPassword.setOnFocusChangeListener(this::onPasswordFocusChanged)
        // Set once here because the focus listener fires only on a change, not for the initial
        // focus.
        binding.tilPassword.setEndIconVisible(binding.etPassword.hasFocus())
        // The length icon is always installed, and the other three only on the custom channel,
        // matching the flags the watcher updates.
        setConditionIcon(binding.tvConditionLength)
        if (StoreChannel.isCustomChannel()) {
            setConditionIcon(binding.tvConditionUpperCaseLetter)
            setConditionIcon(binding.tvConditionLowerCaseLetter)
            setConditionIcon(binding.tvConditionNumber)
        }
        binding.etConfirmPassword.setOnFocusChangeListener(this::onConfirmFocusChanged)
        binding.tilConfirmPassword.setEndIconVisible(binding.etConfirmPassword.hasFocus())
        // Bound until DESTROY_VIEW, so clicks stop reaching onSubmitClick once the view and its
        // binding are torn down.
        ViewClickObservables.clicks(binding.tvContinue)
            .doOnNext { click: Any -> onSubmitClick(click) }
            .compose(bindUntilEvent<Any>(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun onSubmitClick(click: Any) {
        KeyboardUtil.hideKeyboard(context)
        submitPassword()
    }

    private fun submitPassword() {
        DownloadTaskHelper.onSubmit(from)
        var showErrorFlag: String? = null
        var errorFlag: String? = null
        // Checks run in a fixed order and only the first failure is reported. For example, "abc"
        // against "abd" reports "unmatched" even though it is also too short. Missing upper and
        // missing lower case share the flag "noletter".
        if (binding.etPassword.text.toString() != binding.etConfirmPassword.text.toString()) {
            showErrorFlag = getString(R.string.password_not_match)
            errorFlag = "unmatched"
        } else if (!lengthValid) {
            showErrorFlag = getString(R.string.password_too_short, AppConstants.LEAST_PASSWORD_LENGTH)
            errorFlag = "less8"
        } else if (!hasUpperCase) {
            showErrorFlag = getString(R.string.password_need_upper_case)
            errorFlag = "noletter"
        } else if (!hasLowerCase) {
            showErrorFlag = getString(R.string.password_need_lower_case)
            errorFlag = "noletter"
        } else if (!hasNumber) {
            showErrorFlag = getString(R.string.password_need_number)
            errorFlag = "nonumber"
        }
        // showErrorFlag is non-empty only when one of the branches above ran, and that branch also
        // set errorFlag, so both !! hold.
        if (!TextUtils.isEmpty(showErrorFlag)) {
            DownloadTaskHelper.onFail(from, errorFlag)
            showErrorThenRetry(showErrorFlag!!, errorFlag!!)
            return
        }
        val password = binding.etPassword.text.toString()
        // Sign-up returns here, so the change-password chain below runs only on other activities.
        if (activity is JTSignUpSupportActivity) {
            submitSignUp(password)
            return
        }
        // Sends the current password from MtcUeDb together with the new one. On error it unlocks
        // the inputs, reports, and shows a dialog; onErrorResumeWith(empty) then ends the stream
        // quietly, so onSuccess and startNextStep don't run. Any emitted value, true or false,
        // counts as success. Input is locked at subscription.
        Observable.just(password)
                .compose(NetworkTransformers.ioTransformer())
                .flatMap { password1: String -> UeRequests.changePassword(MtcUeDb.Mtc_UeDbGetPassword(), password1) }
                .doOnError { e: Throwable -> unlockInput() }
                .doOnError { e: Throwable -> reportSetPasswordFail(e) }
                .doOnError { e: Throwable -> showSetPasswordError(e) }
                .onErrorResumeWith(Observable.empty())
                .doOnNext { saved: Boolean -> DownloadTaskHelper.onSuccess(from) }
                .compose(NetworkTransformers.mainTransformer())
                .doOnNext { saved: Boolean -> startNextStep() }
                .doOnSubscribe { disposable -> lockInput() }
                .compose(bindUntilEvent<Any>(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    /**
     * Recomputes every flag from the whole text on each edit. length uses matches, so the whole
     * string must fit the rule, while the others need only one match anywhere. Indicators move
     * only between satisfied and neutral here; the error state is set on focus loss.
     */
    private val passwordWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            lengthValid = AppConstants.lengthRule().matches(s.toString())
            setConditionState(binding.tvConditionLength, if (lengthValid) satisfiedState else neutralState)
            if (StoreChannel.isCustomChannel()) {
                hasUpperCase = AppConstants.upperCaseRule().containsMatchIn(s.toString())
                hasLowerCase = AppConstants.lowerCaseRule().containsMatchIn(s.toString())
                hasNumber = AppConstants.numberRule().containsMatchIn(s.toString())
                setConditionState(binding.tvConditionUpperCaseLetter, if (hasUpperCase) satisfiedState else neutralState)
                setConditionState(binding.tvConditionLowerCaseLetter, if (hasLowerCase) satisfiedState else neutralState)
                setConditionState(binding.tvConditionNumber, if (hasNumber) satisfiedState else neutralState)
            }
        }
    }

    /**
     * A neutral state is neither selected nor disabled, so the state list from setConditionIcon
     * falls through to its default icon.
     */
    private fun setConditionState(tv: TextView, conditionState: Int) {
        tv.isSelected = conditionState == satisfiedState
        tv.isEnabled = conditionState != errorState
    }

    /**
     * Paired with lockInput; the loading state of tvContinue it clears is also what onBackPressed
     * reads.
     */
    private fun unlockInput() {
        binding.etPassword.isEnabled = true
        binding.etConfirmPassword.isEnabled = true
        binding.tvContinue.stopLoading()
    }

    /**
     * Runs at subscription of both request chains, so the fields can't be edited while a request
     * is in flight.
     */
    private fun lockInput() {
        binding.etPassword.isEnabled = false
        binding.etConfirmPassword.isEnabled = false
        binding.tvContinue.startLoading()
    }

    /**
     * Returning true consumes back. This matches the toolbar without a navigation icon set in
     * onViewReady.
     */
    override fun onBackPressed(): Boolean {
        if (activity !is JTSignUpSupportActivity && from != FROM_CHANGE_PASSWORD) {
            return true
        }
        // While a request is loading, back is consumed; otherwise the base class decides.
        return binding.tvContinue.isLoading() || super.onBackPressed()
    }

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun onDestroyView() {
        // Detached before the base teardown, since the watcher writes to views through the
        // binding.
        binding.etPassword.removeTextChangedListener(passwordWatcher)
        super.onDestroyView()
    }

    // Keeps the password screen out of screenshots and the recent-apps preview.
    override fun onStart() {
        super.onStart()
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Clearing in onStop keeps the secure flag on the activity's window only while this fragment
     * is started.
     */
    override fun onStop() {
        super.onStop()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Precondition: earlier sign-up steps have set accountType, account, nickname and birthday,
     * because each is read with !!; adPushAgreed alone falls back to false.
     */
    private fun submitSignUp(password: String) {
        val accountType = viewModel!!.accountType.value!!
        val account = viewModel!!.account.value!!
        val profileName = viewModel!!.nickname.value!!
        val profileBirthday = viewModel!!.birthday.value!!
        val profileMap = JTProfileManager.buildSignUpProperties(profileName, profileBirthday)
        val agreeAdPush = viewModel!!.adPushAgreed.value ?: false
        // Only the exact value "username" takes the AccountLoginFlows path with its
        // username-specific analytics.
        val isUsername = accountType == "username"
        // The first two doOnError handlers sit before waitForLogin, so they see only
        // account-creation failures. The later unlockInput and handleSignUpError see failures from
        // every step. After success the chain waits for login, stores the sign-up date, optionally
        // refreshes VIP, then calls startNextStep.
        Observable.just(true)
                .flatMap { ignore: Boolean ->
                    if (isUsername) {
                        Observable.just(true).flatMap { ignore1: Boolean ->
                            AccountLoginFlows.createAccount(requireContext(), accountType, account, password, profileMap)
                                    .doOnError { e: Throwable -> DownloadTaskHelper.onUsernameSignUpFail(agreeAdPush) }
                        }
                    } else {
                        Observable.just(true).compose(NetworkTransformers.networkTransformer()).flatMap { ignore1: Boolean ->
                            UeRequests.createAccount(accountType, account, password, profileMap)
                        }
                    }
                }
                .doOnError { e: Throwable -> DownloadTaskHelper.onFail(from, "fail") }
                .doOnError { e: Throwable -> logSignUpFailure(e) }
                .doOnNext { signedUp: Boolean ->
                    if (isUsername) {
                        // The username success event fires before the general success event, and
                        // only for username accounts.
                        DownloadTaskHelper.onUsernameSignUpSuccess(agreeAdPush)
                    }
                    DownloadTaskHelper.onSuccess(from)
                }
                .flatMap { signedUp: Boolean -> AccountLoginFlows.waitForLogin(context) }
                .doOnNext { loggedIn: Boolean ->
                    JTProfileManager.getInstance().setSignUpDate(profileMap["signUpDate"]!!.toLong())
                    // Kids mode also marks the sign-up status as -1. The line above requires
                    // buildSignUpProperties to have put a numeric "signUpDate", or it throws.
                    if (StoreChannel.isKidsMode()) {
                        JTProfileManager.getInstance().setSignUpStatus(-1)
                    }
                }
                .flatMap { loggedIn: Boolean ->
                    if (!VipGate.isEnabled()) {
                        // With the gate off, the login value passes through. Otherwise the value
                        // from VipGate.refresh replaces it, and startNextStep runs for either
                        // value.
                        Observable.just(loggedIn)
                    } else {
                        Observable.just(true).compose(NetworkTransformers.ioTransformer()).flatMap { ignore: Boolean -> VipGate.refresh() }
                    }
                }
                .compose(NetworkTransformers.mainTransformer())
                .doOnNext { done: Boolean -> startNextStep() }
                .doOnError { e: Throwable -> unlockInput() }
                .onErrorResumeNext { t: Throwable -> handleSignUpError(t) }
                .doOnSubscribe { disposable ->
                    lockInput()
                    // The username start event fires at subscription, together with the input
                    // lock.
                    if (isUsername) {
                        DownloadTaskHelper.onUsernameSignUpStart(agreeAdPush)
                    }
                }
                .compose(bindUntilEvent<Any>(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun handleSignUpError(throwable: Throwable): Observable<Boolean> {
        // Any failure that isn't a JTException has no code and shows the generic error dialog.
        val code = (throwable as? JTException)?.code
        // Code 0 records state 1 in the view model and leaves the screen. It pops to
        // arg_back_destination_id when that is positive, otherwise it pops the current entry. The
        // false value it returns reaches only the empty subscriber, so startNextStep doesn't run.
        if (code == 0) {
            viewModel!!.updateState(1)
            val backDestinationId = requireArguments().getInt("arg_back_destination_id", 0)
            if (backDestinationId > 0) {
                popBackStackTo(backDestinationId)
            } else {
                popCurrentBackStack()
            }
            return Observable.just(false)
        }
        // An unavailable network takes precedence over the code. Otherwise a JTException with code
        // 409 gives the operation_failed text plus " (code:409)", and any other failure gives no
        // suffix.
        val message = if (!MtcDelegate.isNetworkAvailable()) {
            getString(R.string.network_unavailable)
        } else {
            getString(R.string.operation_failed) + if (code != null) " (code:$code)" else ""
        }
        return showErrorDialog(message)
    }

    /**
     * The parameter holds the message text itself. The returned dialog Observable does nothing
     * until subscribed; handleSignUpError's result is subscribed by the resumed chain, and
     * showSetPasswordError subscribes directly.
     */
    private fun showErrorDialog(errorFlag: String): Observable<Boolean> {
        return ConfirmDialog.Builder(this)
                .setTitle(getString(R.string.dialog_error_title))
                .setMessage(errorFlag)
                .setPositiveText(getString(R.string.ok))
                .setPositiveColor(ThemeUtils.getAttrColorList(this, R.attr.dialogPositiveColor))
                .build()
                .request()
    }

    /**
     * The analytics event fires only when the dialog emits true. This subscription isn't bound to
     * the view lifecycle.
     */
    private fun showErrorThenRetry(msg: String, errorFlag: String) {
        ConfirmDialog.Builder(this)
                .setMessage(msg)
                .setPositiveText(getString(R.string.ok))
                .setPositiveColor(ThemeUtils.getAttrColorList(this, R.attr.dialogPositiveColor))
                .build()
                .request()
                .filter { confirmed: Boolean -> confirmed }
                .doOnNext { confirmed: Boolean -> DownloadTaskHelper.onErrorConfirm(errorFlag) }
                .subscribe()
    }

    /**
     * Picks the message the same way as handleSignUpError but never appends a code.
     */
    private fun showSetPasswordError(throwable: Throwable) {
        val message = if (!MtcDelegate.isNetworkAvailable()) {
            getString(R.string.network_unavailable)
        } else {
            getString(R.string.operation_failed)
        }
        showErrorDialog(message).subscribe()
    }

    private fun reportSetPasswordFail(throwable: Throwable) {
        DownloadTaskHelper.onFail(from, "fail")
        LogUtil.report("setPasswordFail", "setPasswordFail")
    }

    private fun logSignUpFailure(throwable: Throwable) {
        // For a failure that isn't a JTException, the code is null and the report reads
        // "statCode=null".
        LogUtil.report("signup_fail:statCode=" + (throwable as? JTException)?.code, "signup_fail")
    }

    /**
     * On the sign-up activity the mode checks run in order, family, normal, custom, and only the
     * first match acts. Then come the login activity and change-password, where the pop includes
     * the nav_change_password destination before the toast. Anything else just pops this screen.
     */
    private fun startNextStep() {
        if (activity is JTSignUpSupportActivity) {
            when {
                StoreChannel.isFamilyMode() -> {
                    parentHost!!.start(JTFamilySignUpCreateOrJoinGuideSupportFragment::class.java.newInstance())
                }
                StoreChannel.isNormalMode() -> {
                    (activity as JTSignUpSupportActivity).setResultAndFinish(trackFromPath)
                }
                StoreChannel.isCustomChannel() -> {
                    JTSignUpSupportActivity.startFromSupportFragment(parentHost!!)
                }
                else -> navigateTo(R.id.nav_sign_up_next)
            }
        } else if (activity is JTLoginSupportActivity) {
            (activity as JTLoginSupportActivity).setResultAndFinish(trackFromPath)
        } else if (from == FROM_CHANGE_PASSWORD) {
            popBackStackWithInclusive(R.id.nav_change_password, true)
            MessageUtils.showToast(R.string.password_changed)
        } else {
            popCurrentBackStack()
        }
    }

    // Leaving the field with unmet conditions marks them, and the field, as failed.
    private fun onPasswordFocusChanged(v: View?, hasFocus: Boolean) {
        binding.tilPassword.setEndIconVisible(hasFocus)
        if (!lengthValid) {
            setConditionState(binding.tvConditionLength, if (hasFocus) neutralState else errorState)
        }
        if (StoreChannel.isCustomChannel()) {
            if (!hasUpperCase) {
                setConditionState(binding.tvConditionUpperCaseLetter, if (hasFocus) neutralState else errorState)
            }
            if (!hasLowerCase) {
                setConditionState(binding.tvConditionLowerCaseLetter, if (hasFocus) neutralState else errorState)
            }
            if (!hasNumber) {
                setConditionState(binding.tvConditionNumber, if (hasFocus) neutralState else errorState)
            }
            // && binds tighter than ||, so the field is selected only when it is unfocused and at
            // least one condition is unmet.
            binding.tilPassword.isSelected = !(hasFocus || lengthValid && hasUpperCase && hasLowerCase && hasNumber)
        } else {
            binding.tilPassword.isSelected = !(hasFocus || lengthValid)
        }
    }

    private fun onConfirmFocusChanged(v: View?, hasFocus: Boolean) {
        binding.tilConfirmPassword.isEndIconVisible = hasFocus
    }

    // Disabled shows the error icon, selected the satisfied icon, otherwise the neutral icon.
    private fun setConditionIcon(textView: VectorCompatTextView) {
        val context = requireContext()
        // All three icons are tinted copies of fresh drawables, one for each visual state.
        val icon = DrawableUtils.tint(AppCompatResources.getDrawable(context, R.drawable.ic_check), ThemeUtils.getAttrColor(this, android.R.attr.textColorSecondary))
        val checkedIcon = DrawableUtils.tint(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_check), ThemeUtils.getAttrColor(this, R.attr.conditionSatisfiedColor))
        val errorIcon = DrawableUtils.tint(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_close), ThemeUtils.getAttrColor(this, R.attr.conditionErrorColor))
        val stateListDrawable = StateListDrawable()
        // A StateListDrawable uses the first matching entry, so disabled (error) wins over
        // selected. The empty state set matches everything and must stay last.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), errorIcon)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), checkedIcon)
        stateListDrawable.addState(intArrayOf(), icon)
        textView.setDrawableStart(stateListDrawable)
    }
}
