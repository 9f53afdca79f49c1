/*
 * Handles sign-in with an ID and password, plus a forgot-password path that leads to an email
 * reset, Google or Huawei sign-in, or parent verification in the kids-pro channel. Each action is
 * an Rx stream bound to DESTROY_VIEW. On subscribe, the stream puts one button into loading and
 * disables the other controls. On error, setLoginedUser restores them; for the forgot-password
 * streams, resetForgotPasswordState restores them in doFinally. Errors are cast to JTException,
 * and handleLoginError turns their codes into dialogs. Email reset is started through the
 * grandparent host with request code 1, and onFragmentResult then signs in with the email it
 * returns.
 */
package com.zenrimex.cyvabex.ui.login

import app.errors.ErrorCodeException as JTException
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.base.BaseSupportFragment
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.utils.DialogUtils
import account.AccountLoginFlows
import account.NetworkTransformers
import account.ViewClickObservables
import com.zenrimex.cyvabex.ui.login.JTLoginNavHostSupportFragment
import auth.GoogleAuth as GoogleLoginHelper
import app.vip.VipSyncTasks
import app.dialog.getForgotPasswordChoices
import app.dialog.showChoiceDialog
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.res.ViewIds
import app.account.EmailInputFragment as ResetPwdToInitFragment
import app.databinding.FragmentNavCyvabexIdLoginBinding
import app.system.MtcDelegate
import task.queue.ThemeManager
import analytics.LoginAnalytics as TrackSource
import app.util2.AccountNameValidator
import app.util2.ActivityUtil
import app.util2.KeyboardUtil
import app.util2.LogUtil
import app.util2.MtcUserUtils
import app.util2.StoreChannel
import app.util2.setDefaultPositiveFillButtonBackground

/**
 * Implements FragmentResultListener so the host can deliver the result of the fragment that
 * startEmailReset launches with startForResult.
 */
open class CyvaBexIdLoginNavFragment : BaseNavFragment(ViewIds.fragment_nav_cyvabex_id_login),
    com.zenrimex.cyvabex.base.BaseNavHostFragment.FragmentResultListener {

    companion object

    val binding: FragmentNavCyvabexIdLoginBinding by ViewBindingDelegate()
    /**
     * Lazy, so the validator is built only on the first login click.
     */
    val accountNameValidator: AccountNameValidator by lazy { AccountNameValidator() }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        binding.apply {
            // The end icon is the password field's trailing icon; it shows only while the field
            // has focus.
            etPassword.setOnFocusChangeListener { _, hasFocus -> binding.tilPassword.setEndIconVisible(hasFocus) }
            // The focus listener fires only on later changes, so the current focus sets the
            // starting state.
            tilPassword.setEndIconVisible(etPassword.hasFocus())
            plbForgotPassword.setDefaultPositiveFillButtonBackground()
            tvToPhoneLogin.setDefaultPositiveFillButtonBackground()

            // Every click stream hides the keyboard before acting and stops at DESTROY_VIEW, so
            // callbacks cannot touch a binding whose view is gone.
            ViewClickObservables.clicks(plbLogin)
                .doOnNext {
                    KeyboardUtil.hideKeyboard(context)
                    onLoginClick()
                }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()

            ViewClickObservables.clicks(plbForgotPassword)
                .doOnNext {
                    KeyboardUtil.hideKeyboard(context)
                    onForgotPasswordClick()
                }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()

            ViewClickObservables.clicks(tvToPhoneLogin)
                .doOnNext {
                    KeyboardUtil.hideKeyboard(context)
                    navigate(ResourceIdsPrimary.phone_login_fragment)
                }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrackSource.trackPageShow()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Request code 1 is the one startEmailReset uses. A cancelled result, a missing bundle or
        // a bundle without "arg_email" does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val email = data.getString("arg_email")
            if (email != null) {
                // Starting from just(true) defers the login until subscription, so doOnSubscribe
                // shows the loading state before the request runs.
                io.reactivex.rxjava3.core.Observable.just(true)
                    .flatMap {
                        // The theme is reset on the login thread before switching to the main
                        // thread to navigate. onErrorResumeWith swallows the error after
                        // handleLoginError, so doFinally restores the forgot-password controls on
                        // both outcomes.
                        AccountLoginFlows.loginWithCredentials(requireContext(), "email", email)
                            .doOnNext { ThemeManager.getInstance().reset() }
                    }
                    .compose(NetworkTransformers.observeOnMainThread())
                    .doOnNext { navigateFromLogin() }
                    .doOnError { throwable -> handleLoginError((throwable as JTException).code) }
                    .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                    .doOnSubscribe { showForgotPasswordLoading() }
                    .doFinally { resetForgotPasswordState() }
                    .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                    .subscribe()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // FLAG_SECURE keeps the window out of screenshots and the recents preview while this
        // fragment is started.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onStop() {
        super.onStop()
        // Cleared on stop so the activity's other screens are not left secured.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press while either button is loading, so the user
        // cannot leave during a request; otherwise the base decides.
        return binding.plbLogin.isLoading() || binding.plbForgotPassword.isLoading() || super.onBackPressed()
    }

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun getClassName(): String {
        return "CyvaBexIdLoginNavFragment"
    }

    override fun getTrackFrom(): String {
        return "cyvaBexIdLogin"
    }

    fun onLoginClick() {
        TrackSource.trackLoginClick()
        KeyboardUtil.hideKeyboard(context)
        // The ID is trimmed but the password is passed exactly as typed.
        val id = binding.etId.text.toString().trim()
        val pwd = binding.etPassword.text.toString()
        val error = accountNameValidator.validate(id, false)
        // A nonzero validator result blocks the request: it is tracked, shown as a message and
        // nothing is sent.
        if (error != 0) {
            TrackSource.trackLoginFailed(error)
            val resultString = accountNameValidator.getResultString(requireContext(), error, id)
            showError(resultString)
            return
        }

        io.reactivex.rxjava3.core.Observable.just(true)
            .flatMap {
                // After the password login succeeds, the success is tracked, the theme is reset
                // and a VIP sync runs on the background transformer. finishLogin runs only after
                // both emit, on the main thread.
                AccountLoginFlows.loginWithPassword(requireContext(), "username", id, pwd, null)
                    .doOnNext { TrackSource.trackLoginSucceeded() }
                    .doOnNext { ThemeManager.getInstance().reset() }
            }
            .flatMap { VipSyncTasks.syncAfterLogin().compose(NetworkTransformers.backgroundTransformer()) }
            .compose(NetworkTransformers.observeOnMainThread())
            .doOnNext { finishLogin() }
            .doOnError { setLoginedUser() }
            .doOnError { throwable ->
                val code = (throwable as JTException).code
                // setLoginedUser has already restored the controls by this point. A successful
                // login leaves them disabled, because control passes to the activity.
                TrackSource.trackLoginFailed(code)
                // Code 57604 gets its own dialog naming the ID; any other code, such as 57603,
                // goes through handleLoginError.
                if (code == 57604) {
                    showAccountErrorDialog(id)
                } else {
                    handleLoginError(code)
                }
            }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .doOnSubscribe { showLoginLoading() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * The kids-pro check is read at click time. This stream is not bound to the view lifecycle,
     * unlike the click streams.
     */
    open fun onForgotPasswordClick() {
        io.reactivex.rxjava3.core.Observable.just(StoreChannel.isKidsPro())
            .flatMap { isKidsPro ->
                if (isKidsPro) {
                    TrackSource.trackKidsProForgotPassword()
                    // Unlike the login path, the ID is not trimmed here. An empty ID shows a
                    // dialog and maps its result to empty, which ends the chain.
                    io.reactivex.rxjava3.core.Observable.just(binding.etId.text.toString())
                        .flatMap { cyvaBexId ->
                            if (cyvaBexId.isEmpty()) {
                                // The dialog's emission is replaced by an empty Observable, so
                                // dismissing it never reaches the verification step.
                                ConfirmDialog.Builder(this)
                                    .message(getString(StringIds.input_empty_format, getString(StringIds.cyvabex_id)))
                                    .confirmText(getString(StringIds.dlg_i_know))
                                    .confirmTextColor(ActivityUtil.getAttrColor(this, ResourceIds2.dialog_confirm_color))
                                    .build()
                                    .show()
                                    .flatMap { io.reactivex.rxjava3.core.Observable.empty<String>() }
                            } else {
                                io.reactivex.rxjava3.core.Observable.just(cyvaBexId)
                            }
                        }
                        .flatMap { cyvaBexId ->
                            ProHelper.getInstance()
                                .showVerifyBottomSheetDialog(
                                    context, childFragmentManager,
                                    getString(StringIds.parent_verify_title), DialogUtils.getParentVerifyOptions()
                                )
                                .firstOrError().toObservable().onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                                .doOnNext { option ->
                                    if (option == DialogUtils.ParentRole.ParentAccount.ordinal) {
                                        // Only the first choice from the bottom sheet is taken,
                                        // and errors from the sheet are swallowed. The choice is
                                        // compared with the ordinals of ParentRole: ParentAccount
                                        // passes a Person built from a "username" URI for the ID,
                                        // ParentPhone passes the raw ID, and any other value does
                                        // nothing.
                                        navigateWithArgs(
                                            ResourceIdsPrimary.parent_account_verify_fragment,
                                            bundleOf(
                                                "arg_type" to "parentAccountForgotPassword",
                                                "arg_title_res_id" to StringIds.parent_account_forgot_password_title,
                                                "arg_person" to Person.create(
                                                    MtcUserUtils.buildUserUri("username", cyvaBexId), null, null
                                                ).setName(cyvaBexId)
                                            )
                                        )
                                    } else if (option == DialogUtils.ParentRole.ParentPhone.ordinal) {
                                        navigateWithArgs(
                                            ResourceIdsPrimary.parent_phone_verify_fragment,
                                            bundleOf("arg_cyvabex_id" to cyvaBexId)
                                        )
                                    }
                                }
                        }
                } else {
                    // Negative indices are filtered out. The indices must follow the order of
                    // getForgotPasswordChoices: 2 selects Huawei, 1 selects Google, and any other
                    // value, such as 0, selects email reset.
                    showChoiceDialog(
                        this, StringIds.forgot_password_options_title,
                        getForgotPasswordChoices(requireContext())
                    )
                        .filter { it >= 0 }
                        .doOnNext { which ->
                            if (which == 2) {
                                socialLogin("huawei")
                            } else if (which == 1) {
                                socialLogin("google")
                            } else {
                                startEmailReset()
                            }
                        }
                }
            }
            .subscribe()
    }

    fun startEmailReset() {
        // The host is the grandparent fragment. The cast throws if that fragment is absent or of
        // another type.
        val parentFragment = requireParentFragment().parentFragment
        val host: BaseSupportFragment = parentFragment as JTLoginNavHostSupportFragment
        val fragment = ResetPwdToInitFragment()
        fragment.arguments = bundleOf("arg_type" to 3)
        // Request code 1 must match the check in onFragmentResult.
        host.startForResult(fragment, 1)
    }

    fun handleLoginError(code: Int) {
        // With no network, the network message replaces any code-specific one.
        if (!MtcDelegate.isNetAvailable()) {
            showError(getString(StringIds.network_unavailable))
            return
        }
        // Code 5 falls through to the permission dialog. Every other code shows a message, and
        // unknown codes are logged with the code appended, e.g. 1234 gives "<login_failed>
        // (code:1234)".
        if (code != 5) {
            val message = when (code) {
                57603 -> getString(StringIds.login_credentials_invalid)
                57622 -> getString(
                    StringIds.login_blocked_format,
                    MtcDelegate.getAppName(requireContext()),
                    getString(StringIds.support_contact)
                )
                57623 -> getString(StringIds.login_limited)
                else -> {
                    LogUtil.logEvent("login_fail:statCode=$code", "login_fail")
                    getString(StringIds.login_failed) + " (code:" + code + ")"
                }
            }
            showError(message)
            return
        }
        showPermissionDialog()
    }

    /**
     * The dialog emits a Boolean. Only a false emission, named isNotFeedback here, passes the
     * filter and opens the feedback screen.
     */
    fun showPermissionDialog() {
        ConfirmDialog.Builder(this)
            .title(getString(StringIds.dlg_permission_title))
            .message(getString(StringIds.dlg_permission_content))
            .confirmText(getString(StringIds.dlg_i_know))
            .cancelText(getString(StringIds.struct_save_cancel))
            .confirmTextColor(ActivityUtil.getAttrColor(this, ResourceIds2.dialog_confirm_color))
            .build()
            .show()
            .filter { isNotFeedback -> !isNotFeedback }
            .doOnNext { navigate(ResourceIdsPrimary.feedback_fragment) }
            .subscribe()
    }

    fun finishLogin() {
        // The cast throws unless the host activity is a JTLoginSupportActivity. trackFromPath
        // comes from the base class.
        val loginActivity = activity as JTLoginSupportActivity
        loginActivity.onLoginSuccess(trackFromPath)
    }

    fun showAccountErrorDialog(id: String) {
        ConfirmDialog.Builder(this)
            .title(getString(StringIds.account_error_title))
            .message(id + " " + getString(StringIds.account_error_detail))
            .confirmText(getString(StringIds.dlg_i_know))
            .confirmTextColor(ActivityUtil.getAttrColor(this, ResourceIds2.dialog_confirm_color))
            .build()
            .show()
            .subscribe()
    }

    /**
     * Shared single-button dialog for every error path; its result is ignored.
     */
    fun showError(errorMessage: String) {
        ConfirmDialog.Builder(this)
            .message(errorMessage)
            .confirmText(getString(StringIds.dlg_i_know))
            .confirmTextColor(ActivityUtil.getAttrColor(this, ResourceIds2.dialog_confirm_color))
            .build()
            .show()
            .subscribe()
    }

    fun socialLogin(platform: String) {
        // Any platform other than "huawei" is labelled and handled as Google.
        val platformName: String = if (platform == "huawei") {
            getString(StringIds.huawei)
        } else {
            getString(StringIds.google)
        }
        io.reactivex.rxjava3.core.Observable.just(platform)
            .flatMap {
                when (it) {
                    "huawei" -> HuaweiLoginHelper.getInstance().login(this)
                    else -> GoogleLoginHelper.login(this)
                }
            }
            .flatMap { userInfo ->
                AccountLoginFlows.loginWithCredentials(requireContext(), userInfo.loginType, userInfo.account)
                    .doOnNext { ThemeManager.getInstance().reset() }
            }
            .compose(NetworkTransformers.observeOnMainThread())
            .doOnNext { navigateFromLogin() }
            .doOnError { throwable ->
                when (val code = (throwable as JTException).code) {
                    -122 -> showError(getString(StringIds.social_login_unavailable_format, platformName))
                    // Codes -122 and 1 get platform-specific messages using platformName; all
                    // other codes go through handleLoginError.
                    1 -> showError(getString(StringIds.social_login_error_format, platformName))
                    else -> handleLoginError(code)
                }
            }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .doOnSubscribe { showForgotPasswordLoading() }
            .doFinally { resetForgotPasswordState() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    fun navigateFromLogin() {
        // Used after credential logins (email result and social), whereas a password login ends in
        // finishLogin at the activity.
        navigateWithArgs(ResourceIdsPrimary.login_next_fragment, bundleOf("arg_from" to "login"))
    }

    fun showForgotPasswordLoading() {
        // The forgot-password button shows the spinner while every other input is disabled;
        // resetForgotPasswordState undoes exactly these changes.
        binding.plbForgotPassword.startLoading()
        binding.etId.isEnabled = false
        binding.tilPassword.isEnabled = false
        binding.plbLogin.isEnabled = false
        binding.tvToPhoneLogin.isEnabled = false
    }

    fun showLoginLoading() {
        // Mirror of showForgotPasswordLoading for the login button; setLoginedUser undoes it.
        binding.plbLogin.startLoading()
        binding.etId.isEnabled = false
        binding.tilPassword.isEnabled = false
        binding.plbForgotPassword.isEnabled = false
        binding.tvToPhoneLogin.isEnabled = false
    }

    fun resetForgotPasswordState() {
        binding.plbForgotPassword.reset()
        binding.etId.isEnabled = true
        binding.tilPassword.isEnabled = true
        // Login is re-enabled whatever the fields hold, as no listener would enable it later
        binding.plbLogin.isEnabled = true
        binding.tvToPhoneLogin.isEnabled = true
    }

    /**
     * Restores the controls after a failed password login. Like resetForgotPasswordState, it
     * re-enables login without checking the fields.
     */
    fun setLoginedUser() {
        binding.plbLogin.reset()
        binding.etId.isEnabled = true
        binding.tilPassword.isEnabled = true
        binding.plbForgotPassword.isEnabled = true
        binding.tvToPhoneLogin.isEnabled = true
    }
}
