/*
 * Shows the sign-up ID held in the "arg_cyvabex_id" argument and lets the user either continue
 * with it or go back to role selection. The continue button passes that ID to lookupCyvaBexId. The
 * change button records a cancel event and navigates to role selection. Separately, when the view
 * model's step becomes 1, a non-cancelable confirm dialog appears. Its button fetches available
 * IDs for the view model's pid and timestamp and applies the first one to both the screen and the
 * arguments. An empty result or any request error sends the user back to role selection instead.
 * The argument bundle is the shared state: applyConfirmedId writes it, and the click handlers and
 * dialog read it.
 */
package com.zenrimex.cyvabex.ui.signup

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.http.ApiClientHelper
import app.config.ConfigManager
import account.NetworkTransformers
import account.ViewClickObservables
import com.trello.rxlifecycle4.android.FragmentEvent
import java.util.concurrent.TimeUnit
import jd.TimestampSync
import app.dialog.ConfirmDialogFragment
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.res.R
import app.account.CyvaBexIdFragment
import app.databinding.FragmentNavCyvabexIdSignUpSetIdBinding
import io.reactivex.rxjava3.core.Observable
import app.analytics.events.EventTracker
import app.util2.ActivityUtil

class CyvaBexIdSignUpSetIdNavFragment : CyvaBexIdFragment(R.layout.fragment_nav_cyvabex_id_sign_up_set_id) {

    private val binding: FragmentNavCyvabexIdSignUpSetIdBinding by ViewBindingDelegate()

    override fun getNextDestinationId(): Int =
        R.id.action_cyvabexIdSignUpSetId_to_phoneNumber

    override fun isNewUser(): Boolean =
        true

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.setTrackingEnabled(true)
        // The observer is tied to the fragment's own lifecycle rather than the view's, because it
        // is registered in onCreate. Resetting the step to 0 right after showing the dialog stops
        // a later delivery of the value 1, such as LiveData replaying its latest value to a new
        // observer, from opening the dialog again.
        viewModel.stepLiveData().observe(this) { step: Int? ->
            if (step == 1) {
                this.showConfirmDialog()
                viewModel.setStep(0)
            }
        }
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        val arguments = requireArguments()
        binding.firstTextView.text = arguments.getString("arg_cyvabex_id")
        // Both click streams are disposed at DESTROY_VIEW, so no click handler can run against a
        // binding whose view is gone.
        ViewClickObservables.throttledClicks(binding.tvChangeId)
            .doOnNext { onChangeIdClick(this, it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.tvContinue)
            .doOnNext { onContinueClick(this, it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun onCancelClick() {
        EventTracker.trackCancelClick()
        navigateTo(R.id.action_cyvabexIdSignUpSetId_to_roleSelection)
    }

    private fun showConfirmDialog() {
        // Throws if the fragment was opened without an "arg_cyvabex_id" argument.
        val cyvabexId = requireArguments().getString("arg_cyvabex_id")!!
        ConfirmDialog.Builder(this)
            .setMessage(getString(R.string.signup_is_available, cyvabexId))
            .setConfirmText(getString(R.string.PH_BUTTON_CHANGE))
            .setTopIconRes(ActivityUtil.getTopIconRes(this, R.attr.jus_default_star_icon))
            .setCancelable(false)
            .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
                override fun onButtonClick(fragment: ConfirmDialogFragment): Observable<Boolean> {
                    // Errors, including the configured timeout, are turned into "" only after the
                    // list has been mapped. A failed request is therefore handled like an empty
                    // list. For example, ["ab12", "cd34"] yields "ab12" and updates the screen,
                    // while [] or a network error yields "" and navigates to role selection. The
                    // button function always emits true once an item has passed through.
                    return Observable.just(fragment)
                        .doOnNext { fragment.showLoading() }
                        .flatMap { requestAvailableIds(this@CyvaBexIdSignUpSetIdNavFragment, it) }
                        .map { list: List<String> -> list.firstOrNull() ?: "" }
                        .onErrorReturnItem("")
                        .doOnNext { id: String -> applyConfirmedId(this@CyvaBexIdSignUpSetIdNavFragment, id) }
                        .map { true }
                }
            })
            .build()
            .observe()
            .subscribe()
    }


    override fun getClassName(): String {
        return "CyvaBexIdSignUpSetIdNavFragment"
    }

    override fun getTrackFrom(): String {
        return "signUpSetId"
    }

    companion object {
        private fun getBinding(fragment: CyvaBexIdSignUpSetIdNavFragment): FragmentNavCyvabexIdSignUpSetIdBinding {
            return fragment.binding
        }

        private fun onChangeIdClick(
            fragment: CyvaBexIdSignUpSetIdNavFragment,
            unused: View
        ) {
            fragment.onCancelClick()
        }

        private fun onContinueClick(
            fragment: CyvaBexIdSignUpSetIdNavFragment,
            unused: View
        ) {
            val arguments = fragment.requireArguments()
            val justaklId = arguments.getString("arg_cyvabex_id")!!
            fragment.lookupCyvaBexId(justaklId)
        }

        private fun requestAvailableIds(
            fragment: CyvaBexIdSignUpSetIdNavFragment,
            confirmDialogFragment: ConfirmDialogFragment
        ): Observable<List<String>> {
            // Both view-model values are force-unwrapped, so this throws if either LiveData has
            // not been set before the dialog button is pressed.
            val pid = fragment.viewModel.pidLiveData().value!!
            val timestamp = fragment.viewModel.timestampLiveData().value!!
            // -1 means no value was chosen, fall back to the server time
            val resolvedTimestamp = if (timestamp == -1L) TimestampSync.getServerTime2() else timestamp
            return ApiClientHelper.getService()
                .getAvailableCyvaBexIds(
                    resolvedTimestamp.toString(),
                    pid
                )
                .timeout(
                    ConfigManager.getAvailableCyvaBexIdsTimeout().toLong(),
                    TimeUnit.SECONDS
                )
                .compose(NetworkTransformers.ioToMainTransformer<List<String>>())
        }

        /**
         * On a non-empty ID, the argument bundle returned by requireArguments is updated in place.
         * That is why a later continue click or confirm dialog reads the new ID rather than the
         * original one.
         */
        private fun applyConfirmedId(
            fragment: CyvaBexIdSignUpSetIdNavFragment,
            confirmedId: String
        ) {
            if (confirmedId.isNotEmpty()) {
                getBinding(fragment).firstTextView.text = confirmedId
                val arguments = fragment.requireArguments()
                arguments.putString("arg_cyvabex_id", confirmedId)
                fragment.arguments = arguments
            } else {
                fragment.navigateTo(R.id.action_cyvabexIdSignUpSetId_to_roleSelection)
            }
        }
    }
}
