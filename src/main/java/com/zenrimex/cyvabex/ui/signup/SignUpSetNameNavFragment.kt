/*
 * Collects the nickname for the first sign-up step. Each text change checks the trimmed name for
 * banned and reserved words, which shows or hides a warning and enables or disables the sign-up
 * button. Outside kids mode, a click stores the name in the activity-scoped SignupViewModel and
 * goes to the birthday step. In kids mode the birthday step is skipped: the fragment requests a
 * suggested ID itself and navigates with or without it.
 */
package com.zenrimex.cyvabex.ui.signup

import com.trello.rxlifecycle4.android.FragmentEvent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.http.ApiClientHelper
import app.config.ConfigManager
import account.NetworkTransformers as RxTransformers
import account.RxViews
import jd.TimestampSync
import app.binding2.ViewBindingDelegate
import app.res.R
import app.account.SignupViewModel
import app.databinding.FragmentNavSignUpSetNameBinding
import com.jakewharton.rxbinding4.widget.textChanges
import analytics.DownloadTaskHelper
import app.util2.AccountNameValidator
import app.util2.KeyboardUtil
import app.util2.StoreChannel
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SignUpSetNameNavFragment : BaseNavFragment(R.layout.fragment_nav_sign_up_set_name) {

    private val binding: FragmentNavSignUpSetNameBinding by ViewBindingDelegate()
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(SignupViewModel::class.java)
    }
    private val validator by lazy {
        AccountNameValidator()
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // The back icon is removed only when the caller passes false. A missing argument counts as
        // true.
        if (requireArguments().getBoolean("arg_can_go_back", true).not()) {
            binding.toolbar.navigationIcon = null
        }

        // RxBinding's textChanges emits the current text when subscribed, so the button and
        // warning state are set right away, not only after the first edit.
        binding.etName.textChanges()
            .doOnNext {
                val name = nameText
                // A banned or reserved word disables sign-up even when the name is otherwise
                // non-empty.
                if (validator.containsBannedWord(name) || validator.containsReservedWord(name)) {
                    binding.tvState.visibility = View.VISIBLE
                    binding.tvSignUp.isEnabled = false
                } else {
                    binding.tvState.visibility = View.INVISIBLE
                    // Because nameText is trimmed, input made only of spaces counts as empty and
                    // keeps the button disabled.
                    binding.tvSignUp.isEnabled = name.isNotEmpty()
                }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        RxViews.clicks(binding.tvSignUp)
            .doOnNext {
                KeyboardUtil.hideKeyboard(context)
                DownloadTaskHelper.logSubmit()
                if (StoreChannel.isKidsMode()) {
                    // There is no birthday step in kids mode, so the value from
                    // TimestampSync.getServerTime2 is sent as the birthday field of the ID
                    // request.
                    val birthday = TimestampSync.getServerTime2()
                    val name = nameText
                    ApiClientHelper.getInstance()
                        .getAvailableCyvaBexIds(birthday.toString(), name)
                        .timeout(
                            ConfigManager.getAvailableCyvaBexIdsTimeout().toLong(),
                            TimeUnit.SECONDS
                        )
                        .compose(RxTransformers.ioToMain())
                        .doOnError {
                            // Timeouts and other errors are tracked separately before the error is
                            // swallowed below.
                            if (it is TimeoutException) {
                                DownloadTaskHelper.trackTimeout()
                            } else {
                                DownloadTaskHelper.trackError()
                            }
                        }
                        .doOnNext {
                            DownloadTaskHelper.trackIdCount(it.size)
                        }
                        .map { cyvaBexIdList -> cyvaBexIdList.firstOrNull()?.trim() ?: "" }
                        .onErrorReturnItem("")
                        .compose(RxTransformers.observeOnMain())
                        .doOnNext {
                            // Errors have already become "", so this runs whether the request
                            // succeeded or failed. The birthday is stored as -1 because none was
                            // entered.
                            viewModel.setNickName(name)
                            viewModel.setBirthday(-1)
                            if (it.isNotEmpty()) {
                                navigate(
                                    R.id.action_sign_up_set_name_to_cyvabex_id,
                                    bundleOf("arg_cyvabex_id" to it)
                                )
                            } else {
                                navigateTo(R.id.action_sign_up_set_name_without_cyvabex_id)
                            }
                        }
                        .doOnSubscribe {
                            // Disables the name field and shows loading on the button for as long
                            // as the request is pending.
                            DownloadTaskHelper.logLoadingShown()
                            binding.etName.isEnabled = false
                            binding.tvSignUp.startLoading()
                        }
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe()
                } else {
                    // Outside kids mode there is no request here; SignUpSetBirthdayNavFragment
                    // makes the ID lookup after reading this nickname.
                    viewModel.setNickName(nameText)
                    navigateTo(R.id.action_sign_up_set_name_to_set_birthday)
                }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * The validation, the request and the stored nickname all read the same trimmed text through
     * this property.
     */
    private val nameText get() = binding.etName.text.toString().trim()

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun getClassName(): String {
        return "SignUpSetNameNavFragment"
    }

    override fun getTrackFrom(): String {
        return "signUpSetName"
    }

    companion object
}
