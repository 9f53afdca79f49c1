/*
 * Shows a searchable list of countries and hands the picked one back to the caller. onViewReady
 * builds a CountryListAdapter, attaches it to the list as both adapter and scroll listener, and
 * wires the search view to this fragment. Each query change feeds the adapter's filter and toggles
 * fast scrolling. When the adapter reports a selection, the fragment sets an OK result holding the
 * dial code and the country, then finishes.
 */
package com.zenrimex.cyvabex.ui.account

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.R
import app.binding2.ViewBindingDelegate
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.model.CountryManager
import app.databinding.FragmentNavCountryListBinding
import app.util2.KeyboardUtil

class CountryListNavFragment : BaseNavFragment(R.layout.fragment_nav_country_list), SearchView.OnQueryTextListener,
    CountryListAdapter.OnCountrySelectedListener {

    val binding: FragmentNavCountryListBinding by ViewBindingDelegate()
    private lateinit var countryListAdapter: CountryListAdapter

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        // The adapter is fully set up in a local before it is stored in the lateinit field that
        // onQueryTextChange reads.
        val countryListAdapter = CountryListAdapter(context)
        countryListAdapter.setOnCountrySelectedListener(this)
        binding.listView.adapter = countryListAdapter
        binding.listView.dividerHeight = 0
        binding.listView.setOnScrollListener(countryListAdapter)
        this.countryListAdapter = countryListAdapter

        binding.searchView.run {
            setOnQueryTextListener(this@CountryListNavFragment)
            // Expanding shows the search field at once, and clearFocus right after keeps it from
            // starting focused.
            onActionViewExpanded()
            clearFocus()
            // search_src_text is the AppCompat SearchView's own text field, styled here directly.
            findViewById<AutoCompleteTextView>(R.id.search_src_text).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    override fun onCountrySelected(country: CountryManager.Country) {
        // The result carries two extras: the dial code under "arg_country_code" and the whole
        // Country under "arg_country".
        setResult(Activity.RESULT_OK, Intent().putExtra("arg_country_code", country.dialCode)
            .putExtra("arg_country", country))
        finish()
    }

    override fun onBackPressed(): Boolean {
        KeyboardUtil.hideKeyboard(context)
        return super.onBackPressed()
    }

    override fun onQueryTextChange(newText: String): Boolean {
        countryListAdapter.filter(newText)
        // Fast scroll only applies to the unfiltered list: typing "ge" hides the thumb and
        // clearing the query brings it back.
        binding.listView.isFastScrollEnabled = newText.isEmpty()
        binding.listView.isFastScrollAlwaysVisible = newText.isEmpty()
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already runs on every change.
        return false
    }

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun getClassName(): String = "CountryListNavFragment"

    override fun getTrackFrom(): String = "countryList"
}
