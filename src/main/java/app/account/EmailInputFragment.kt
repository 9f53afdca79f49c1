/*
 * Collects an email address, checks its format and sends a verification email before opening the
 * verify screen with the address and the same arg_type. A throttled tap on continue runs
 * submitEmail. It validates the input and rejects re-entering an already bound address. For
 * arg_type 3 it first queries the account through an Rx chain; for other types it goes straight to
 * navigateToNext. The continue button's loading state and the field's enabled state are set on
 * submit and restored on every failure path and before navigation, and back presses are swallowed
 * while loading.
 */
package app.account

import account.UeRequests
import account.ViewClickObservables
import account.store.AppSettings
import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.binding2.ViewBindingDelegate
import app.databinding.FragmentSupportInputEmailBinding
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException as JTException
import app.lifecycle.LifecycleEvent
import app.signup.SupportVerifyEmailFragment
import app.system.MtcDelegate
import app.window.hideSystemBars
import auth.EmailAuth
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.FragmentConfig
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.exceptions.Exceptions

class EmailInputFragment : BaseLayoutFragment2(R.layout.fragment_support_input_email) {
    private val binding by ViewBindingDelegate<FragmentSupportInputEmailBinding>()
    /**
     * Last email passed to saveEmail, so the MtcDelegate calls run again only when the user
     * retries with a different address.
     */
    private var currentEmail = ""
    /**
     * Read once from the "arg_type" argument; requireArguments throws if the fragment has no
     * arguments. Value 2 locks a stored email and value 3 adds the account check.
     */
    private val argType by lazy {
        requireArguments().getInt("arg_type")
    }
    /**
     * Computed once per fragment instance, so later changes to the logged user or profile email
     * are not seen here; always false for arg_type 2.
     */
    private val isBoundEmail: Boolean by lazy {
        AppSettings.getLoggedUser().isNotEmpty() &&
                JTProfileManager.getInstance().ueEmail.isNullOrEmpty().not() &&
                argType != 2
    }

    override fun getClassName(): String {
        return "JTInputEmailSupportFragment"
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput(): Boolean {
        return true
    }

    fun getTitleText(): String {
        return if (isBoundEmail) {
            getString(R.string.jus_registers_change_email_title)
        } else {
            getString(R.string.jus_registers_my_email_title)
        }
    }

    override fun getTrackFrom(): String {
        return ""
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // With arg_type 2 and a stored profile email, the field is prefilled and disabled, so
        // continue can only submit that address.
        if (argType == 2) {
            if (!JTProfileManager.getInstance().ueEmail.isNullOrEmpty()) {
                binding.tvSubTitle.isVisible = false
                binding.editField.isEnabled = false
                binding.editField.setText(JTProfileManager.getInstance().ueEmail)
            }
        }
        binding.config = FragmentConfig.from(this)
        binding.titleText = getTitleText()
        // Hides the invalid-email message when the field regains focus; submitEmail clears focus
        // before showing it so the next tap on the field triggers this.
        binding.editField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.tvValidEmail.isVisible = false
            }
        }
        // bindUntilEvent disposes the click subscription when the view is destroyed, so no submit
        // runs against a dead binding.
        ViewClickObservables.throttledClicks(binding.tvContinue)
            .doOnNext {
                requireActivity().hideSystemBars()
                submitEmail()
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun submitEmail() {
        val email = binding.editField.text.toString().trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.editField.clearFocus()
            binding.tvValidEmail.isVisible = true
            return
        }
        // Re-entering the currently bound address only shows a dialog and leaves the button and
        // field untouched.
        if (isBoundEmail && email == JTProfileManager.getInstance().ueEmail) {
            ConfirmDialog.Builder(this)
                .setMessage(getString(R.string.jus_registers_please_change_email_alert_message))
                .setConfirmText(getString(R.string.got_it))
                .build()
                .observe()
                .subscribe()
            return
        }
        // Loading and the disabled field stay until handleCheckError or navigateToNext resets
        // them.
        binding.tvContinue.startLoading()
        binding.editField.isEnabled = false
        if (argType == 3) {
            checkEmailAvailability(email)
        } else {
            navigateToNext(email)
        }
    }

    /**
     * Steps run in order: save the email, query the account, then require a result of 0. Any
     * error, including the one thrown by verifyAccountNotExist, goes to handleCheckError and is
     * replaced by an empty stream, so navigateToNext runs only on success.
     */
    private fun checkEmailAvailability(email: String) {
        Observable.just(email)
            .doOnNext {
                saveEmail(email)
            }
            .flatMap {
                createEmailCheckRequest(email)
            }
            .doOnNext {
                verifyAccountNotExist(it)
            }
            .doOnError {
                handleCheckError(it)
            }
            .onErrorResumeWith(Observable.empty())
            .doOnNext {
                navigateToNext(email)
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun handleCheckError(e: Throwable) {
        binding.tvContinue.stopLoading()
        binding.editField.isEnabled = true
        // Reason 57604 comes from verifyAccountNotExist and shows the taken dialog; every other
        // error, such as a failed request, shows the network dialog.
        if ((e as? JTException)?.reason == 57604) {
            showEmailTakenDialog()
        } else {
            showNetworkErrorDialog()
        }
    }

    private fun saveEmail(email: String) {
        if (currentEmail != email) {
            MtcDelegate.openWithUser(requireContext(), "email", email)
            MtcDelegate.setupDeviceInfo(requireContext())
            currentEmail = email
        }
    }

    private fun createEmailCheckRequest(email: String): ObservableSource<Int> {
        return UeRequests.queryAccount("email", email)
    }

    private fun verifyAccountNotExist(result: Int?) {
        // A null result also differs from 0, so it is treated the same as an existing account.
        if (result != 0) {
            throw Exceptions.propagate(JTException(57604, "account not exist"))
        }
    }

    private fun navigateToNext(email: String) {
        // Runs in the view lifecycle scope, so the coroutine is cancelled when the view is
        // destroyed. Cancellation returns early without touching the binding or showing a dialog.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    EmailAuth.sendVerificationEmail(email)
                }
            } catch (e: Exception) {
                if (e is CancellationException) {
                    return@launch
                }
                binding.tvContinue.stopLoading()
                // Re-enables the field unless it was locked to the stored email for arg_type 2.
                binding.editField.isEnabled = !isEmailLocked()
                ConfirmDialog.Builder(this@EmailInputFragment)
                    .setMessage(getString(R.string.jus_general_network_error_message))
                    .setConfirmText(getString(R.string.got_it))
                    .build()
                    .observe()
                    .subscribe()
                return@launch
            }
            binding.tvContinue.stopLoading()
            binding.editField.isEnabled = !isEmailLocked()
            val fragment = SupportVerifyEmailFragment()
            fragment.arguments = bundleOf(
                "arg_email" to email,
                "arg_type" to argType
            )
            start(fragment)
        }
    }

    private fun isEmailLocked(): Boolean {
        return argType == 2 && !JTProfileManager.getInstance().ueEmail.isNullOrEmpty()
    }

    override fun onBackPressedSupport(): Boolean {
        // Returning true while the button is loading consumes the back press, so the user cannot
        // leave mid-request.
        return binding.tvContinue.isLoading() || super.onBackPressedSupport()
    }

    private fun showEmailTakenDialog() {
        ConfirmDialog.Builder(this)
            .setMessage(getString(R.string.jus_registers_email_is_taken))
            .setConfirmText(getString(R.string.got_it))
            .build()
            .observe()
            .subscribe()
    }

    private fun showNetworkErrorDialog() {
        ConfirmDialog.Builder(this)
            .setMessage(getString(R.string.jus_general_network_error_message))
            .setConfirmText(getString(R.string.got_it))
            .build()
            .observe()
            .subscribe()
    }
}
