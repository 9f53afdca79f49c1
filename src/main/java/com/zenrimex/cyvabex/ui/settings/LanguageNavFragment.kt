/*
 * Lets the user pick the app language from a fixed list of radio-button preferences. The choice is
 * applied only when the toolbar confirm item is tapped. onCreatePreferences collects the radio
 * buttons, works out the starting option from the current application locales and checks it.
 * onSelected then tracks each pick in mSelectedLocale, and the confirm item stays enabled only
 * while that value differs from mUserLocale. Radio buttons are tied to language options purely by
 * list position, so the preference order and the order from LocaleUtils.getLanguageOptions must
 * stay aligned.
 */
package com.zenrimex.cyvabex.ui.settings

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatDelegate
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavHostSupportFragment
import com.cyvabex.view.CustomGeneralRadioButtonPreference
import app.system.LocaleUtils
import app.util2.ActivityUtil

class LanguageNavFragment : BaseToolbarFragment(), CustomGeneralRadioButtonPreference.OnSelectListener {

    /**
     * Ordered radio buttons where index i stands for the option at index i of sLocaleList;
     * onSelected and selectLocale both rely on this.
     */
    private var preferences = ArrayList<CustomGeneralRadioButtonPreference>()
    private lateinit var sLocaleList: List<LocaleUtils.LanguageOption>
    /**
     * Locale code matched at creation; the confirm item is enabled only while mSelectedLocale
     * differs from it.
     */
    private lateinit var mUserLocale: String
    private lateinit var mSelectedLocale: String

    override fun getToolbarTitle() = getString(R.string.language)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_language)

        sLocaleList = LocaleUtils.getLanguageOptions(requireContext())
        // Each lookup uses !!, so a key missing from the XML throws here, and the add order fixes
        // which language option each button maps to.
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_auto")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_germany")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_english")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_spanish")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_french")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_italian")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_dutch")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_portuguese")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_russian")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_arabic")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_simple_chinese")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_traditional_chinese")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_japanese")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_korean")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_hindi")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_turkey")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_vietnam")!!)
        preferences.add(findPreference<CustomGeneralRadioButtonPreference>("language_Indonesia")!!)
        preferences.forEach {
            it.setSelectListener(this)
        }

        // Initial locale: match the app locale to an option by language or country
        val options = LocaleUtils.getLanguageOptions(requireContext())
        val locales = AppCompatDelegate.getApplicationLocales()
        // Option codes are read as "language;country". With an app locale of language en and
        // country GB, an option coded "en;US" matches by language and one coded "xx;GB" matches by
        // country, while a code without ";" never matches.
        var initialOption = if (!locales.isEmpty) {
            val locale = locales.get(0)!!
            val matchedOptions = options!!.filter { option ->
                val codes = option.locale.split(";")
                if (codes.size > 1) {
                    locale.language.equals(codes[0], ignoreCase = true) ||
                            locale.country.equals(codes[1], ignoreCase = true)
                } else {
                    false
                }
            }

            when {
                matchedOptions.size == 1 -> matchedOptions[0]
                // With several hits, the one whose language and country both match wins; if none
                // does, the second language hit is taken (or the only one), else the second hit.
                matchedOptions.size > 1 -> {
                    val languageHits = matchedOptions.filter { locale.language.equals(it.locale.split(";")[0], ignoreCase = true) }
                    languageHits.find { locale.country.equals(it.locale.split(";")[1], ignoreCase = true) }
                        ?: languageHits.getOrNull(1) ?: languageHits.getOrNull(0) ?: matchedOptions[1]
                }
                else -> options[0]
            }
        } else {
            options[0]
        }
        mUserLocale = initialOption.locale
        // This also seeds mSelectedLocale with the same value, so the confirm item starts
        // disabled.
        selectLocale(mUserLocale)
    }

    override fun inflateToolbarMenu(menu: Menu) {
        getToolbar()?.inflateMenu(R.menu.language)

        // Tapping confirm runs confirmLocaleSelection; whether the item is enabled is decided
        // separately in onToolbarMenuReady.
        menu.findItem(R.id.menu_confirm)?.let {
            ActivityUtil.setOnMenuItemClick(this, it) { confirmLocaleSelection() }
        }

        super.inflateToolbarMenu(menu)
    }

    override fun onToolbarMenuReady(menu: Menu) {
        ProHelper.getInstance().enableMenuItem(requireContext(), menu.findItem(R.id.menu_confirm), mUserLocale != mSelectedLocale)

        super.onToolbarMenuReady(menu)
    }

    override fun getClassName() = "LanguageNavFragment"

    override fun getTrackFrom() = "language"

    /**
     * Clears the cached country list, pops the user-center nav host, then applies the chosen
     * locale. The cast requires this fragment to sit two levels below a
     * UserCenterNavHostSupportFragment and throws otherwise.
     */
    fun confirmLocaleSelection() {
        CountryManager.clearCountryList()
        (requireParentFragment().requireParentFragment() as UserCenterNavHostSupportFragment).pop()
        LocaleUtils.setAppLocale(mSelectedLocale)
    }

    override fun onSelected(preference: CustomGeneralRadioButtonPreference) {
        preferences.forEach {
            it.setChecked2(it == preference)
        }

        // True only when the pick moves between matching and not matching mUserLocale, which is
        // when the confirm item's enabled state flips. With both at "a", picking "b" gives true !=
        // false, so the menu refreshes; picking "c" next gives false != false, so it does not.
        val change = (mUserLocale == mSelectedLocale) != (mUserLocale == sLocaleList[preferences.indexOf(preference)].locale)
        mSelectedLocale = sLocaleList[preferences.indexOf(preference)].locale
        if (change) refreshToolbarMenuItems()
    }

    /**
     * Checks the radio button whose option code equals locale exactly and unchecks the rest. A
     * code with no match still becomes mSelectedLocale but leaves every check state unchanged.
     */
    fun selectLocale(locale: String) {
        mSelectedLocale = locale
        val strings = LocaleUtils.getLanguageOptions(requireContext())
        for (i in strings.indices) {
            if (strings[i].locale == locale) {
                val preference = preferences[i]
                preferences.forEach {
                    it.setChecked2(it == preference)
                }
                break
            }
        }
    }

    companion object
}
