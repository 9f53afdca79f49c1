/*
 * Drives an email-verification screen: it checks the signed-in Firebase user's verified flag and
 * moves on once the address is confirmed. The user's status is reloaded when Verify is tapped,
 * when the retry dialog is confirmed, and each time the screen becomes visible again after the
 * first time. Resend sends a new verification email and restarts a 60-second countdown that keeps
 * the resend button disabled until it ends. On success, onNextStep passes the type and email back
 * to the previous fragment. Depending on the type, it then pops back at once or binds the email on
 * the server first and exits through onVerifiedAndExit.
 */
package app.signup

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import account.UeRequests
import account.ViewClickObservables
import app.binding2.ViewBindingDelegate
import app.databinding.FragmentSupportVerifyEmailBinding
import app.dialog.MessageDialogFragment
import app.dialog2.ConfirmDialog
import app.lifecycle.LifecycleEvent
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.ui.email.EditEmailSupportFragment
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.ThemeUtils
import auth.EmailAuth
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.LoadingState
import com.zenrimex.cyvabex.base.findPreviousFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import app.account.EmailInputFragment as JTInputEmailSupportFragment
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import io.reactivex.rxjava3.core.Observable

/**
 * 验证邮箱
 */
class SupportVerifyEmailFragment : BaseLayoutFragment2(ResourceIds2.fragmentSupportVerifyEmail) {
  private val binding: FragmentSupportVerifyEmailBinding by ViewBindingDelegate()
  /**
   * Required argument; the !! throws if the fragment was created without "arg_email".
   */
  private val email by lazy { requireArguments().getString("arg_email")!! }
  private val type by lazy { requireArguments().getInt("arg_type") }
  /**
   * Holds the countdown coroutine, which runs in its own Main scope rather than the view lifecycle
   * scope, so it must be cancelled explicitly.
   */
  private var job: Job? = null
  /**
   * The first onSupportVisible is skipped, so a reload happens only when the screen becomes
   * visible again later, for example after returning from another screen or app.
   */
  private var skipReload = true

  override fun getSupportToolbar(): MaterialToolbar = binding.toolbar
  override fun getSupportHideSoftInput(): Boolean = false
  override fun getClassName(): String = "JTVerifyEmailSupportFragment"
  override fun getTrackFrom(): String = ""

  override fun onBackPressedSupport(): Boolean {
    // While the loading dialog is showing, back is consumed so the pending request is not left
    // behind.
    if (MessageDialogFragment.isShowingInFragment(this)) return true
    return super.onBackPressedSupport()
  }

  override fun onDestroyView() {
    // Without this cancel the countdown would keep writing to binding after the view is gone.
    job?.cancel()
    super.onDestroyView()
  }

  override fun onSupportVisible() {
    super.onSupportVisible()
    if (skipReload) {
      skipReload = false
    } else {
      reloadUserStatus()
    }
  }

  override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedSupport(view, savedInstanceState)
    binding.loading = LoadingState.of(this)
    binding.subtitleText.text = getString(StringIds.verifyEmailSentHint, email)
    // Both click streams end at DESTROY_VIEW, so a recreated view subscribes afresh.
    ViewClickObservables.throttledClicks(binding.tvVerify)
      .doOnNext { onVerifyClicked(it) }
      .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
      .subscribe()
    ViewClickObservables.throttledClicks(binding.tvResend)
      .doOnNext { onResendClicked(it) }
      .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
      .subscribe()
    // The button stays disabled until the countdown finishes and re-enables it.
    binding.tvResend.isEnabled = false
    startResendCountdown()
  }

  private fun onResendClicked(it: View) {
    resendCode()
  }

  private fun onVerifyClicked(it: View) {
    reloadUserStatus()
  }

  private fun showRetryDialog() {
    // Removes the loading dialog before the retry prompt appears.
    MessageDialogFragment.dismissFromFragment(this)
    ConfirmDialog
      .Builder(this)
      .setMessage(getString(StringIds.emailNotVerifiedMessage))
      .setConfirmText(getString(StringIds.retryLabel))
      .setCancelText(getString(StringIds.closeLabel))
      .build()
      .observe()
      .doOnNext { onRetryConfirmed(it) }
      .subscribe()
  }

  private fun onRetryConfirmed(it: Boolean) {
    if (it) {
      reloadUserStatus()
    }
  }

  private fun reloadUserStatus() {
    MessageDialogFragment.showInFragmentCancelable(this)
    val auth = Firebase.auth
    viewLifecycleOwner.lifecycleScope.launch {
      try {
        // Reload failures other than cancellation are swallowed. The check below then reads the
        // user's last known state, so a failed reload leads to the retry dialog unless the flag
        // was already true.
        withContext(Dispatchers.IO) { auth.currentUser!!.reload().await() }
      } catch (e: Exception) {
        if (e is CancellationException) {
          return@launch
        }
      }
      if (auth.currentUser!!.isEmailVerified) {
        LogUtil.debug(className, "isEmailVerified")
        onNextStep()
      } else {
        showRetryDialog()
      }
    }
  }

  private fun onVerifiedAndExit(e: Boolean) {
    // 更新当前用户到内存
    JTProfileManager.getInstance().setUeEmail(email)
    MessageUtils.showInfoMessage(StringIds.emailBoundMessage)
    // Chooses the exit path. The sign-up activity handles completion itself. Otherwise the
    // fragment pops to the email editor if one is on the back stack, and falls back to the email
    // input fragment if not.
    if (requireActivity() is JTSignUpSupportActivity) {
      JTSignUpSupportActivity.onEmailVerified(this)
    } else if (findPreviousFragment(EditEmailSupportFragment::class.java) != null) {
      // 主动入口: 从编辑邮箱进入而来
      popTo(EditEmailSupportFragment::class.java, true)
    } else {
      popTo(JTInputEmailSupportFragment::class.java, true)
    }
  }

  /**
   * 完成操作
   */
  private fun onNextStep() {
    // Assumes the previous fragment is the email input fragment; any other type throws
    // ClassCastException here.
    val preFragment = preFragment as JTInputEmailSupportFragment
    preFragment.setFragmentResult(-1, bundleOf("arg_type" to type, "arg_email" to email))
    // Type 3 always returns without binding. Type 2 returns without binding only when the profile
    // already has an email. Every other type, and type 2 with an empty profile email, falls
    // through to the server bind.
    when (type) {
      2 -> {
        val ueEmail = JTProfileManager.getInstance().ueEmail
        if (!ueEmail.isNullOrEmpty()) {
          popTo(JTInputEmailSupportFragment::class.java, true)
          return
        }
      }
      3 -> {
        popTo(JTInputEmailSupportFragment::class.java, true)
        return
      }
    }
    // A failed bind shows the retry dialog and completes empty, so onVerifiedAndExit runs only on
    // a successful emission. Retrying reloads the user and comes back here through onNextStep.
    UeRequests.bindRelationship("email", email)
      .doOnError { showRetryDialog() }
      .onErrorResumeWith(Observable.empty())
      .doOnNext { onVerifiedAndExit(it) }
      .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
      .subscribe()
  }

  private fun resendCode() {
    // The countdown restarts before the request is sent, so the button stays locked for 60 seconds
    // whether sending succeeds or fails. Resend can only be clicked after the earlier countdown
    // has ended, so the job being replaced is already finished.
    MessageDialogFragment.showInFragmentCancelable(this)
    binding.tvResend.isEnabled = false
    startResendCountdown()
    viewLifecycleOwner.lifecycleScope.launch {
      try {
        withContext(Dispatchers.IO) { EmailAuth.sendVerificationEmail(email) }
      } catch (e: Exception) {
        if (e is CancellationException) {
          return@launch
        }
        ConfirmDialog.Builder(this@SupportVerifyEmailFragment)
          .setMessage(getString(StringIds.sendEmailFailedMessage))
          .setConfirmText(getString(StringIds.closeLabel))
          .build()
          .observe()
          .subscribe()
      }
      // Reached after success and after a non-cancellation failure, so the loading dialog is
      // removed in both cases.
      MessageDialogFragment.dismissFromFragment(this@SupportVerifyEmailFragment)
    }
  }

  private fun startResendCountdown() {
    // t runs from 60 down to 1, one second per step, so the label updates 60 times over about 60
    // seconds.
    var t = 60
    job = CoroutineScope(Dispatchers.Main).launch {
      while (t > 0) {
        val rawFormat = getString(StringIds.resendCountdownFormat)
        val seconds = getString(StringIds.secondsFormat, t.toString())
        val text = SpannableStringBuilder(getString(StringIds.resendCountdownFormat, seconds))
        // The highlight is placed by the "%s" index in the raw format, which holds only if no
        // other placeholder precedes it. For example, "%s" at index 10 and a 3-character seconds
        // text colour characters 10 to 13.
        val start = rawFormat.indexOf("%s")
        val end = start + seconds.length
        val color = ThemeUtils.getAttrColor(this@SupportVerifyEmailFragment, ResourceIdsPrimary.highlightColor)
        text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.tvResend.text = text
        delay(1000)
        t--
      }
      // Once the countdown is over, the whole resend label is highlighted and the button is
      // enabled again.
      val color = ThemeUtils.getAttrColor(this@SupportVerifyEmailFragment, ResourceIdsPrimary.highlightColor)
      val text = SpannableStringBuilder(getString(StringIds.resendLabel))
      text.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
      binding.tvResend.text = text
      binding.tvResend.isEnabled = true
    }
  }
}
