/*
 * Runs a password-change screen. A text watcher on etPassword checks its length and, in the custom
 * store channel, its upper-case, lower-case and digit rules, and each result sets the look of a
 * condition row. Continue runs the checks again, then sends the etNewPassword and etPassword texts
 * to UeRequests.changePassword; on success it pops the screen, and on failure it shows an error
 * dialog. The forgot-password link picks a verification route by store channel, and every route
 * that succeeds navigates to the same introduction destination tagged changePassword. The four
 * rule flags are written by the watcher and read by the focus handler and the submit check.
 */
package com.zenrimex.cyvabex.ui.account

import account.UeRequests
import account.ViewClickObservables
import android.app.Activity
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import auth.GoogleAuth
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.getDeviceId
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.utils.DialogUtils
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.cyvabex.cloud.lemon.MtcUeDb
import app.config.AppConstants
import databinding.FragmentNavChangePasswordBinding
import app.dialog2.ConfirmDialog
import app.account.EmailInputFragment
import app.errors.ErrorCodeException as JTException
import res.LayoutIds
import app.res.ResourceIds
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import app.res.StringIds
import app.res.ViewIds
import account2.SocialUserInfo
import app.system.MtcDelegate
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavHostSupportFragment
import app.util2.ActivityUtil
import app.util2.DrawableUtils
import app.util2.MessageUtils
import app.util2.StoreChannel
import util.setTextButtonStyle
import app.binding2.ViewBindingDelegate

/**
 * 修改密码页面
 */
class ChangePasswordNavFragment : BaseNavFragment(LayoutIds.fragment_nav_change_password),
    BaseNavHostFragment.FragmentResultListener {

    private val binding: FragmentNavChangePasswordBinding by ViewBindingDelegate()
    /**
     * Display states passed to applyConditionStyle: invalidState (0) shows a row as unmet,
     * validState (1) as met, and neutralState (2) greys it out. Only applyConditionStyle tells
     * them apart.
     */
    private var invalidState = 0
    private val validState = 1
    private val neutralState = 2
    private var lengthValid = false
    /**
     * Outside the custom channel these three flags start as true and are never re-evaluated, so
     * submitPasswordChange enforces only the length rule there. In the custom channel they start
     * false until the watcher first runs.
     */
    private var upperCaseValid = !StoreChannel.isCustomChannel()
    private var lowerCaseValid = !StoreChannel.isCustomChannel()
    private var numberValid = !StoreChannel.isCustomChannel()

    companion object {
        /**
         * 本地保存的密码等于设备 ID 或长度超过 16 时返回 true
         */
        fun isStoredPasswordInvalid(): Boolean {
            // A null stored password counts as valid, so isFeatureEnabled returns true when
            // nothing is stored. For example, a stored value of 17 characters is invalid whatever
            // its content.
            val password = MtcUeDb.Mtc_UeDbGetPassword()
            if (password != null) {
                val deviceId = getDeviceId()
                if (password == deviceId || password.length > 16) {
                    return true
                }
            }
            return false
        }

        /**
         * A password of the user's own is stored, so it can be changed; otherwise the account
         * screen offers to set one.
         */
        fun isFeatureEnabled(): Boolean = !isStoredPasswordInvalid()
    }

    override fun getClassName(): String = "ChangePasswordNavFragment"

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun getTrackFrom(): String? = "password"

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Request code 1 is the one openParentAccountForm passes to startForResult. Only a
        // successful email verification arrives here and leads on to the introduction destination.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            navigate(ViewIds.resourceIdIntroduction, bundleOf("arg_from" to "changePassword"))
        }
    }

    override fun onStart() {
        super.onStart()
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays while
        // this screen is visible. onStop clears it again, because the flag belongs to the activity
        // window that other screens share.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onStop() {
        super.onStop()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        binding.etNewPassword.setOnFocusChangeListener { v, hasFocus -> onNewPasswordFocusChanged(v, hasFocus) }
        // End icons show only on the focused field. This line sets the starting state, because the
        // focus listener fires only on later changes; the same applies to the other two fields.
        binding.tilNewPassword.setEndIconVisible(binding.etNewPassword.hasFocus())
        // Only etPassword is checked against the rules. Each edit recomputes the flags from the
        // whole text and marks each row met or unmet, never neutral.
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                lengthValid = AppConstants.lengthRule().matches(s.toString())
                applyConditionStyle(
                    binding.tvConditionLength,
                    if (lengthValid) validState else invalidState
                )
                if (StoreChannel.isCustomChannel()) {
                    upperCaseValid = AppConstants.upperCaseRule().matches(s.toString())
                    lowerCaseValid = AppConstants.lowerCaseRule().matches(s.toString())
                    numberValid = AppConstants.numberRule().matches(s.toString())
                    applyConditionStyle(
                        binding.tvConditionUpperCaseLetter,
                        if (upperCaseValid) validState else invalidState
                    )
                    applyConditionStyle(
                        binding.tvConditionLowerCaseLetter,
                        if (lowerCaseValid) validState else invalidState
                    )
                    applyConditionStyle(
                        binding.tvConditionNumber,
                        if (numberValid) validState else invalidState
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.etPassword.setOnFocusChangeListener { v, hasFocus -> onPasswordFocusChanged(v, hasFocus) }
        binding.tilPassword.setEndIconVisible(binding.etPassword.hasFocus())
        // Each row gets a state-list icon once. After that, applyConditionStyle only flips the
        // selected and enabled flags, and the drawable follows them.
        setConditionIcon(binding.tvConditionLength)
        if (StoreChannel.isCustomChannel()) {
            setConditionIcon(binding.tvConditionUpperCaseLetter)
            setConditionIcon(binding.tvConditionLowerCaseLetter)
            setConditionIcon(binding.tvConditionNumber)
        }
        binding.etConfirmPassword.setOnFocusChangeListener { v, hasFocus -> onConfirmFocusChanged(v, hasFocus) }
        binding.tilConfirmPassword.setEndIconVisible(binding.etConfirmPassword.hasFocus())
        binding.plbForgotPassword.textView.setTextButtonStyle()
        // Both click streams are disposed when the view is destroyed, so their handlers never
        // reach binding afterwards.
        ViewClickObservables.clicks(binding.tvContinue)
            .doOnNext { onContinueClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.clicks(binding.plbForgotPassword)
            .doOnNext { onForgotClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Turns a failed third-party verification into a message that names the provider. Any channel
     * other than "huawei" is named as Google.
     */
    private inner class ErrorHandler(private val channel: String) : io.reactivex.rxjava3.functions.Consumer<Throwable> {
        override fun accept(t: Throwable) {
            val channelName = if ("huawei" == channel) {
                getString(StringIds.huawei)
            } else {
                getString(StringIds.google)
            }
            if (t is JTException) {
                // Reason 1 is the code that verifyUserInfo raises on an id mismatch. -122 gets the
                // login-error text, and every other failure gets the generic verify-failed text.
                if (t.reason == 1) {
                    MessageUtils.showErrorMessage(getString(StringIds.third_party_account_mismatch, channelName))
                    return
                } else if (t.reason == -122) {
                    MessageUtils.showErrorMessage(getString(StringIds.third_party_login_error, channelName))
                    return
                }
            }
            MessageUtils.showErrorMessage(getString(StringIds.third_party_verify_failed, channelName))
        }
    }

    private fun onNewPasswordFocusChanged(v: View, hasFocus: Boolean) {
        binding.tilNewPassword.setEndIconVisible(hasFocus)
    }

    /**
     * Rows whose rule is met keep their selected look. Unmet rows show as unmet while the field
     * has focus and are greyed out once it loses focus.
     */
    private fun onPasswordFocusChanged(v: View, hasFocus: Boolean) {
        binding.tilPassword.setEndIconVisible(hasFocus)
        if (!lengthValid) {
            applyConditionStyle(
                binding.tvConditionLength,
                if (hasFocus) invalidState else neutralState
            )
        }
        binding.tilPassword.isSelected = !hasFocus && !lengthValid
        if (StoreChannel.isCustomChannel()) {
            if (!upperCaseValid) {
                applyConditionStyle(
                    binding.tvConditionUpperCaseLetter,
                    if (hasFocus) invalidState else neutralState
                )
            }
            if (!lowerCaseValid) {
                applyConditionStyle(
                    binding.tvConditionLowerCaseLetter,
                    if (hasFocus) invalidState else neutralState
                )
            }
            if (!numberValid) {
                applyConditionStyle(
                    binding.tvConditionNumber,
                    if (hasFocus) invalidState else neutralState
                )
            }
            // The layout is marked selected only when focus has left and at least one rule is
            // unmet. For example, unfocused with enough length but no digit gives true, and any
            // focused state gives false.
            binding.tilPassword.isSelected =
                !hasFocus && (!lengthValid || !upperCaseValid || !lowerCaseValid || !numberValid)
        } else {
            binding.tilPassword.isSelected = !hasFocus && !lengthValid
        }
    }

    private fun onConfirmFocusChanged(v: View, hasFocus: Boolean) {
        binding.tilConfirmPassword.setEndIconVisible(hasFocus)
    }

    private fun onForgotClicked(v: View) {
        checkVerifyState()
    }

    private fun onContinueClicked(v: View) {
        submitPasswordChange()
    }

    /**
     * Kids mode is checked first, so a build that is both kids mode and custom channel takes the
     * parent-verification route.
     */
    private fun checkVerifyState() {
        when {
            StoreChannel.isKidsMode() -> startPasswordVerification()
            StoreChannel.isCustomChannel() -> startVerifyAccount()
            else -> showVerifyDialog()
        }
    }

    private fun showVerifyDialog() {
        val items = buildVerifyOptions()
        DialogUtils.showSingleChoiceSheet(
            this,
            StringIds.forgot_password,
            items,
            object : DialogUtils.OnChoiceListener {
                override fun onSelected(which: Int) {
                    // Indices follow buildVerifyOptions: 0 is email, 1 is Google, then Huawei only
                    // when supported, and phone comes last. Without Huawei support the phone row
                    // is index 2, which is why branch 2 repeats the support check and falls back
                    // to startVerifyAccount.
                    when (which) {
                        0 -> openParentAccountForm()
                        1 -> verifyWithChannel("google")
                        2 -> {
                            if (HuaweiLoginHelper.getInstance().isSupport(context)) {
                                verifyWithChannel("huawei")
                            } else {
                                startVerifyAccount()
                            }
                        }
                        else -> startVerifyAccount()
                    }
                }

                override fun onCanceled() {
                    // no-op
                }
            }
        )
    }

    private fun buildVerifyOptions(): List<DialogUtils.ChoiceItem> {
        val options = ArrayList<DialogUtils.ChoiceItem>()
        options.add(
            DialogUtils.ChoiceItem(
                ResourceIds.ic_verify_email,
                getString(StringIds.verify_with, getString(StringIds.email)),
                ResourceIdsSecondary.email_color
            )
        )
        options.add(
            DialogUtils.ChoiceItem(
                ResourceIds.ic_google,
                getString(StringIds.verify_with, getString(StringIds.google)),
                ResourceIdsSecondary.google_color
            )
        )
        if (HuaweiLoginHelper.getInstance().isSupport(context)) {
            options.add(
                DialogUtils.ChoiceItem(
                    ResourceIds.ic_huawei,
                    getString(StringIds.verify_with, getString(StringIds.huawei_id)),
                    ResourceIdsSecondary.huawei_color
                )
            )
        }
        // The phone row has two lines. Its second line, the tip, is found with indexOf and drawn
        // at three-quarter size in its own color. With a first line of 17 characters, the span
        // runs from index 18 to the end.
        val summaryText = getString(StringIds.verify_with, getString(StringIds.phone_number)).let {
            "$it\n${getString(StringIds.verify_phone_tip)}"
        }
        val spanSummary = SpannableString(summaryText)
        val phoneText = getString(StringIds.verify_phone_tip)
        val phoneStart = summaryText.indexOf(phoneText)
        val phoneEnd = phoneStart + phoneText.length
        spanSummary.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    ResourceIdsSecondary.verify_phone_tip_color
                )
            ),
            phoneStart,
            phoneEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanSummary.setSpan(
            RelativeSizeSpan(0.75f),
            phoneStart,
            phoneEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        options.add(
            DialogUtils.ChoiceItem(
                ResourceIds.ic_phone,
                spanSummary,
                ResourceIdsSecondary.phone_color,
                null,
                ResourceIds.ic_verify_phone_end
            )
        )
        return options
    }

    private fun openParentAccountForm() {
        // This screen is expected to sit two fragment levels below
        // UserCenterNavHostSupportFragment. The unchecked cast throws if the grandparent is
        // missing or of another type.
        val parent = requireParentFragment().parentFragment as UserCenterNavHostSupportFragment
        val fragment = EmailInputFragment().apply {
            arguments = bundleOf("arg_type" to 2)
        }
        parent.startForResult(fragment, 1)
    }

    private fun verifyWithChannel(channel: String) {
        // The sign-in result flows into verifyUserInfo and then into navigation. doOnSubscribe
        // starts the forgot-link spinner, and doFinally restores the controls on completion, error
        // or disposal.
        io.reactivex.rxjava3.core.Observable.just(channel)
            .flatMap { buildLoginObservable(channel, it) }
            .map { verifyUserInfo(it) }
            .doOnNext { navigateToNextStep(it) }
            .doOnError(ErrorHandler(channel))
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .doOnSubscribe { onSubmitStarted(it) }
            .doFinally { onRequestFinished() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * The channel string alone picks the provider; the token argument is ignored.
     */
    private fun buildLoginObservable(channel: String, @Suppress("UNUSED_PARAMETER") token: String): io.reactivex.rxjava3.core.ObservableSource<SocialUserInfo> {
        return if ("huawei" == channel) {
            HuaweiLoginHelper.getInstance().login(this)
        } else {
            GoogleAuth.createSignInFlow(this)
        }
    }

    private fun verifyUserInfo(result: SocialUserInfo): Boolean {
        val profileManager = JTProfileManager.getInstance()
        // The stored id is chosen by the user type on the returned result, not by the channel that
        // was requested.
        val storedId = if ("huawei" == result.mtcUserType) {
            profileManager.ueHuawei
        } else {
            profileManager.ueGoogle
        }
        // A mismatch fails the stream with reason 1, the case that ErrorHandler checks for. This
        // includes a null stored id compared against a non-null returned id.
        if (storedId != result.id) {
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(JTException(1))
        }
        return true
    }

    private fun navigateToNextStep(@Suppress("UNUSED_PARAMETER") it: Boolean) {
        navigate(ViewIds.resourceIdIntroduction, bundleOf("arg_from" to "changePassword"))
    }

    private fun startVerifyAccount() {
        // Only a true result from phone verification leads on. A false result is dropped by the
        // filter, and the screen stays as it is.
        io.reactivex.rxjava3.core.Observable.just(false)
            .flatMap { buildParentAccountObservable(it) }
            .filter { isPasswordVerified(it) }
            .doOnNext { navigateAfterVerifyAlt(it) }
            .subscribe()
    }

    private fun navigateAfterVerifyAlt(@Suppress("UNUSED_PARAMETER") it: Boolean) {
        navigate(ViewIds.resourceIdIntroduction, bundleOf("arg_from" to "changePassword"))
    }

    private fun isPasswordVerified(isVerifyOk: Boolean): Boolean = isVerifyOk

    private fun buildParentAccountObservable(@Suppress("UNUSED_PARAMETER") it: Boolean): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
        val phone = JTProfileManager.getInstance().phone
        // Request type 1 is used when the profile has no phone, and 5 when it has one.
        val requestType = if (phone.isNullOrEmpty()) 1 else 5
        return VerifyPhoneHelper.createForFragment(this, requestType)
    }

    private fun startPasswordVerification() {
        io.reactivex.rxjava3.core.Observable.just(false).flatMap { buildVerifyObservable(it) }.filter { isVerifyPassed(it) }
            .doOnNext { navigateAfterVerifyAlt(it) }.subscribe()
    }

    private fun buildVerifyObservable(@Suppress("UNUSED_PARAMETER") it: Boolean): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
        // With more than one parent role, the user picks one in a bottom sheet and firstOrError
        // takes that choice. An error anywhere in that chain becomes false, which the caller's
        // filter drops. With a single role the list is read at index 0, so getParentTypes must
        // return at least one entry.
        val parentRoles = DialogUtils.getParentTypes()
        return if (parentRoles.size > 1) {
            ProHelper.getInstance()
                .showVerifyBottomSheetDialog(
                    context,
                    childFragmentManager,
                    getString(StringIds.verify_identity),
                    parentRoles
                )
                .firstOrError()
                .toObservable()
                .flatMap {
                    buildVerifyTypeObservable(it)
                }
                .onErrorReturnItem(false)
        } else if (parentRoles[0] === DialogUtils.ParentRole.ParentAccount) {
            ProHelper.getInstance().requestParentAccount(
                childFragmentManager,
                "parentAccountForgotPassword"
            )
        } else {
            // A single role that is not ParentAccount goes straight to phone verification with
            // request type 4.
            VerifyPhoneHelper.createForFragment(this, 4)
        }
    }

    private fun buildVerifyTypeObservable(type: Int): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
        val phone = JTProfileManager.getInstance().parentPhone
        val phoneEmpty = phone.isNullOrEmpty()
        // The sheet emits a role's ordinal, so the comparison uses ParentAccount.ordinal. An empty
        // parent phone selects the parentAccountAdd flow, or phone request type 1 instead of 4.
        return if (type == DialogUtils.ParentRole.ParentAccount.ordinal) {
            if (phoneEmpty) {
                ProHelper.getInstance().requestParentAccount(childFragmentManager, "parentAccountAdd")
            } else {
                ProHelper.getInstance().requestParentAccount(childFragmentManager, "parentAccountForgotPassword")
            }
        } else {
            VerifyPhoneHelper.createForFragment(this, if (phoneEmpty) 1 else 4)
        }
    }

    private fun isVerifyPassed(isVerifyOk: Boolean): Boolean = isVerifyOk

    private fun onSubmitStarted(@Suppress("UNUSED_PARAMETER") disposable: io.reactivex.rxjava3.disposables.Disposable) {
        startLoading()
    }

    private fun onRequestFinished() {
        refreshSubmitState()
    }

    /**
     * Forgot-link loading: this disables Continue and all three fields while a third-party
     * verification runs.
     */
    private fun startLoading() {
        binding.plbForgotPassword.startLoading()
        binding.tvContinue.isEnabled = false
        binding.tilNewPassword.isEnabled = false
        binding.tilPassword.isEnabled = false
        binding.tilConfirmPassword.isEnabled = false
    }

    /**
     * Continue loading: this mirrors startLoading but disables the forgot link instead of
     * Continue.
     */
    private fun startContinueLoading() {
        binding.tvContinue.startLoading()
        binding.tilNewPassword.isEnabled = false
        binding.tilPassword.isEnabled = false
        binding.tilConfirmPassword.isEnabled = false
        binding.plbForgotPassword.isEnabled = false
    }

    private fun refreshSubmitState() {
        binding.plbForgotPassword.stopLoading()
        // Continue is re-enabled only when all three fields hold non-blank text.
        binding.tvContinue.isEnabled =
            !binding.etNewPassword.text.isNullOrBlank() &&
                    !binding.etPassword.text.isNullOrBlank() &&
                    !binding.etConfirmPassword.text.isNullOrBlank()
        binding.tilNewPassword.isEnabled = true
        binding.tilPassword.isEnabled = true
        binding.tilConfirmPassword.isEnabled = true
    }

    private fun submitPasswordChange() {
        // Checks run in order and stop at the first failure. For example, a short password with no
        // digit reports only the length rule.
        if (!lengthValid) {
            MessageUtils.showErrorMessage(getString(StringIds.password_min_length, AppConstants.WEB_PWD_MIN_LENGTH))
            return
        }
        if (!upperCaseValid) {
            MessageUtils.showErrorMessage(getString(StringIds.password_need_upper_case))
            return
        }
        if (!lowerCaseValid) {
            MessageUtils.showErrorMessage(getString(StringIds.password_need_lower_case))
            return
        }
        if (!numberValid) {
            MessageUtils.showErrorMessage(getString(StringIds.password_need_number))
            return
        }
        val password = binding.etPassword.text.toString()
        val confirmPassword = binding.etConfirmPassword.text.toString()
        // etPassword must equal etConfirmPassword, and etNewPassword must differ from etPassword.
        // Both checks run only after all the rule checks pass.
        if (password != confirmPassword) {
            MessageUtils.showErrorMessage(getString(StringIds.password_not_match))
            return
        }
        val newPassword = binding.etNewPassword.text.toString()
        if (newPassword == password) {
            MessageUtils.showErrorMessage(StringIds.password_same_as_old)
            return
        }
        // The arguments are the etNewPassword text, then the etPassword text. Success shows a
        // message and pops the screen, so the controls are not restored on that path. Failure
        // restores the controls and opens the error dialog, and the error is then replaced by an
        // empty stream.
        UeRequests.changePassword(newPassword, password)
            .doOnError { onChangeFailed(it) }
            .doOnNext { onChangeSuccess(it) }
            .doOnSubscribe { onChangeStarted(it) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun onChangeStarted(@Suppress("UNUSED_PARAMETER") it: io.reactivex.rxjava3.disposables.Disposable) {
        startContinueLoading()
    }

    private fun onChangeSuccess(@Suppress("UNUSED_PARAMETER") it: Boolean) {
        showPasswordChangedToast()
    }

    private fun showPasswordChangedToast() {
        MessageUtils.showInfoMessage(StringIds.password_changed)
        popCurrentBackStack()
    }

    private fun onChangeFailed(it: Throwable) {
        stopContinueLoading()
        showErrorDialog((it as JTException).reason)
    }

    private fun stopContinueLoading() {
        binding.tvContinue.stopLoading()
        binding.tilNewPassword.isEnabled = true
        binding.tilPassword.isEnabled = true
        binding.tilConfirmPassword.isEnabled = true
        binding.plbForgotPassword.isEnabled = true
    }

    private fun showErrorDialog(reason: Int) {
        ConfirmDialog.Builder(this)
            .setTitle(getString(StringIds.change_password_failed))
            .setMessage(
                getString(
                    when {
                        // Reason 9 maps to an incorrect password. Any other reason is reported by
                        // the current connectivity; for example, reason 3 with a network available
                        // shows the retry text.
                        reason == 9 -> StringIds.password_incorrect
                        MtcDelegate.isNetAvailable() -> StringIds.request_failed_retry
                        else -> StringIds.network_unavailable
                    }
                )
            )
            .setConfirmText(getString(StringIds.ok))
            .build()
            .observe()
            .subscribe()
    }

    /**
     * validState gives selected and enabled, invalidState gives enabled only, and neutralState
     * gives neither. setConditionIcon's drawable reads exactly these two flags.
     */
    private fun applyConditionStyle(view: TextView, state: Int) {
        view.isSelected = state == validState
        view.isEnabled = state != neutralState
    }

    private fun setConditionIcon(view: VectorCompatTextView) {
        val normalTint = ActivityUtil.resolveThemeColor(this, android.R.attr.textColorSecondary)
        val unselectedTint = ActivityUtil.resolveThemeColor(this, ResourceIdsPrimary.conditionValidColor)
        val selectedTint = ActivityUtil.resolveThemeColor(this, ResourceIdsPrimary.conditionDisabledColor)
        val normalDrawable = DrawableUtils.tintDrawable(
            AppCompatResources.getDrawable(requireContext(), ResourceIds.ic_condition_check),
            normalTint
        )
        val unselectedDrawable = DrawableUtils.tintDrawable(
            AppCompatResources.getDrawable(requireContext(), ResourceIds.ic_condition_check),
            unselectedTint
        )
        val selectedCheckDrawable = DrawableUtils.tintDrawable(
            AppCompatResources.getDrawable(requireContext(), ResourceIds.ic_condition_disabled),
            selectedTint
        )
        // States are matched from the top, and the first match wins. A row that is not enabled
        // shows ic_condition_disabled tinted conditionDisabledColor, a selected row shows the
        // check tinted conditionValidColor, and the empty set catches the rest with the secondary
        // text color. The empty set must stay last because it matches every state.
        val stateList = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), selectedCheckDrawable)
            addState(intArrayOf(android.R.attr.state_selected), unselectedDrawable)
            addState(IntArray(0), normalDrawable)
        }
        view.setDrawableStart(stateList)
    }

}
