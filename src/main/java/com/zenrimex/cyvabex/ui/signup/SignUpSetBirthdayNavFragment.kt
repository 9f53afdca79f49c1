/*
 * Collects the user's birthday during sign-up and sends them to the next sign-up screen based on
 * their age and the store channel. The date picker starts from the chosen date, or from a default
 * date when none is chosen, and writes the picked day into selectedDate. Continue does nothing
 * until a date is chosen. With a date, it either shows a dialog pointing to the separate kids app
 * or stores the birthday in the activity-scoped SignupViewModel. In the second case it then
 * navigates straight to phone sign-up or fetches a suggested id first. Every subscription on the
 * view's clicks is disposed when the view is destroyed.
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
import app.AppRatingHelper
import app.dialog.DatePickerDialogFragment
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.res.R
import app.account.SignupViewModel
import app.databinding.FragmentNavSignUpSetBirthdayBinding
import io.reactivex.rxjava3.core.Observable
import app.system.LocaleUtils
import app.system.MtcDelegate
import analytics.DownloadTaskHelper
import app.util2.DurationFormatter
import app.util2.StoreChannel
import java.text.DateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SignUpSetBirthdayNavFragment : BaseNavFragment(R.layout.fragment_nav_sign_up_set_birthday) {

    private val binding: FragmentNavSignUpSetBirthdayBinding by ViewBindingDelegate()
    /**
     * Scoped to the activity, so the birthday stored here is visible to the later sign-up screens
     * that share the same view model.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(SignupViewModel::class.java)
    }

    /**
     * Keeps today's day, month and time of day and only moves the year back: 30 years in family
     * mode, otherwise 17. If the current year is Y, the default year is Y − 17.
     */
    private val defaultDate = Calendar.getInstance().apply {
        set(Calendar.YEAR, get(Calendar.YEAR) - if (StoreChannel.isFamilyMode()) 30 else 17)
    }

    /**
     * Stays null until the user picks a date in the dialog. While it is null the birthday text is
     * never filled in, and Continue does nothing.
     */
    private var selectedDate: Calendar? = null

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // Shows the date again when the view is rebuilt while this fragment instance still holds
        // selectedDate.
        refreshBirthdayText()

        RxViews.clicks(binding.tvBirthday)
            .doOnNext {
                val calendar = Calendar.getInstance()
                // Works on a copy so the picker's start value can be read and reused without
                // changing selectedDate or defaultDate.
                calendar.timeInMillis = (selectedDate ?: defaultDate).timeInMillis
                DatePickerDialogFragment.DatePickerDialogBuilder()
                    .setYear(calendar.get(Calendar.YEAR))
                    .setMonth(calendar.get(Calendar.MONTH))
                    .setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH))
                    .setDateSetListener { _, year, month, dayOfMonth ->
                        selectedDate = Calendar.getInstance().apply {
                            // Takes the time of day from the base calendar and then replaces only
                            // the year, month and day. So if the user picks the default's own day,
                            // the result has exactly defaultDate's millis, which the "auto" check
                            // below depends on.
                            timeInMillis = calendar.timeInMillis
                            set(year, month, dayOfMonth)
                        }
                        refreshBirthdayText()
                    }
                    .show(childFragmentManager)
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        RxViews.clicks(binding.tvContinue)
            .doOnNext {
                selectedDate?.apply {
                    val birthday = timeInMillis
                    val age = DurationFormatter.getAge(birthday)
                    // at or below DurationFormatter.minAge the user is pointed to the separate app, CyvaBex Kids
                    if (StoreChannel.isKidsMode() || age > DurationFormatter.minAge) {
                        // Logs "auto" only when the user confirmed the prefilled default day
                        // unchanged, and "custom" for any other day.
                        DownloadTaskHelper.logEvent(if (birthday == defaultDate.timeInMillis) "auto" else "custom")
                        // The phone route applies only to non-kids builds on a custom channel.
                        // Every other case asks the server for an id.
                        Observable.just(!StoreChannel.isKidsMode() && StoreChannel.isCustomChannel())
                            .flatMap { isPhoneSignUp ->
                                val onlyCheckSuccessObservable = if (isPhoneSignUp) {
                                    Observable.just(true).doOnNext {
                                        // The birthday is stored before navigating so the next
                                        // screen can read it from the shared view model.
                                        viewModel.setBirthday(birthday)
                                        navigateTo(R.id.action_sign_up_set_birthday_to_phone)
                                    }
                                } else {
                                    // Requires an earlier step to have set the nickname. A null
                                    // value throws at the non-null assertion. The request is cut
                                    // off after the number of seconds that ConfigManager returns.
                                    ApiClientHelper.getInstance().getAvailableCyvaBexIds(
                                        birthday.toString(), viewModel.nickNameLiveData.value!!
                                    )
                                        .timeout(
                                            ConfigManager.getAvailableCyvaBexIdsTimeout().toLong(),
                                            TimeUnit.SECONDS
                                        )
                                        .compose(RxTransformers.ioToMain())
                                        .doOnError {
                                            // Timeouts and other failures are counted separately
                                            // here, before onErrorReturnItem below turns any error
                                            // into an empty string.
                                            if (it is TimeoutException) {
                                                DownloadTaskHelper.trackTimeout()
                                            } else {
                                                DownloadTaskHelper.trackError()
                                            }
                                        }
                                        .doOnNext {
                                            DownloadTaskHelper.trackIdCount(it.size)
                                        }
                                        .map {
                                            // Only the first suggested id is used. An empty list
                                            // becomes "", just like a failed request.
                                            if (it.isNotEmpty()) {
                                                it[0]
                                            } else {
                                                ""
                                            }
                                        }
                                        .onErrorReturnItem("")
                                        .compose(RxTransformers.observeOnMain())
                                        .doOnNext {
                                            viewModel.setBirthday(birthday)
                                            // An empty result, whether from no ids or from any
                                            // error, takes the route without an id, so a failed
                                            // lookup still moves sign-up forward.
                                            if (it.isNotEmpty()) {
                                                navigate(
                                                    R.id.action_sign_up_set_birthday_to_cyvabex_id,
                                                    bundleOf("arg_cyvabex_id" to it)
                                                )
                                            } else {
                                                navigateTo(R.id.action_sign_up_set_birthday_without_cyvabex_id)
                                            }
                                        }
                                        .doOnSubscribe {
                                            // Both doOnSubscribe steps run when the request
                                            // starts, so the loading state shows only on the
                                            // server-id route and not on the phone route.
                                            DownloadTaskHelper.logLoadingShown()
                                        }
                                        .doOnSubscribe {
                                            showSubmitLoading()
                                        }
                                }

                                onlyCheckSuccessObservable
                            }
                            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                            .subscribe()
                    } else {
                        // Reached only outside kids mode when the age is at or below minAge. The
                        // user is offered the kids app instead of continuing.
                        ConfirmDialog.Builder(this@SignUpSetBirthdayNavFragment)
                            .setMessage(
                                getString(
                                    R.string.sign_up_kids_app_message,
                                    MtcDelegate.getAppName(requireContext()),
                                    "CyvaBex Kids"
                                )
                            )
                            .setPositiveButton(getString(R.string.sign_up_kids_app_download, "CyvaBex Kids"))
                            .setNegativeButton(getString(R.string.sign_up_kids_app_dismiss))
                            .build()
                            .show()
                            .doOnNext { DownloadTaskHelper.logGoMarketChoice(it) }
                            .filter { goMarket -> goMarket }
                            .doOnNext {
                                // Runs only when the user taps the positive button, because the
                                // filter above drops false.
                                AppRatingHelper.openStore(
                                    requireActivity(),
                                    "com.cyvabex.kids.android"
                                )
                            }
                            .doOnSubscribe { DownloadTaskHelper.logEvent("alert") }
                            .subscribe()
                    }
                }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Does nothing while no date is chosen. Otherwise it formats the date in the app's locale in
     * medium style rather than the device locale.
     */
    private fun refreshBirthdayText() {
        selectedDate?.let {
            binding.tvBirthday.setText(
                DateFormat.getDateInstance(
                    DateFormat.MEDIUM,
                    LocaleUtils.getAppLocale()
                ).format(it.timeInMillis)
            )
        }
    }

    private fun showSubmitLoading() {
        // Disables the date field so the birthday cannot change while the id request is in flight.
        binding.tvBirthday.isEnabled = false
        binding.tvContinue.startLoading()
    }

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun getClassName(): String {
        return "SignUpSetBirthdayNavFragment"
    }

    /**
     * Returns a fixed source name for this screen instead of one derived from the class.
     */
    override fun getTrackFrom(): String {
        return "signUpSetBirthday"
    }
}
