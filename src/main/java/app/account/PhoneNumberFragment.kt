/*
 * Collects a phone number and its country for an account screen whose subclasses supply the title,
 * button text and the step that runs once the number is ready. onCreate seeds the country fields
 * from region info and starts with an empty phone. onViewReady binds those values into the layout,
 * listens to the input and wires throttled clicks that last until the view is destroyed. Each text
 * change copies the input's number into phone, and the continue click normalizes it with the dial
 * code into formattedPhoneNumber. A country picked in the list screen returns through
 * onActivityResult and replaces all three country fields.
 */
package app.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.ui.account.CountryListNavActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentNavPhoneNumberBinding

import account.ViewClickObservables

import app.binding2.ViewBindingDelegate
import app.contact.PhoneNumbers
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException
import app.util2.KeyboardUtil
import app.util2.MessageUtils
import app.util2.ResourceUtils
import app.util2.StoreChannel
import app.util2.getRegionInfo
import app.util2.normalizePhoneNumber

abstract class PhoneNumberFragment : BaseNavFragment(R.layout.fragment_nav_phone_number), TextWatcher {

    val binding: FragmentNavPhoneNumberBinding by ViewBindingDelegate()

    lateinit var countryIso: String
    lateinit var countryCode: String
    lateinit var country: String
    lateinit var phone: String
    var formattedPhoneNumber: String = ""

    /**
     * Joins the dial code, for example "+44", a space, and the phone formatted for countryIso.
     */
    val displayPhone: String get() = "$countryCode ${PhoneNumbers.formatAsYouType(countryIso, phone)}"

    abstract val titleText: String

    abstract val buttonText: String

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        binding.apply {
            title = titleText
            hint = buttonText
            tvCountryCode.text = getString(R.string.country_name_and_code, country, countryCode)
            // The same custom-channel flag also makes onCreate ask getRegionInfo for the default
            // region, and in that case the country row stays untappable.
            if (!shouldUseDefaultCountry()) {
                ViewClickObservables.throttledClicks(tvCountryCode).doOnNext { openCountryList() }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
            }
            phoneNumberInput.let {
                it.setCountryIso(countryIso)
                it.addTextChangedListener(this@PhoneNumberFragment)
                // The listener is attached before setText, so the text set here passes through
                // afterTextChanged and phone is read back from the input.
                it.setText(phone)
            }
            // The keyboard is hidden before submitting, so any error message or dialog that
            // follows is not covered by it.
            ViewClickObservables.throttledClicks(tvContinue).doOnNext {
                KeyboardUtil.hideKeyboard(context)
                submitPhoneNumber()
            }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning true while the continue button is loading consumes the back press, so the
        // screen cannot be left mid-request.
        return binding.tvContinue.isLoading() || super.onBackPressed()
    }

    open fun submitPhoneNumber() {
        if (!binding.isLoading) {
            try {
                // Runs only when the binding is not loading. An ErrorCodeException shows an error
                // and returns before onPhoneNumberReady.
                formattedPhoneNumber = normalizePhoneNumber(countryCode, phone)
            } catch (e: ErrorCodeException) {
                MessageUtils.showErrorMessage(R.string.invalid_phone_number)
                return
            }
        }
        onPhoneNumberReady()
    }

    abstract fun onPhoneNumberReady()

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Reads the input's phoneNumber property rather than the raw Editable, so phone holds the
        // value the input derives from its text.
        phone = binding.phoneNumberInput.phoneNumber
    }

    fun shouldUseDefaultCountry() = StoreChannel.isCustomChannel()

    fun openCountryList() {
        BaseActivity.launchClassForResult(this, CountryListNavActivity::class.java, REQUEST_CODE_COUNTRY)
    }

    /**
     * The caller must subscribe to the returned stream. For each Boolean the dialog emits, true
     * runs onConfirmed and false runs onCanceled.
     */
    fun rxShowConfirmVerifyDialog(
            displayPhoneNumber: String,
            function: ConfirmDialogButtonClickFunction? = null,
            onConfirmed: () -> Unit,
            onCanceled: () -> Unit
    ) = ConfirmDialog.Builder(this)
            .title(getString(R.string.confirm_phone_number_title))
            .message(getString(R.string.confirm_phone_number_message, displayPhoneNumber))
            .positiveButton(getString(R.string.confirm))
            .negativeButton(getString(R.string.cancel))
            .buttonClickFunction(function)
            .icon(ResourceUtils.getDrawable(this, R.drawable.cyvabex_drawable_accountkit_verify))
            .build()
            .rxShow()
    .doOnNext { onConfirmResult ->
        if (onConfirmResult) {
            onConfirmed()
        } else {
            onCanceled()
        }
    }

    /** rxShowConfirmVerifyDialog under the name that the sign-up phone screen calls. */
    fun showSmsConfirm(displayPhoneNumber: String, onConfirm: () -> Unit, onCancel: () -> Unit) =
        rxShowConfirmVerifyDialog(displayPhoneNumber, null, onConfirm, onCancel)

    /** showFailDialog under the name that the sign-up phone screen calls. */
    fun showError(message: String, fragment: Fragment = this) = showFailDialog(message, fragment)

    /**
     * Subscribes itself and ignores the result. The fragment parameter lets another fragment host
     * the dialog.
     */
    fun showFailDialog(message: String, fragment: Fragment = this) {
        ConfirmDialog.Builder(fragment)
                .message(message)
                .positiveButton(getString(R.string.ok))
                .build()
                .rxShow()
                .subscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick leaves the current country unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_COUNTRY -> {
                // Throws if the result has no country extra under "arg_country".
                val country = data!!.getParcelableExtra<Parcelable>("arg_country")!! as CountryManager.Country
                countryIso = country.countryCode
                countryCode = country.dialCode
                this.country = country.displayName
                binding.tvCountryCode.text = getString(R.string.country_name_and_code, country.displayName, country.dialCode)
                binding.phoneNumberInput.setCountryIso(country.countryCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the custom-channel flag makes the default country come from the region info
        // instead of the user's choice.
        val info = getRegionInfo(requireContext(), shouldUseDefaultCountry())
        countryIso = info.countryIso
        country = info.countryName
        // The dial code is kept with a leading "+", or empty when unknown
        countryCode = if (info.countryCode.isNotEmpty()) "+${info.countryCode}" else ""
        phone = ""
    }

    override fun onDestroyView() {
        // Pairs with the listener added in onViewReady, so a view recreated later does not get a
        // second listener.
        binding.phoneNumberInput.removeTextChangedListener(this)
        super.onDestroyView()
    }

    fun showLoading() {
        // The input is disabled while loading so phone cannot change under a request already in
        // progress.
        binding.phoneNumberInput.isEnabled = false
        binding.tvContinue.startLoading()
    }

    fun hideLoading() {
        binding.phoneNumberInput.isEnabled = true
        binding.tvContinue.stopLoading()
    }

    companion object {

        /**
         * Matched in onActivityResult to pick out the country list's result.
         */
        private const val REQUEST_CODE_COUNTRY = 1
    }
}
