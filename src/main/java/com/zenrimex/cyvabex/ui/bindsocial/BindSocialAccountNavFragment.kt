/*
 * Presents the ways to link an account (email, Google, Huawei, phone) plus a skip action, with
 * each row's clicks turned into Rx streams that are disposed when the view is destroyed. A Google
 * or Huawei tap runs the provider sign-in, then a bind request without force; if that fails with
 * reason 0, a confirm dialog offers a forced rebind. Any bind result leaves for the sign-up
 * activity. showLoading and hideLoading disable the buttons and swap arrow and spinner on the
 * chosen provider's row around this flow. The phone path opens the phone screen at once when
 * VipGate allows it, or after a purchase flow returns code -1.
 */
package com.zenrimex.cyvabex.ui.bindsocial

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import account.NetworkTransformers
import account.ViewClickObservables
import analytics.DownloadTaskHelper
import app.analytics.events.PayTracker as TrackFromHelper
import auth.GoogleAuth
import com.zenrimex.cyvabex.base.BaseNavFragment
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.zenrimex.cyvabex.ui.signup.JTSignUpNavHostSupportFragment
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentNavBindSocialAccountBinding
import app.dialog2.ConfirmDialog
import app.lifecycle.LifecycleEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import app.account.EmailInputFragment
import account2.SocialBindFlow
import account2.SocialUserInfo
import util.MenuUtils
import app.util2.MessageUtils
import app.binding2.ViewBindingDelegate
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

class BindSocialAccountNavFragment : BaseNavFragment(R.layout.fragment_nav_bind_social_account) {

    val binding: FragmentNavBindSocialAccountBinding by ViewBindingDelegate()

    override fun getToolbar() = binding.toolbar

    override fun getClassName() = "BindSocialAccountNavFragment"

    override fun getTrackFrom() = "socialAccounts"

    override fun onBackPressed() = true

    override fun inflateToolbarMenu(menu: Menu) {
        // Item id 1 is always shown in the toolbar, and tapping it leaves the screen the same way
        // a successful bind does.
        menu.add(0, 1, 0, R.string.skip).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            MenuUtils.setOnMenuItemClick(this@BindSocialAccountNavFragment, this) {
                exitOnSkip()
            }
        }
        super.inflateToolbarMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so the show event is tracked once per fragment instance, not again
        // when only the view is recreated.
        DownloadTaskHelper.trackShow()
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        // One ColorStateList is shared by both spinners so Google and Huawei loading look the
        // same.
        val tintList = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), R.color.progress_tint)
        )
        binding.pbGoogle.indeterminateTintList = tintList
        binding.pbHuawei.indeterminateTintList = tintList

        // Each click stream is bound to DESTROY_VIEW, so a recreated view does not stack a second
        // subscription on the rows.
        ViewClickObservables.clicks(binding.clEmail).doOnNext {
            openEmailSignUp(it)
        }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()

        ViewClickObservables.clicks(binding.clGoogle).doOnNext {
            onGoogleClick(it)
        }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()

        ViewClickObservables.clicks(binding.clHuawei).doOnNext {
            onHuaweiClick(it)
        }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()

        ViewClickObservables.clicks(binding.clSms).doOnNext {
            onPhoneClick(it)
        }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    private fun openEmailSignUp(view: View) {
        DownloadTaskHelper.trackClick("email")
        (requireParentFragment().parentFragment as JTSignUpNavHostSupportFragment).run {
            start(EmailInputFragment().apply {
                arguments = bundleOf("arg_type" to 1)
            })
        }
    }

    private fun onGoogleClick(view: View) {
        DownloadTaskHelper.trackClick("google")
        bindSocialAccount("google")
    }

    private fun onHuaweiClick(view: View) {
        DownloadTaskHelper.trackClick("huawei")
        bindSocialAccount("huawei")
    }

    private fun onPhoneClick(view: View) {
        DownloadTaskHelper.trackClick("phone")
        startPhoneSignUp()
    }

    fun startPhoneSignUp() {
        val canBindPhone = VipGate.canBindPhone()
        // VipGate is read once when the method is called, so the permission used is the one in
        // effect at tap time.
        Observable.just(canBindPhone).flatMap {
            checkPhoneSignUp(it)
        }.filter {
            it
        }.doOnNext {
            navigateTo(R.id.nav_phone_sign_up)
        }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    fun bindSocialAccount(socialAccount: String) {
        // The chain is sign-in, then networkTransformer, then bind, and a failure at any stage
        // lands in the same doOnError below.
        Observable.just(socialAccount).flatMap {
            startSocialLogin(it)
        }.compose(NetworkTransformers.networkTransformer()).flatMap {
            bindWithUserInfo(socialAccount, it)
        }.doOnError {
            hideLoading(socialAccount)
            // Reason -122 hides the loading state but shows no message; every other reason also
            // shows bind_failed.
            if ((it as JTException).reason != -122) {
                MessageUtils.showErrorMessage(R.string.bind_failed)
            }
        }.onErrorResumeWith(Observable.empty()).doOnSubscribe {
            // Loading starts at subscription, before the provider's sign-in UI, so the rows stay
            // disabled for the whole flow.
            showLoading(socialAccount)
        }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    private fun startSocialLogin(socialAccount: String): ObservableSource<SocialUserInfo> {
        // Only the exact string "huawei" picks Huawei; any other value, including "google", uses
        // the Google flow.
        return if (socialAccount == "huawei") {
            HuaweiLoginHelper.getInstance().login(this)
        } else {
            GoogleAuth.createSignInFlow(this)
        }
    }

    private fun bindWithUserInfo(socialAccount: String, userInfo: SocialUserInfo): Observable<Boolean> {
        // The first attempt passes false; only handleBindError retries with true.
        return SocialBindFlow.bindSocialUser(userInfo, false).onErrorResumeNext {
            handleBindError(socialAccount, userInfo, it)
        }.doOnNext {
            // Fires for every emitted value of the first bind or the forced rebind, true or false
            // alike, so any emitted result exits the screen.
            exitToSignUp()
        }
    }

    private fun handleBindError(socialAccount: String, userInfo: SocialUserInfo, error: Throwable): Observable<Boolean> {
        val e = error as JTException
        // Reason 0 is the only error that offers a rebind; everything else is re-emitted so
        // bindSocialAccount reports it.
        return if (e.reason == 0) {
            val accountPlatformName = getString(
                if (socialAccount == "huawei") {
                    R.string.huawei
                } else {
                    R.string.google
                }
            )
            // Ask before binding again with the force flag set
            ConfirmDialog.Builder(this)
                .setMessage(getString(R.string.social_account_rebind_message, accountPlatformName))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .build().observe().filter {
                    // A cancel answer is filtered out, so no forced bind runs and exitToSignUp is
                    // not reached for it.
                    it
                }.doOnNext {
                    showLoading(socialAccount)
                }.flatMap {
                    SocialBindFlow.bindSocialUser(userInfo, true)
                }.doOnSubscribe {
                    // Loading is hidden while the dialog is up so the rows are usable, then shown
                    // again after a confirm until the forced bind answers.
                    hideLoading(socialAccount)
                }
        } else {
            Observable.error(error)
        }
    }

    fun showLoading(socialAccount: String) {
        binding.clGoogle.isEnabled = false
        binding.clHuawei.isEnabled = false
        binding.clSms.isEnabled = false
        // Mirrors startSocialLogin: "huawei" drives the Huawei row, any other value the Google
        // row, while all three buttons are disabled together.
        if (socialAccount == "huawei") {
            binding.ivArrowHuawei.isVisible = false
            binding.pbHuawei.isVisible = true
        } else {
            binding.ivArrowGoogle.isVisible = false
            binding.pbGoogle.isVisible = true
        }
    }

    fun hideLoading(socialAccount: String) {
        // Must stay the inverse of showLoading, since every error path in bindSocialAccount relies
        // on it to restore the rows.
        binding.clGoogle.isEnabled = true
        binding.clHuawei.isEnabled = true
        binding.clSms.isEnabled = true
        if (socialAccount == "huawei") {
            binding.ivArrowHuawei.isVisible = true
            binding.pbHuawei.isVisible = false
        } else {
            binding.ivArrowGoogle.isVisible = true
            binding.pbGoogle.isVisible = false
        }
    }

    private fun checkPhoneSignUp(canBindPhone: Boolean): Observable<Boolean> {
        return if (canBindPhone) {
            Observable.just(true)
        } else {
            BenefitGuideLauncher(this).createFlowWithPurchaseOptions(
                TrackFromHelper.formatFrom("phone", "signup")
            ).map {
                // Only result code -1 maps to true, which lets startPhoneSignUp navigate; any
                // other code is dropped by its filter.
                it.code == -1
            }
        }
    }

    private fun exitOnSkip() {
        DownloadTaskHelper.trackClick("skip")
        exitToSignUp()
    }

    fun exitToSignUp() {
        // Goes two levels up the fragment tree, like openEmailSignUp; a missing parent or another
        // host type makes the cast throw.
        JTSignUpSupportActivity.startFromSupportFragment(parentFragment?.parentFragment as JTSignUpNavHostSupportFragment)
    }

    companion object
}
