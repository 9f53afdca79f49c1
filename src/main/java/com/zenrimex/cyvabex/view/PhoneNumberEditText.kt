/*
 * An EditText for phone input that attaches a per-country as-you-type formatter chosen through
 * setCountryIso. Changing the country swaps the text watcher and reformats the digits already
 * typed. phoneNumber exposes only the digits, whatever formatting the field shows.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText
import app.PhoneNumberFormatter
import app.contact.PhoneNumbers
import app.util2.LogUtil

class PhoneNumberEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        // Set after the superclass constructor has applied XML attributes, so it replaces any
        // inputType given in the layout.
        inputType = InputType.TYPE_CLASS_PHONE
    }

    private var countryIso: String? = null
    /**
     * Keeps only ASCII digits, dropping '+', spaces, brackets and dashes; "(020) 12-34" yields
     * "0201234".
     */
    val phoneNumber: String
        get() = text.toString().filter { it in '0'..'9' }

    private var phoneNumberWatcher: PhoneNumberFormatter? = null
    /**
     * The old watcher is removed first so at most one formatter listens. An empty code leaves the
     * field unformatted. On IllegalStateException countryIso is reset, so a later call with the
     * same code is not skipped by the equality check.
     */
    fun setCountryIso(iso: String) {
        if (iso == countryIso) return
        countryIso = iso
        phoneNumberWatcher?.let { removeTextChangedListener(it) }
        phoneNumberWatcher = null
        if (iso.isEmpty()) return
        try {
            phoneNumberWatcher = PhoneNumberFormatter(iso).also {
                addTextChangedListener(it)
            }
            // The current digits are reformatted for the new country, and the cursor is then
            // placed at the end.
            setText(PhoneNumbers.formatAsYouType(iso, phoneNumber))
            setSelection(length())
        } catch (e: IllegalStateException) {
            LogUtil.errorWithThrowable("JTError", "PhoneNumberEditText.setCountryIso fail", e)
            countryIso = null
        }
    }

    /** Hides the keyboard that this input has open; true when it was showing. */
    fun hideIfShowing(): Boolean {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Short-circuits: when the view has no focus, false is returned without asking the input
        // method manager.
        return hasFocus() && imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
